/*
 * Covers editing an existing event under Robolectric. From EventDetailActivity, the owner starts
 * child screens for a result. The test builds each started intent into its activity by hand,
 * drives that activity, and feeds its result code and intent back to the parent with
 * receiveResult. The stubbed backend's event is checked after each save, and the parent is then
 * expected to refresh its views from the result. A refused edit is instead expected to clear the
 * stored auth token and lead to the landing screen.
 */
package com.vellator.kameapp.activity.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.detail.EventDetailAddInvitedPeople;
import com.vellator.kameapp.activity.landing.LandingActivity;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class EditEventTest extends AppTest {

    // the owner adds an invitee from the detail, then edits the prefilled form (PUT)
    @Test
    public void editEvent() throws Exception {
        String friend = signIn();
        String me = signIn();
        contacts("Bea", friend);
        // The event is created with no named invitee, so the friend added below becomes its first
        // invitation.
        BackendStub.Event e = create("Edit" + me, 30);
        EventDetailActivity d = detail(e.id);
        waitFor(() -> text(d, R.id.event_name).equals("Edit" + me) && d.findViewById(R.id.addButton) != null);
        d.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(d).getNextStartedActivityForResult();
        // The invitee picker is built from the started intent, because Robolectric does not start
        // it by itself.
        EventDetailAddInvitedPeople select = Robolectric.buildActivity(EventDetailAddInvitedPeople.class, add.intent).setup().get();
        pickContact(select);
        select.findViewById(R.id.create_button).performClick();
        waitFor(select::isFinishing);
        assertEquals(friend, e.invitations.get(0).phone);
        // Handing the picker's result back makes the detail reload. The new invitee has not
        // answered, so the maybe count is expected to become 1.
        shadowOf(d).receiveResult(add.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> texts(d.findViewById(R.id.maybe)).startsWith("1|"));

        d.findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        // The form opens prefilled from the edit intent, showing the created event's name and
        // place and no participant limit.
        EditEventActivity form = Robolectric.buildActivity(EditEventActivity.class, edit.intent).setup().get();
        assertEquals("Edit" + me, text(form, R.id.name));
        assertEquals("Campo Edit" + me, text(form, R.id.place));
        assertFalse(((Switch) form.findViewById(R.id.limit_participants_switch)).isChecked());
        ((EditText) form.findViewById(R.id.name)).setText("Editado" + me);
        // Turning the limit on and pressing plus once is expected to save a limit of 2, and the
        // PUT is expected to flag the existing invitation as updated.
        form.findViewById(R.id.limit_participants_switch).performClick();
        form.findViewById(R.id.plus_button).performClick();
        form.findViewById(R.id.okButton).performClick();
        waitFor(form::isFinishing);
        assertEquals("Editado" + me, e.name);
        assertEquals(2, e.invited_limited);
        assertTrue(e.invitations.get(0).updated);
        // The form's result makes the detail show the new name.
        shadowOf(d).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> text(d, R.id.event_name).equals("Editado" + me));
    }

    // the server refuses the edit of another's event (403) and the app ends the session
    @Test
    public void foreignEventEdit() throws Exception {
        String me = signIn();
        signIn();
        BackendStub.Event e = create("Ajeno" + me, 30, me);
        as(me);
        // The form is opened straight from a parcelled event that carries the stub's id, so the
        // save targets that server event while the current account is not its owner.
        Intent i = new Intent().putExtra("com.vellator.extras.EVENT", parse("{id:" + e.id
                + ",name:'Ajeno',sport_id:1,place:'P',event_time:'2099-01-01T10:00:00.000Z'}"));
        EditEventActivity form = Robolectric.buildActivity(EditEventActivity.class, i).setup().get();
        form.findViewById(R.id.okButton).performClick();
        // The ended session shows up as a cleared auth token and a started landing screen, while
        // the server-side name stays unchanged.
        waitFor(() -> Preferences.getString(Preferences.KEY_AUTH_TOKEN) == null);
        assertNotNull(started(LandingActivity.class.getName()));
        assertEquals("Ajeno" + me, e.name);
    }

    // invitees added from a group while editing (EditEventSelectInvitedPeople)
    @Test
    public void editInviteesFromGroup() throws Exception {
        String friend = signIn();
        String me = signIn();
        contacts("Bea", friend);
        postGroup("Equipo" + me, friend);
        BackendStub.Event e = create("Grupo" + me, 30);
        EventDetailActivity d = detail(e.id);
        waitFor(() -> text(d, R.id.event_name).equals("Grupo" + me));
        d.findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        EditEventActivity form = Robolectric.buildActivity(EditEventActivity.class, edit.intent).setup().get();
        // inviteGroup drives EditEventSelectInvitedPeople to pick the group member, and the
        // invitation is already stored on the stub when it returns.
        EditEventSelectInvitedPeople select = inviteGroup(form, "Equipo" + me, "N" + friend, EditEventSelectInvitedPeople.class);
        assertEquals(friend, e.invitations.get(0).phone);
        // Once the selection result reaches the form, the form finishes at once with no save
        // click. Its own result then brings the detail's maybe count to 1.
        shadowOf(form).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(form.isFinishing());
        shadowOf(d).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> texts(d.findViewById(R.id.maybe)).startsWith("1|"));
    }
}
