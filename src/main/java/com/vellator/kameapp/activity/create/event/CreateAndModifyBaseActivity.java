/*
 * Base for the event create and modify screens: it lets the user pick a phone contact and collects
 * the people chosen into mInvitedPeople. showContactsPicker starts the system picker, and
 * onActivityResult hands its result to pickedContact. pickedContact queries that contact's phone
 * rows and then shows a chooser dialog, uses the single number directly, or reports that there is
 * none. The chosen number flows into selectedPhoneNumber, which normalises it, appends an
 * InvitedPeople entry and calls refreshAttendees. Subclasses override the buildAttendesList hook
 * to redraw their attendee list.
 */
package com.vellator.kameapp.activity.create.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.model.InvitedPeople;

import java.util.List;

public class CreateAndModifyBaseActivity extends BaseActivity {

    public static final int REQUEST_CODE_PICK_CONTACT = 202;
    public static final int REQUEST_CODE_PICK_GROUP = 203;

    /**
     * Shared with subclasses, which read it when drawing attendees; entries are appended and never
     * removed here.
     */
    protected List<InvitedPeople> mInvitedPeople = Lists.newArrayList();

    protected void showContactsPicker() {
        Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactsIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactsIntent, REQUEST_CODE_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact request code is dispatched here; other codes pass through untouched, so
        // subclasses can handle them after calling super.
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACT:
                pickedContact(resultCode, data);
                break;
        }
    }

    protected void pickedContact(int resultCode, Intent data) {
        // A cancelled picker or missing data is ignored without any message.
        if (resultCode == RESULT_OK && data != null) {
            Log.d("DATA", data.toString());

            String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
            managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // Let's read the returned result
            Uri result = data.getData();
            Log.v("RESULT INTENT", "Got a result: " + result.toString());
            // get the contact id from the Uri
            String id = result.getLastPathSegment();
            // query for everything phone
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
            // getColumnIndex returns -1 for a missing column, whereas the display name lookup
            // throws instead.
            int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int phoneTypeIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int userNameIdx = phones.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);

            // several phones: let the user choose one
            if (phones.getCount() > 1) {
                // The array holds one label per phone row, filled in cursor order.
                final CharSequence[] numbers = new CharSequence[phones.getCount()];
                int i = 0;
                if (phones.moveToFirst()) {

                    // All rows share the same contact id, so the name is read once from the first
                    // row.
                    final String name = phones.getString(userNameIdx);

                    for (; !phones.isAfterLast(); phones.moveToNext(), i++) {
                        // The empty string is passed as the custom label, so a custom-typed number
                        // ends up prefixed only by ": ".
                        String type = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                                phones.getInt(phoneTypeIdx),"");
                        numbers[i] = type + ": " + phones.getString(phoneIdx);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Selecciona telefono");
                    builder.setItems(numbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String number = (String) numbers[item];
                            // For "Mobile: (01) 23-45" the colon is at index 6, and substring(8)
                            // yields "(01) 23-45".
                            int index = number.indexOf(":");
                            number = number.substring(index + 2);//because there is always a space after the ':'
                            Log.d("PHONE", number);

                            selectedPhoneNumber(number, name);
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Ties the dialog to this activity as its owner.
                    alert.setOwnerActivity(this);
                    alert.show();
                } else {
                    Log.w("PHONE", "No results");
                }

            } else if (phones.getCount() == 1) {
                // With exactly one number there is no dialog; the contact is added immediately.
                if (phones.moveToFirst()) {
                    String name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String number = phones.getString(phoneIdx);

                    selectedPhoneNumber(number, name);
                }
            } else {
                // A contact with no phone rows is not added; only a toast is shown.
                Toast toast = Toast.makeText(this, "Este contacto no tiene teléfono", Toast.LENGTH_LONG);
                toast.show();
            }
            // Closing the cursor before the dialog is answered is fine, because the click handler
            // uses only the copied strings in numbers and name.
            phones.close();
        }
    }

    protected void selectedPhoneNumber(String phoneNumber, String name) {
        // The number is cleaned first, so both the toast and the stored InvitedPeople see the
        // normalised form.
        phoneNumber = cleanPhoneNumber(phoneNumber);
        Toast toast = Toast.makeText(this, name + " has number " + phoneNumber, Toast.LENGTH_LONG);
        toast.show();

        InvitedPeople invitedPeople = new InvitedPeople();
        // The flag is stored as the string "false", not as a boolean.
        invitedPeople.setIsFromFacebook("false");
        invitedPeople.setName(name);
        invitedPeople.setPhone(phoneNumber);
        mInvitedPeople.add(invitedPeople);
        refreshAttendees();
    }

    protected String cleanPhoneNumber(String phoneNumber) {
        // Strips only parentheses, spaces and hyphens, so "(01) 23-45" becomes "012345", while "+"
        // and dots stay.
        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");
        return phoneNumber;
    }

    /**
     * Overload for callers that already built the entry; the phone number is not cleaned here.
     */
    protected void selectedPhoneNumber(InvitedPeople invitedPeople) {
        mInvitedPeople.add(invitedPeople);
        refreshAttendees();
    }

    /**
     * Subclasses override this to rebuild their attendee views from mInvitedPeople.
     */
    protected void buildAttendesList() {
        //empty implementation in the base class
    }

    /**
     * Runs after every addition, so the attendee display follows each change to mInvitedPeople.
     */
    protected void refreshAttendees() {
        buildAttendesList();
    }
}
