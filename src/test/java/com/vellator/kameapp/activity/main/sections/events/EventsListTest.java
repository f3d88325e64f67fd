/*
 * Tests the events section of MainActivity and its EventsAdapter. The list test fills the stub
 * with upcoming and past events and seeds a stale cache. It then drives taps and long-press menus
 * while names polls the adapter. The row test binds parsed events straight into a standalone
 * adapter to check view types, badges, answer icons, headers and an unknown sport.
 */
package com.vellator.kameapp.activity.main.sections.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Status;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventsListTest extends AppTest {

    // cached then fetched list with headers and badges; tap, hide, delete, clone
    @Test
    public void listMyEvents() throws Exception {
        String me = signIn();
        // Mine is created 24 hours ahead before the second sign-in. Up and Past, 48 hours ahead
        // and 48 hours behind, are created after it with me passed along.
        create("Mine" + me, 24);
        signIn();
        create("Up" + me, 48, me);
        create("Past" + me, -48, me);
        as(me);
        // A stale cached list is stored first, and the fetched list must replace it in the cache.
        Preferences.putString(Preferences.KEY_EVENTS, "[{\"id\":0,\"name\":\"Stale\",\"sport_id\":1,\"event_time\":\"2030-01-01T00:00:00.000Z\",\"ownerUser\":{}}]");
        MainActivity main = open(null);
        dashboard(main, R.id.my_events);
        // names strips the digits of the phone suffix and appends the header id, 0 for upcoming
        // and 1 for past, so Mine0,Up0,Past1, is the expected fetched order.
        waitFor(() -> main.findViewById(R.id.list) != null && names(main).equals("Mine0,Up0,Past1,"));
        StickyListHeadersListView list = main.findViewById(R.id.list);
        ListView w = list.getWrappedList();
        waitFor(() -> w.getChildCount() == 3);
        String screen = texts(list);
        assertTrue(screen.matches("Mine.*\\|" + main.getString(R.string.next_events) + "\\|Up.*\\|Past.*\\|" + main.getString(R.string.past_events) + "\\|"));
        // Splitting on the new badge text gives 3 pieces, which means two rows carry the badge.
        assertEquals(3, screen.split(main.getString(R.string.new_badge) + "\\|").length);
        assertFalse(Preferences.getString(Preferences.KEY_EVENTS).contains("Stale"));

        // Tapping the past row opens the detail with that event in the intent.
        w.performItemClick(w.getChildAt(2), 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("Past" + me, ((Event) detail.getParcelableExtra("com.vellator.extras.EVENT")).getName());

        // Up's menu offers 2 actions. Item 0 hides Up from the list, and the stub marks its
        // invitation as hidden.
        assertEquals(2, longPress(w, 1).getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> names(main).equals("Mine0,Past1,"));
        assertTrue(event("Up" + me).invitations.get(0).hidden);

        // Mine's menu offers 3 actions. Item 2 deletes Mine from the stub, leaving only Past.
        assertEquals(3, longPress(w, 0).getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> names(main).equals("Past1,"));
        assertNull(event("Mine" + me));

        longPress(w, 0);
        // Item 1 followed by a picked date clones Past into an upcoming event owned by me, which
        // shows as Past0 ahead of the original.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickDate(main, 3, 20, 30);
        waitFor(() -> names(main).equals("Past0,Past1,"));
        BackendStub.Event clone = backend.events().get(backend.events().size() - 1);
        assertEquals("Past" + me, clone.name);
        assertEquals(backend.user(me)._id, clone.owner);
    }

    /**
     * Calls the long-press listener directly, using the row as both position and id, and returns
     * the dialog it opened.
     */
    private static AlertDialog longPress(ListView w, int row) {
        w.getOnItemLongClickListener().onItemLongClick(w, w.getChildAt(row), row, row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String names(MainActivity main) {
        StickyListHeadersListView list = main.findViewById(R.id.list);
        String s = "";
        // The null check keeps the string empty until the list has an adapter, so waitFor can poll
        // before the list loads.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            s += ((Event) list.getAdapter().getItem(i)).getName().replaceAll("\\d", "") + list.getAdapter().getHeaderId(i) + ",";
        }
        return s;
    }

    // badges new before chat before updates, else none, also on recycled rows; my answer's icon; the past header
    @Test
    public void rowsOfEvents() {
        // The stored phone has no country prefix, while the past invitation's phone has +34. The
        // row is still expected to show that invitation as my declined answer.
        Preferences.putString(Preferences.KEY_PHONE, "600000000");
        String up = "{sport_id:1,event_time:'2099-01-01T10:00:00.000Z',ownerUser:{phone:'1'},";
        List<Event> events = Arrays.asList(parse(up + "newEvent:true,newChatMessages:true}"),
                parse(up + "newChatMessages:true,updatedEvent:true}"), parse(up + "updatedEvent:true}"),
                parse("{sport_id:1,event_time:'2001-01-01T10:00:00.000Z',ownerUser:{phone:'1'},"
                        + "invitationsObjects:[{phone:'+34600000000',status:3}]}"));
        Application app = RuntimeEnvironment.getApplication();
        EventsAdapter adapter = new EventsAdapter(app, events);
        ListView parent = new ListView(app);
        // Upcoming rows and past rows use different view types.
        assertEquals(2, adapter.getViewTypeCount());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(3));
        View row = adapter.getView(3, null, parent);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.statusEvent).getVisibility());
        assertEquals(Status.DECLINED.getGreyResource(), shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
        int[] badges = {R.string.new_badge, R.string.action_chat, R.string.updates};
        // Each upcoming row is bound into the previous row's view, so a recycled row must show
        // only its own badge: new wins over chat, and chat wins over updates.
        for (int i = 0; i < 3; i++) {
            row = adapter.getView(i, row, parent);
            assertTrue(texts(row).contains("|" + app.getString(badges[i]) + "|"));
            assertEquals(0, adapter.getHeaderId(i));
            assertNull(((ImageView) row.findViewById(R.id.sport_logo)).getColorFilter());
        }
        // An event with sport_id 0 hides its row. Binding it twice, once into a recycled row, is
        // expected to show only one toast.
        EventsAdapter unknownSport = new EventsAdapter(app, Arrays.asList(events.get(0), parse(up + "sport_id:0}")));
        row = unknownSport.getView(1, unknownSport.getView(0, null, parent), parent);
        unknownSport.getView(1, row, parent);
        assertEquals(View.INVISIBLE, row.getVisibility());
        assertEquals(1, ShadowToast.shownToastCount());
        // The header for the past row shows the past events text.
        assertEquals(app.getString(R.string.past_events) + "|", texts(adapter.getHeaderView(3, null, parent)));
    }
}
