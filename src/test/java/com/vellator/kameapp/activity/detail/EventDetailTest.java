/*
 * Drives the event detail screen under Robolectric against the stubbed backend. Each test opens
 * EventDetailActivity, either by event id or from a parcelled event in the intent, then clicks its
 * buttons and checks both the views and the stub's stored invitations. Screen updates that follow
 * a server answer are polled with waitFor, while checks right after a local click read the views
 * at once. The text of a container is compared as one string; the checks expect its pieces to be
 * separated by a pipe, with the count first.
 */
package com.vellator.kameapp.activity.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.Chat.ChatActivity;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventDetailTest extends AppTest {

    // opened with the id of a notification; answer, invitations by status, change, chat
    @Test
    public void answerEvent() throws Exception {
        String other = signIn();
        String me = signIn();
        String owner = signIn();
        // Three accounts are signed in, and the event is created with me and other passed along;
        // the owner line below is expected to name the third account.
        BackendStub.Event e = create("Det" + me, 30, me, other);
        as(me);
        EventDetailActivity d = detail(e.id);
        waitFor(() -> text(d, R.id.event_name).equals("Det" + me));
        assertEquals(d.getString(R.string.event_created_by, owner), text(d, R.id.event_owner));
        // Before any answer, neither the edit button nor the answer result shows, because me is
        // not the event's owner.
        assertEquals(View.GONE, d.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.attendee_result_container).getVisibility());
        d.findViewById(R.id.attend_button).performClick();
        // Attending swaps the answer buttons for the result text, and the stub then holds status 2
        // on its first invitation.
        waitFor(() -> texts(d.findViewById(R.id.attendee_result_container)).contains(d.getString(R.string.attend_to_event)));
        assertEquals(View.GONE, d.findViewById(R.id.answer_layout).getVisibility());
        assertEquals(2, e.invitations.get(0).status);
        waitFor(() -> texts(d.findViewById(R.id.invited_list_container)).contains("N" + me));
        // After attending, the counts read one going, one maybe (other, who has not answered yet)
        // and none declining.
        assertTrue(texts(d.findViewById(R.id.will_go)).startsWith("1|"));
        assertTrue(texts(d.findViewById(R.id.maybe)).startsWith("1|"));
        assertTrue(texts(d.findViewById(R.id.wont_go)).startsWith("0|"));
        // Clicking the maybe count filters the invited list to those who have not answered, so
        // other appears and me, who now attends, does not.
        d.findViewById(R.id.maybe).performClick();
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.will_go)).getChildCount());
        waitFor(() -> texts(d.findViewById(R.id.invited_list_container)).contains("N" + other));
        assertFalse(texts(d.findViewById(R.id.invited_list_container)).contains("N" + me));

        // Change brings the answer buttons back so the answer can be replaced; declining is then
        // stored as status 3.
        d.findViewById(R.id.changeButton).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.answer_layout).getVisibility());
        d.findViewById(R.id.not_attend_button).performClick();
        waitFor(() -> texts(d.findViewById(R.id.attendee_result_container)).contains(d.getString(R.string.wont_attend_to_event)));
        assertEquals(3, e.invitations.get(0).status);

        // Robolectric does not launch started activities, so the chat button is checked through
        // the class named in the intent it started.
        d.findViewById(R.id.chat_button).performClick();
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    // the owner of a limited league event, from the list's parcel: counts, edit, add, deferral mail
    @Test
    public void leagueEventOfOwner() throws Exception {
        // The stored user id equals ownerUser._id in the parcel below, and the owner-only edit and
        // add buttons are expected to follow it.
        Preferences.putString(Preferences.KEY_ID, "u1");
        // The parcel has a limit of 3 and four invitations: one with status 2, one with status 3
        // and two with status 1. The counts below expect these as 1/3 going, 1 declining and 2
        // maybe.
        Intent i = new Intent().putExtra("com.vellator.extras.EVENT", parse("{id:1,name:'Liga',sport_id:3,"
                + "event_time:'2099-05-01T18:00:00.000Z',ownerUser:{_id:'u1'},"
                + "league:{ownerEmails:['a@liga.es','b@liga.es']},team:{name:'Rojos'},invited_limited:3,invitationsObjects:["
                + "{phone:'611',status:2},{phone:'622',status:3},{phone:'633',status:1},{phone:'644',status:1}]}"));
        EventDetailActivity d = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
        // Polls until the defer button exists before reading the rest of the screen.
        waitFor(() -> d.findViewById(R.id.deferButton) != null);
        assertEquals(d.getString(R.string.attend_to_event), text(d, R.id.statusEventText));
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.addButton).getVisibility());
        assertTrue(texts(d.findViewById(R.id.will_go)).startsWith("1/3|"));
        assertTrue(texts(d.findViewById(R.id.wont_go)).startsWith("1|"));
        assertTrue(texts(d.findViewById(R.id.maybe)).startsWith("2|"));
        d.findViewById(R.id.deferButton).performClick();
        // The started intent carries the mail intent in its EXTRA_INTENT. That mail intent is
        // addressed to both league owner e-mails joined with a comma and a space, with the event
        // name in the subject and the team name in the body.
        Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@liga.es, b@liga.es", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Liga"));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Rojos"));
    }

    // an answer to an event deleted meanwhile is refused (404); its id then closes the detail
    @Test
    public void unknownEvent() throws Exception {
        String me = signIn();
        String owner = signIn();
        BackendStub.Event e = create("Gone" + me, 5, me);
        as(me);
        EventDetailActivity d = detail(e.id);
        waitFor(() -> text(d, R.id.event_name).equals("Gone" + me));
        as(owner);
        // The event is deleted through the API after the detail has loaded, so the screen still
        // offers the answer buttons for it.
        call(cb -> api().deleteEvent(String.valueOf(e.id), cb));
        as(me);
        // The refused answer only toasts the generic error and leaves the answer buttons visible.
        d.findViewById(R.id.attend_button).performClick();
        waitFor(() -> d.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.answer_layout).getVisibility());
        // A fresh detail for the same id cannot load the event, so it finishes itself and shows
        // the not-found toast.
        EventDetailActivity gone = detail(e.id);
        waitFor(gone::isFinishing);
        assertEquals(d.getString(R.string.event_detail_not_found), ShadowToast.getTextOfLatestToast());
    }
}
