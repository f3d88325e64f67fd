package com.vellator.kameapp.activity.select_invited_people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.adapters.ContactsCursorAdapter;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.PhoneUtils;

import java.util.List;

import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

/**
 * Base of the invite steps (event creation and edit, group members). The chosen people are shown
 * in SelectedContactsFragment; its add button opens the device contacts, where a tap selects or
 * unselects a contact. Subclasses send the choice in onMainActionClick (R.id.create_button) and
 * report back through onSuccessResult and onErrorResult.
 */
public class SelectInvitedPeople extends BaseActivity implements SelectedContactsFragment.OnFragmentInteractionListener,
        AdapterView.OnItemClickListener, PermissionRequestResponse {

    /**
     * The event from the EVENT extra, null for groups.
     */
    protected Event event;
    /**
     * The people chosen here. Subclasses may set it before super.onCreate, and the fragment and
     * the contacts list work on this same list.
     */
    protected List<InvitedPeople> selectedContacts = Lists.newArrayList();
    /**
     * The event's people that already have an invitation: not shown, kept when saving.
     */
    protected List<InvitedPeople> protectedPeople = Lists.newArrayList();
    private SelectedContactsFragment mSelectedContactsFragment;
    private ListView mContactsListView;
    private ContactsCursorAdapter mContactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("com.vellator.extras.EVENT")) {
            event = getIntent().getParcelableExtra("com.vellator.extras.EVENT");
            for (InvitedPeople people : event.getInvited_people()) {
                if (event.getInvitationForPhoneNumber(people.getPhone()) != null) {
                    protectedPeople.add(people);
                } else {
                    selectedContacts.add(people);
                }
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invited_people);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Started for a result: home goes back to the caller instead of recreating the parent.
        setDisableNavigableTask(true);
        setmProgressBar((ProgressBar) findViewById(R.id.progress_bar));

        mContactsListView = (ListView) findViewById(R.id.contacts_list);
        mContactsListView.setOnItemClickListener(this);
        findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMainActionClick();
            }
        });

        mSelectedContactsFragment = SelectedContactsFragment.newInstance(selectedContacts);
        getFragmentManager().beginTransaction()
                .replace(R.id.selected_contacts_container, mSelectedContactsFragment).commit();
    }

    /**
     * Sends the selection. Subclasses do the call and then onSuccessResult or onErrorResult.
     */
    public void onMainActionClick() {
    }

    public void onSuccessResult() {
        setResultOkSoSecondActivityWontBeShown();
        setSupportProgressBarIndeterminateVisibility(false);
        finish();
    }

    public void onErrorResult(Exception exception) {
    }

    /**
     * RESULT_OK with the event under EVENT, so the screen that started this one finishes too.
     */
    protected void setResultOkSoSecondActivityWontBeShown() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.vellator.extras.EVENT", event);
        if (getParent() == null) {
            setResult(RESULT_OK, resultIntent);
        } else {
            getParent().setResult(RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onAddContactsInteraction() {
        showContacts();
    }

    /**
     * Lists the device contacts that have a phone. _Generated checks READ_CONTACTS first.
     */
    public void showContacts() {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[]{"1"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        mContactsAdapter = new ContactsCursorAdapter(this, cursor, selectedContacts);
        mContactsListView.setAdapter(mContactsAdapter);
        mContactsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter keeps its contacts in binding order, so the row is found by its contact id.
        for (ContactsCursorAdapter.Contact contact : mContactsAdapter.getContacts()) {
            if (contact.id == id) {
                onContactClicked(contact);
                return;
            }
        }
    }

    /**
     * A selected contact is unselected; otherwise its phone is added, asking which one when it has
     * several.
     */
    protected void onContactClicked(final ContactsCursorAdapter.Contact contact) {
        if (contact.selected) {
            selectedContacts.remove(findSelectedPeople(contact));
            contact.selected = false;
            contact.selectedPhone = null;
            refreshLists();
        } else if (contact.phones.size() > 1) {
            final CharSequence[] numbers = new CharSequence[contact.phones.size()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = contact.phones.get(i).type + ": " + contact.phones.get(i).phone;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_invited_people_select_phone);
            builder.setItems(numbers, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    selectContact(contact, contact.phones.get(item).phone);
                }
            });
            AlertDialog alert = builder.create();
            alert.setOwnerActivity(this);
            alert.show();
        } else {
            selectContact(contact, contact.phones.get(0).phone);
        }
    }

    private void selectContact(ContactsCursorAdapter.Contact contact, String phone) {
        InvitedPeople invitedPeople = new InvitedPeople();
        invitedPeople.setIsFromFacebook("false");
        invitedPeople.setName(contact.name);
        invitedPeople.setPhone(PhoneUtils.cleanPhoneNumber(phone));
        selectedContacts.add(invitedPeople);
        contact.selected = true;
        contact.selectedPhone = invitedPeople.getPhone();
        refreshLists();
    }

    /**
     * The chosen person picked with this contact, or the one the adapter matches by phone.
     */
    private InvitedPeople findSelectedPeople(ContactsCursorAdapter.Contact contact) {
        for (InvitedPeople people : selectedContacts) {
            if (people.getPhone().equals(contact.selectedPhone)) {
                return people;
            }
        }
        return mContactsAdapter.getInvitedPeopleWithContact(contact);
    }

    @Override
    public void onRemoveContactInteraction(InvitedPeople contactSelected) {
        // Removed here at once (the fragment removes it later too), so the contact row unselects.
        selectedContacts.remove(contactSelected);
        if (mContactsAdapter != null) {
            for (ContactsCursorAdapter.Contact contact : mContactsAdapter.getContacts()) {
                if (contact.selected && findSelectedPeople(contact) == null) {
                    contact.selected = false;
                    contact.selectedPhone = null;
                }
            }
        }
        refreshLists();
    }

    private void refreshLists() {
        mSelectedContactsFragment.getmAdapter().notifyDataSetChanged();
        if (mContactsAdapter != null) {
            mContactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContactsAdapter != null) {
            mContactsAdapter.changeCursor(null);
        }
    }

    @Override
    public void permissionAllowed() {
    }

    @Override
    public void permissionDenied() {
        Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
    }
}
