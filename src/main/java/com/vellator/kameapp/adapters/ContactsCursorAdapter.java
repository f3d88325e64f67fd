/*
 * Binds rows of a contacts cursor to list items and keeps a cache of Contact objects, one per
 * contact id. Each Contact is built the first time its row is bound or fetched through getItem.
 * Building a Contact runs a second query for that contact's phone numbers. On each bind, the
 * invited people are matched to cached contacts by phone number, and a match is shown with the
 * selected icon. bindView, getItem and getContactWithPhone all share the contacts list, so a
 * contact can be found by phone only after its row has been bound or fetched.
 */
package com.vellator.kameapp.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vellator.kameapp.R;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.util.CircleTransform;
import com.vellator.kameapp.util.PhoneUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsCursorAdapter extends CursorAdapter {

    /**
     * Filled in the order rows are first bound or asked for. getIndexOfItem indexes into this list;
     * getItem takes a list position, that is a cursor row.
     */
    private List<Contact> contacts;
    /**
     * The flags constructor leaves this empty; the other constructor uses the caller's list
     * itself. It is read on every bind to decide the selected icon.
     */
    private List<InvitedPeople> invitedPeopleList;

    public ContactsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        contacts = Lists.newArrayList();
        invitedPeopleList = Lists.newArrayList();
    }

    public ContactsCursorAdapter(Context context, Cursor c, List<InvitedPeople> invitedPeoplesList) {
        super(context, c, 0);
        contacts = Lists.newArrayList();
        this.invitedPeopleList = invitedPeoplesList;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_select_contacts_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The displayed name comes straight from the cursor on every bind; the cached contact
        // supplies only the photo, phones and selected flag.
        Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

        ImageView imageView = (ImageView)
                view.findViewById(R.id.selected_image_toggle);

        ImageView userImageView = (ImageView)
                view.findViewById(R.id.user_image);

        // Holds only the id and serves as a lookup key, which works because Contact.equals
        // compares ids alone.
        Contact provisionalContact = new Contact();
        provisionalContact.id = id;

        // Returns the cached contact for this id, building and caching it the first time the id is
        // seen.
        Contact contact = insertIfNotExists(cursor, context, provisionalContact);

        // Comprobamos si están en la lista de invitados.
        // Si es así, deberíamos mostrarlos como seleccionados

        InvitedPeople invitedPeople = getInvitedPeopleWithContact(contact);

        if (invitedPeople != null) {
            contact.selected = true;
        }


        if (contact.selected) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_status_02));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.not_selected));
        }


        TextView nameTextView = (TextView) view.findViewById(R.id.text_view_username);
        // referenceImage points at the contact's photo in the contacts provider; the male avatar
        // shows while it loads.
        Picasso.with(context).load(contact.referenceImage)
                    .fit()
                    .placeholder(R.drawable.avatar_male)
                    .transform(new CircleTransform())
                    .into(userImageView);

        nameTextView.setText(name);
    }

    /**
     * contains and indexOf both rely on Contact.equals, which compares ids, so the cache holds at
     * most one entry per id. Later binds reuse that first build, including its selected flag.
     */
    private Contact insertIfNotExists(Cursor cursor, Context context, Contact provisionalContact) {
        Contact contact;
        if (!contacts.contains(provisionalContact)) {
            contact = buildContact(cursor, context);

            if (contact != null) {
                contacts.add(contact);
            }
        } else {
            int contactIndex = contacts.indexOf(provisionalContact);
            contact = contacts.get(contactIndex);
        }
        return contact;
    }

    /**
     * Reads the current cursor row, so the cursor must sit on the contact being built. An id of 0
     * yields null, and nothing is cached for that id.
     */
    private Contact buildContact(Cursor cursor, Context context) {
        Contact contact = new Contact();

        Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

        if (id == 0) {
            contact = null;
        } else {
            contact.id = id;
            contact.name = name;

            // Appends the id and the photo directory to the contacts content URI; for example, id
            // 42 gives the contacts URI followed by /42/photo.
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    contact.id), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (photoUri != null)
                contact.referenceImage = photoUri;

            contact.phones = getPhones(context, contact.id.toString());

            Log.d("PHONES", contact.phones.toString());
        }

        return contact;
    }

    /**
     * Queries the phone data rows whose CONTACT_ID equals id and turns each row into a Phone
     * holding its localized type label and raw number. An entry with the same label and number as
     * one already kept is skipped. For example, two home entries of 600111222 give one Phone,
     * while a home entry and a mobile entry with that number give two. The query cursor is closed
     * before the list is returned.
     */
    public List<Phone> getPhones(Context context, String id) {
        List<Phone> phones = Lists.newArrayList();

        ContentResolver cr = context.getContentResolver();

        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
        int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
        int phoneTypeIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Phone phone = new Phone();
                // Maps the stored numeric type to its localized label from the resources; the call
                // returns a CharSequence, which is cast to String.
                String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                        c.getInt(phoneTypeIdx), "");
                phone.type = type;
                phone.phone = c.getString(phoneIdx);

                if (!phones.contains(phone)) {
                    phones.add(phone);
                }
                c.moveToNext();
            }
        }
        c.close();

        return phones;
    }

    /**
     * A number and its type label. Equality needs both fields to match, which is how getPhones
     * drops duplicates, and toString gives only the number, so the logged list shows numbers
     * alone.
     */
    public class Phone {
        public String type, phone;


        public String toString() {
            return phone;
        }

        @Override
        public boolean equals(Object object) {
            Phone p = (Phone) object;
            return type.equals(p.type) && phone.equals(p.phone);
        }

    }

    /**
     * One cached contact. Equality is by id alone, which lets an id-only Contact find the full
     * entry through contains and indexOf.
     */
    public class Contact {
        public Long id;
        public String name;
        public Uri referenceImage;
        public List<Phone> phones;
        public String selectedPhone;
        public boolean selected;

        public Contact() {
            phones = Lists.newArrayList();
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof Contact) {
                Contact contact = (Contact) o;
                equals = contact.id.equals(this.id);
            }

            return equals;
        }

        public String toString() {
            return name + " - " + phones;
        }
    }

    /**
     * Moves to the row at that position, then returns the cached contact for its id, building it
     * first if needed. Calling getItem on rows never bound therefore also fills the cache.
     * mContext is the context given to the CursorAdapter constructor.
     */
    @Override
    public Contact getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        Contact provisionalContact = new Contact();
        provisionalContact.id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        return insertIfNotExists(cursor, mContext, provisionalContact);
    }

    /**
     * Takes a number with its country code and no "+". For example, "34600111222" parses to the
     * national number 600111222. A number that is no valid one that way, such as "600111222",
     * is read as a Spanish one. A contact matches when its cleaned phone contains that cleaned
     * national number. Only cached contacts are searched, and the first match wins. Any parse
     * failure returns null.
     */
    public Contact getContactWithPhone(String phoneToSearch) {
        try {
            Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse("+" + phoneToSearch, "ES");
            if (!PhoneNumberUtil.getInstance().isValidNumber(pn)) {
                pn = PhoneNumberUtil.getInstance().parse(phoneToSearch, "ES");
            }
            for (Contact contact : contacts) {
                for (Phone phone : contact.phones) {
                    // The match tests whether one cleaned string contains the other, not whether
                    // they are equal, so a stored number whose cleaned form has extra characters
                    // around the national number still matches.
                    if (PhoneUtils.cleanPhoneNumber(phone.phone)
                            .contains(PhoneUtils.cleanPhoneNumber(String.valueOf(pn.getNationalNumber())))) {
                        return contact;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first invited person whose phone resolves to this exact cached instance, or
     * null. The == test works because getContactWithPhone returns cached instances; a separately
     * built Contact with the same id never matches.
     */
    public InvitedPeople getInvitedPeopleWithContact(Contact contactToSearch) {
        for (InvitedPeople invitedPeople : invitedPeopleList) {
            if (getContactWithPhone(invitedPeople.getPhone()) == contactToSearch) {
                return invitedPeople;
            }
        }

        return null;
    }

    /**
     * A position in the cache, which follows the order of first bind or fetch rather than cursor
     * order; the result is -1 when the contact is not cached.
     */
    public int getIndexOfItem(Contact contact) {
        return contacts.indexOf(contact);
    }

    /**
     * Returns the live cache list, not a copy.
     */
    public List<Contact> getContacts() {
        return contacts;
    }
}
