/*
 * Exercises the groups section of MainActivity under Robolectric against BackendStub: listing and
 * sorting, deleting with one or two answers pending, refusals for a group the backend no longer
 * knows, creating and editing through their screens, and GroupsPreferencesDao on its own. The
 * static helpers are shared by the tests: group finds a backend group by name, list waits for the
 * section's ListView to reach a row count, row renders one row as "name|members", and delete
 * long-presses a row and picks the dialog's first item. Group names carry a phone from signIn or
 * newPhone as a suffix, and every lookup and assertion matches on the full name.
 */
package com.vellator.kameapp.activity.main.sections.groups;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;
import com.vellator.kameapp.activity.create.group.SelectMembersGroup;
import com.vellator.kameapp.activity.edit.EditGroupActivity;
import com.vellator.kameapp.activity.edit.EditMembersGroup;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.activity.main.sections.groups.create.GroupDetailActivity;
import com.vellator.kameapp.dao.GroupsPreferencesDao;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.stubs.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

public class GroupsTest extends AppTest {

    /**
     * Linear scan of backend.groups() for the first exact name match; returns null when nothing
     * matches, which listGroups uses to check that a deleted group is gone from the backend.
     */
    static BackendStub.Group group(String name) {
        for (BackendStub.Group g : backend.groups()) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Asks the adapter for a fresh row view, with no recycled view, and joins its group_name and
     * group_members texts with a pipe, so one string assertion covers both fields.
     */
    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.group_name)).getText() + "|" + ((TextView) v.findViewById(R.id.group_members)).getText();
    }

    /**
     * Groups load asynchronously, so this blocks until the GroupListFragment's adapter holds
     * exactly count rows before the caller reads them.
     */
    static ListView list(MainActivity main, int count) throws Exception {
        ListView list = ((GroupListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Passes a null view and id 0, so the long-click listener has only the position to act on;
     * item 0 of the dialog it opens is taken to be the delete entry.
     */
    static void delete(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test // groups listed sorted by name ignoring case; long press deletes; tap opens the detail with its members
    public void listGroups() throws Exception {
        String me = signIn(), ana = newPhone();
        // Beta gets one member, ana, whose row the detail screen shows at the end; alpha gets two.
        postGroup("Beta" + me, ana);
        postGroup("alpha" + me, newPhone(), newPhone());
        MainActivity main = dashboard(open(null), R.id.groups);
        // Sorting ignores case: "alpha" comes before "Beta" although 'B' (66) sorts before 'a'
        // (97) in plain string order.
        ListView list = list(main, 2);
        // The row text is plural for 2 members and singular for 1.
        assertEquals("alpha" + me + "|2 miembros", row(list, 0));
        assertEquals("Beta" + me + "|1 miembro", row(list, 1));
        delete(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Checks the backend and the local groups service both lost alpha, not only the list.
        assertNull(group("alpha" + me));
        assertEquals(1, KameApplication.getApplication().getGroupsService().findAll().size());
        shadowOf(list).performItemClick(0);
        // Robolectric only records the started intent, so the detail is built from it by hand.
        GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The detail's count text reads "1 miembros", plural even for one, unlike the list row.
        assertEquals("Beta" + me + "|1 miembros", text(d, R.id.name, R.id.members_number));
        ListView members = d.findViewById(R.id.list_members);
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("N" + ana, ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.name)).getText());
    }

    @Test // two deletes under way, the top row's answered first, remove just those two groups
    public void twoDeletes() throws Exception {
        String me = signIn();
        postGroup("A" + me);
        postGroup("B" + me);
        postGroup("C" + me);
        MainActivity main = dashboard(open(null), R.id.groups);
        ListView list = list(main, 3);
        // The real service is kept so the captured calls can be replayed on it later.
        KameService service = KameApplication.getApplication().getKameService();
        List<Object[]> deletes = new ArrayList<>();
        // The proxy stores each deleteGroup's arguments (group id, callback) without sending the
        // request, drops fetchGroups calls by returning null, and forwards every other method to
        // the real service.
        KameApplication.getApplication().setKameService((KameService) Proxy.newProxyInstance(KameService.class.getClassLoader(),
                new Class[]{KameService.class}, (proxy, m, args) -> m.getName().equals("deleteGroup") ? deletes.add(args)
                        : m.getName().equals("fetchGroups") ? null : m.invoke(service, args)));
        delete(list, 0);
        // The list is unchanged while both requests are pending, so row 1 is still B.
        delete(list, 1);
        // Replaying the first captured request lets its callback remove A, leaving B and C.
        service.deleteGroup((String) deletes.get(0)[0], (Callback<Object>) deletes.get(0)[1]);
        waitFor(() -> list.getAdapter().getCount() == 2);
        service.deleteGroup((String) deletes.get(1)[0], (Callback<Object>) deletes.get(1)[1]);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Only C is left: had the second callback removed the row at its pressed position (1) from
        // the already shortened B, C list, C would have gone instead of B.
        assertEquals("C" + me, ((Group) list.getAdapter().getItem(0)).getName());
    }

    @Test // backend refusal: a group deleted elsewhere (unknown id, 404) can be neither deleted nor saved; it stays listed
    public void unknownGroup() throws Exception {
        String me = signIn();
        postGroup("Gone" + me, newPhone());
        MainActivity main = dashboard(open(null), R.id.groups);
        ListView list = list(main, 1);
        // Deleting the group straight through the API leaves it listed in the app while the
        // backend no longer knows its id.
        call(cb -> api().deleteGroup(group("Gone" + me).id, cb));
        delete(list, 0);
        waitFor(() -> "No se ha podido eliminar el grupo".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        // The edit-members screen is started directly, with the listed Group as its extra.
        Intent edit = new Intent(main, EditMembersGroup.class).putExtra("com.vellator.extras.GROUP", (Group) list.getAdapter().getItem(0));
        EditMembersGroup members = Robolectric.buildActivity(EditMembersGroup.class, edit).setup().get();
        members.findViewById(R.id.create_button).performClick();
        waitFor(() -> "No se ha podido actualizar el grupo".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed update the screen is still open rather than finishing.
        assertFalse(members.isFinishing());
    }

    @Test // GroupsPreferencesDao: empty store; update replaces by id or adds; remove by id
    public void groupsStore() {
        GroupsPreferencesDao dao = new GroupsPreferencesDao();
        // A new DAO over an empty store returns an empty list.
        assertTrue(dao.findAll().isEmpty());
        Gson gson = new Gson();
        // Gson's fromJson parses leniently, so the unquoted keys and single-quoted strings in
        // these literals are accepted.
        Group a = gson.fromJson("{id:'1',name:'a'}", Group.class), b = gson.fromJson("{id:'2',name:'b'}", Group.class);
        dao.replaceAll(Lists.newArrayList(a, b));
        dao.update(gson.fromJson("{id:'1',name:'c'}", Group.class));
        dao.update(gson.fromJson("{id:'3',name:'d'}", Group.class));
        // The removal matches by id alone; this Group has no name.
        dao.remove(gson.fromJson("{id:'2'}", Group.class));
        String names = "";
        for (Group g : dao.findAll()) {
            names += g.getId() + g.getName();
        }
        // Traced: [1a, 2b], then 1 replaced in place by 1c, 3d appended, and 2b removed, giving
        // "1c3d".
        assertEquals("1c3d", names);
    }

    @Test // empty list's create button -> name -> contacts -> POST /groups.json
    public void createGroup() throws Exception {
        signIn();
        String ana = newPhone();
        // Ana's number is given with a "+34 " prefix and a space.
        contacts("Ana", "+34 " + ana);
        MainActivity main = dashboard(open(null), R.id.groups);
        View empty = main.findViewById(R.id.create_group_button);
        // With no groups, the empty view's create button is shown.
        assertTrue(empty.isShown());
        empty.performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), start.getComponent().getClassName());
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, start).setup().get();
        ((TextView) create.findViewById(R.id.name)).setText("Pachanga" + ana);
        create.findViewById(R.id.addContactsButton).performClick();
        // Add-contacts starts SelectMembersGroup for a result; that screen is built from the
        // recorded intent.
        Intent next = shadowOf(create).getNextStartedActivityForResult().intent;
        SelectMembersGroup members = Robolectric.buildActivity(SelectMembersGroup.class, next).setup().get();
        pickContact(members);
        members.findViewById(R.id.create_button).performClick();
        waitFor(members::isFinishing);
        BackendStub.Group g = group("Pachanga" + ana);
        assertEquals("Ana", g.invited_people.get(0).name);
        // The phone reaches the backend as "34" plus the digits, with "+" and the space removed.
        assertEquals("34" + ana, g.invited_people.get(0).phone);
        // Handing SelectMembersGroup's RESULT_OK back to CreateGroupActivity makes it finish as
        // well.
        shadowOf(create).receiveResult(next, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertTrue(create.isFinishing());
    }

    @Test // detail's edit button -> name -> members -> PUT /groups/{id}; the detail refreshes
    public void editGroup() throws Exception {
        String me = signIn(), ana = newPhone();
        // The group starts with one member, so adding Ana makes two.
        postGroup("Old" + me, newPhone());
        contacts("Ana", ana);
        MainActivity main = dashboard(open(null), R.id.groups);
        ListView list = list(main, 1);
        shadowOf(list).performItemClick(0);
        GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        d.findViewById(R.id.editEventButton).performClick();
        Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
        EditGroupActivity e = Robolectric.buildActivity(EditGroupActivity.class, edit).setup().get();
        // The edit screen opens with the current name filled in.
        assertEquals("Old" + me, text(e, R.id.name));
        ((TextView) e.findViewById(R.id.name)).setText("New" + me);
        e.findViewById(R.id.addContactsButton).performClick();
        Intent next = shadowOf(e).getNextStartedActivityForResult().intent;
        EditMembersGroup members = Robolectric.buildActivity(EditMembersGroup.class, next).setup().get();
        pickContact(members);
        members.findViewById(R.id.create_button).performClick();
        waitFor(members::isFinishing);
        BackendStub.Group g = group("New" + me);
        assertEquals(2, g.invited_people.size());
        // The new contact is appended after the existing member, at index 1.
        assertEquals(ana, g.invited_people.get(1).phone);
        shadowOf(e).receiveResult(next, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertTrue(e.isFinishing());
        // The result chain is passed back up: members to edit (which finishes), then edit to the
        // detail, which redraws the new name and count.
        shadowOf(d).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals("New" + me + "|2 miembros", text(d, R.id.name, R.id.members_number));
    }
}
