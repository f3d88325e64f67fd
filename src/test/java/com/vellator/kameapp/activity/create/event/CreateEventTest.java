/*
 * Tests CreateEventActivity_Generated, covering form entry, date and time, a place from
 * MapActivity_Generated, a participant limit, invitees from contacts or a group, and the event the
 * backend then holds. The Places shadow replaces Geocoder so any map click resolves to one fixed
 * address. Screens started for a result are built with Robolectric, and their results are handed
 * back to the form with receiveResult to complete each round trip. Other tests check that
 * cancelled pickers leave the date field usable, that contact numbers match invited members
 * correctly, and that empty fields block sending.
 */
package com.vellator.kameapp.activity.create.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.maps.MapActivity_Generated;
import com.vellator.kameapp.adapters.ContactsCursorAdapter;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.stubs.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Config(shadows = CreateEventTest.Places.class)
public class CreateEventTest extends AppTest {

    /**
     * getFromLocation ignores its coordinates and max and always returns a single fixed address
     * line.
     */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Calle Mayor 1, Madrid");
            return Arrays.asList(a);
        }
    }

    // form, date and time, map place, limit, invitee from contacts, POST, finish dialog
    @Test
    public void createEvent() throws Exception {
        String friend = signIn();
        String me = signIn();
        // The contact's number carries a "+34 " prefix, and the invitation's phone is later
        // compared after dropping its first two characters.
        contacts("Ana", "+34 " + friend);
        dashboard(open(null), R.id.add_event);
        Intent start = started(CreateEventActivity_Generated.class.getName());
        CreateEventActivity_Generated form = Robolectric.buildActivity(CreateEventActivity_Generated.class, start).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Partido" + me);
        Spinner sports = form.findViewById(R.id.sports);
        // The spinner position is found by the tennis label in the form's own sport list; the
        // resulting sport_id is checked on the backend event.
        sports.setSelection(Arrays.asList(form.stringsSports).indexOf(form.getString(R.string.sport_tennis)));
        form.findViewById(R.id.select_date).performClick();
        pickDate(form, 2, 19, 45);
        assertTrue(((TextView) form.findViewById(R.id.select_date)).getText().toString().endsWith(" 19:45"));

        form.findViewById(R.id.map_button).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        MapActivity_Generated map = Robolectric.buildActivity(MapActivity_Generated.class, pick).setup().get();
        waitFor(() -> true);
        // onMapClick is called directly, so the shown address comes from the shadowed Geocoder.
        map.onMapClick(new LatLng(40.41, -3.70));
        assertEquals("Calle Mayor 1, Madrid", ((TextView) map.findViewById(R.id.address)).getText().toString());
        map.findViewById(R.id.select_place_button).performClick();
        // The map's result intent is answered to the form's pending request, which fills the place
        // field and coordinates.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Calle Mayor 1, Madrid", ((TextView) form.findViewById(R.id.place)).getText().toString());

        form.findViewById(R.id.limit_participants_switch).performClick();
        form.findViewById(R.id.plus_button).performClick();
        form.findViewById(R.id.plus_button).performClick();
        form.findViewById(R.id.minus_button).performClick();
        // Two increments and one decrement after enabling the limit leave the count at 2, which
        // the backend also receives as invited_limited.
        assertEquals("2", ((TextView) form.findViewById(R.id.limit_participants_number_textview)).getText().toString());

        form.findViewById(R.id.add_attendees).performClick();
        // Item 0 of the attendee chooser starts the contact picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent invite = shadowOf(form).getNextStartedActivityForResult().intent;
        CreateEventSelectInvitedPeople select = Robolectric.buildActivity(CreateEventSelectInvitedPeople.class, invite).setup().get();
        pickContact(select);
        waitFor(() -> texts(select.findViewById(R.id.list_view_contacts)).contains("Ana"));
        select.findViewById(R.id.create_button).performClick();
        // Waiting until the picker finishes means the create request has gone out, so the backend
        // event can be checked next.
        waitFor(select::isFinishing);

        BackendStub.Event e = event("Partido" + me);
        assertEquals(5, e.sport_id);
        assertEquals("Calle Mayor 1, Madrid", e.place_address);
        assertEquals(40.41, e.lat, 0.001);
        assertEquals(2, e.invited_limited);
        assertEquals(friend, e.invitations.get(0).phone.substring(2));
        // After the picker's result returns, the form shows a two-item dialog; choosing item 1
        // finishes the form.
        shadowOf(form).receiveResult(invite, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(form.isFinishing());
    }

    // invitees from a group
    @Test
    public void createEventForGroup() throws Exception {
        String friend = signIn();
        String me = signIn();
        contacts("Ana", friend);
        postGroup("Amigos" + me, friend);
        // Built without an intent, since this test does not come from the dashboard.
        CreateEventActivity_Generated form = Robolectric.buildActivity(CreateEventActivity_Generated.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Grupo" + me);
        ((EditText) form.findViewById(R.id.place)).setText("Pista");
        form.findViewById(R.id.select_date).performClick();
        pickDate(form, 1, 10, 0);
        inviteGroup(form, "Amigos" + me, "N" + friend, CreateEventSelectInvitedPeople.class);
        // The group member's bare number reaches the invitation unchanged.
        assertEquals(friend, event("Grupo" + me).invitations.get(0).phone);
    }

    // a cancelled date or time picker leaves the date field usable; the contacts list
    // gives the contact of a row not bound yet, and a member's number without country code matches
    // only its own contact
    @Test
    public void cancelledPickersAndContactRows() throws Exception {
        signIn();
        contacts("Ana", "622345678");
        CreateEventActivity_Generated form = Robolectric.buildActivity(CreateEventActivity_Generated.class).setup().get();
        View date = form.findViewById(R.id.select_date);
        date.performClick();
        ((DatePickerDialog) dialog(form, "datePicker")).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(date.isEnabled());
        date.performClick();
        ((DatePickerDialog) dialog(form, "datePicker")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((TimePickerDialog) dialog(form, "timePicker")).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(date.isEnabled());
        // The cursor reads the contact added earlier through the content resolver.
        Cursor contacts = form.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        InvitedPeople member = new InvitedPeople();
        // The member's number differs from the contact's 622345678 in one digit. A null match
        // below shows numbers are not loosely matched.
        member.setPhone("612345678");
        ContactsCursorAdapter adapter = new ContactsCursorAdapter(form, contacts, new ArrayList<>(Arrays.asList(member)));
        // getItem works before any row has been bound to a view.
        ContactsCursorAdapter.Contact ana = adapter.getItem(0);
        assertEquals("Ana", ana.name);
        assertNull(adapter.getInvitedPeopleWithContact(ana));
    }

    // the form marks every empty field and sends nothing until all are filled
    @Test
    public void emptyFieldsAreMarked() throws Exception {
        signIn();
        // Recording the event count first lets the end of the test show that no event was posted.
        int events = backend.events().size();
        CreateEventActivity_Generated form = Robolectric.buildActivity(CreateEventActivity_Generated.class).setup().get();
        // add_attendees triggers validation before anything is sent.
        form.findViewById(R.id.add_attendees).performClick();
        assertEquals(SCARLET, background(form.findViewById(R.id.name)));
        assertEquals(SCARLET, background(form.findViewById(R.id.when_boxed)));
        assertEquals(SCARLET, background(form.findViewById(R.id.where_boxed)));
        ((EditText) form.findViewById(R.id.name)).setText("Nombre");
        ((EditText) form.findViewById(R.id.place)).setText("Pista");
        // Filling the place clears its mark at once, without another click.
        assertEquals(R.drawable.bordered_edittext_gray, background(form.findViewById(R.id.where_boxed)));
        form.findViewById(R.id.add_attendees).performClick();
        assertEquals(SCARLET, background(form.findViewById(R.id.when_boxed)));
        assertEquals(R.drawable.bordered_edittext_gray, background(form.findViewById(R.id.name)));
        // No dialog, started activity or new backend event follows while the date is still empty.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(events, backend.events().size());
    }
}
