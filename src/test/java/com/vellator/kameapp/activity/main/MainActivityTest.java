/*
 * Tests MainActivity, the signed-in home screen, under Robolectric. The tests cover the dashboard
 * dialog fragment that switches sections, the toolbar title and menu of a section, the sharing and
 * suggestion intents, leaving the shared event bus on destroy, and the help pager. Sections and
 * the dashboard change asynchronously, so the tests poll for views and texts with waitFor before
 * using them.
 */
package com.vellator.kameapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test // badges, sections with title and menu, Back shows the dashboard, WhatsApp share, suggestions mail
    public void dashboard() throws Exception {
        String me = signIn();
        signIn();
        create("Partido " + me, 24, me);
        as(me);
        MainActivity a = open(null);
        // The dashboard is a fragment found by its tag. Its event and news bubbles are expected to
        // read 1 each, for the one created event.
        DashboardDialog d = (DashboardDialog) a.getSupportFragmentManager().findFragmentByTag("Dashboard");
        waitFor(() -> text(d.getView(), R.id.events_bubble_label, R.id.news_bubble_label).equals("1|1"));
        // With no name set, the profile label shows the phone number.
        assertEquals(me, text(d.getView(), R.id.user_profile_label));
        assertEquals("Mis eventos", text(a, R.id.toolbar_title));
        // The WhatsApp share stays invisible while that package is not installed.
        assertEquals(View.INVISIBLE, d.getView().findViewById(R.id.whatsapp_share).getVisibility());
        d.getView().findViewById(R.id.groups).performClick();
        // Picking a section dismisses the dashboard and changes the toolbar title.
        waitFor(() -> !d.isAdded());
        assertEquals("Grupos", text(a, R.id.toolbar_title));
        Toolbar toolbar = a.findViewById(R.id.default_toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_create) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_create, 0);
        assertNotNull(started(CreateGroupActivity.class.getName()));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // The package is installed before Back brings the dashboard back. The share button clicked
        // below therefore belongs to the view built after the install, and it sends to
        // com.whatsapp.
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        a.onBackPressed();
        waitFor(() -> d.getView() != null);
        View share = d.getView().findViewById(R.id.whatsapp_share);
        share.performClick();
        assertEquals("com.whatsapp", started(Intent.ACTION_SEND).getPackage());
        // Suggestions is the first child next to the share button, and it opens a chooser wrapping
        // a mailto intent.
        View suggestions = ((ViewGroup) share.getParent()).getChildAt(0);
        assertEquals("Sugerencias|", texts(suggestions));
        suggestions.performClick();
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@app.example", mail.getDataString());
    }

    @Test // a closed main screen leaves the shared bus
    public void closedScreenLeavesBus() throws Exception {
        signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // After the full lifecycle down to destroy, a second unregister throwing
        // IllegalArgumentException is taken as proof that the activity is no longer on the bus.
        c.pause().stop().destroy();
        assertThrows(IllegalArgumentException.class, () -> BaseActivity.bus.unregister(c.get()));
    }

    @Test // the help section pages through its three help texts
    public void helpPages() throws Exception {
        signIn();
        MainActivity a = open(null);
        // The help section is reached through selectItem directly rather than through the
        // dashboard, and its pager holds one help text per page.
        a.selectItem(MainActivity.HELP);
        waitFor(() -> a.findViewById(R.id.pager) != null);
        assertEquals("Ayuda", text(a, R.id.toolbar_title));
        ViewPager pager = a.findViewById(R.id.pager);
        waitFor(() -> texts(pager).contains(a.getString(R.string.help_first)));
        pager.setCurrentItem(1);
        waitFor(() -> texts(pager).contains(a.getString(R.string.help_second)));
        pager.setCurrentItem(2);
        waitFor(() -> texts(pager).contains(a.getString(R.string.help_third)));
    }
}
