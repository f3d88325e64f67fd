package com.vellator.kameapp.activity.main;

import static com.vellator.kameapp.activity.landing.LandingActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.net.param.CreateEventAuthParam;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivityTest extends AppTest {

    /** Opens the main screen; its badges pulse without end, so frames run only when await advances the clock. */
    public static ActivityController<MainActivity> open(Intent intent) {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** waitFor that lets the frames of the passing time run. */
    public static void await(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Makes this registered phone the stored session. */
    public static void use(String phone) {
        BackendStub.User u = backend.user(phone);
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, u.token);
        Preferences.putString(Preferences.KEY_PHONE, u.phone);
        Preferences.putString(Preferences.KEY_ID, u._id);
    }

    /** The signed-in user creates an event for tomorrow inviting these phones; returns its id. */
    public static String createEvent(String name, String... phones) throws Exception {
        Event e = new Event();
        e.setName(name);
        e.setSport_id(1);
        e.setEvent_time(new Date(System.currentTimeMillis() + 86400000L));
        List<InvitedPeople> people = new ArrayList<>();
        for (String phone : phones) {
            InvitedPeople p = new InvitedPeople();
            p.setPhone(phone);
            people.add(p);
        }
        e.setInvited_people(people);
        final Object[] done = {null};
        KameApplication.getApplication().getKameService().createEvent(new CreateEventAuthParam(e), new Callback<Object>() {
            public void success(Object o, Response r) {
                done[0] = o;
            }

            public void failure(RetrofitError error) {
                done[0] = error;
            }
        });
        waitFor(() -> done[0] != null);
        String id = null;
        for (BackendStub.Event x : backend.events()) {
            if (x.name.equals(name)) id = String.valueOf(x.id);
        }
        return id;
    }

    /** The text view under v whose text contains this, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test // J3: badges, sections with title and menu, Back shows the dashboard, WhatsApp share, suggestions mail
    public void dashboard() throws Exception {
        String me = signIn();
        signIn();
        createEvent("Partido " + me, me);
        use(me);
        MainActivity a = open(null).get();
        DashboardDialog d = (DashboardDialog) a.getSupportFragmentManager().findFragmentByTag("Dashboard");
        await(() -> text(d.getView(), R.id.events_bubble_label).equals("1") && text(d.getView(), R.id.news_bubble_label).equals("1"));
        assertEquals(me, text(d.getView(), R.id.user_profile_label));
        assertEquals("Mis eventos", text(a.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(View.INVISIBLE, d.getView().findViewById(R.id.whatsapp_share).getVisibility());
        d.getView().findViewById(R.id.groups).performClick();
        await(() -> !d.isAdded());
        assertEquals("Grupos", text(a.getWindow().getDecorView(), R.id.toolbar_title));
        Toolbar toolbar = a.findViewById(R.id.default_toolbar);
        await(() -> toolbar.getMenu().findItem(R.id.action_create) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_create, 0);
        assertNotNull(started(CreateGroupActivity.class.getName()));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        a.onBackPressed();
        await(() -> d.getView() != null);
        d.getView().findViewById(R.id.whatsapp_share).performClick();
        assertEquals("com.whatsapp", started(Intent.ACTION_SEND).getPackage());
        find(d.getView(), "Sugerencias").performClick();
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@app.example", mail.getDataString());
    }

    @Test // J17: the help section pages through its help texts
    public void helpPages() throws Exception {
        signIn();
        MainActivity a = open(null).get();
        a.selectItem(MainActivity.HELP);
        await(() -> a.findViewById(R.id.pager) != null);
        assertEquals("Ayuda", text(a.getWindow().getDecorView(), R.id.toolbar_title));
        ViewPager pager = a.findViewById(R.id.pager);
        await(() -> find(pager, a.getString(R.string.help_first)) != null);
        pager.setCurrentItem(1);
        await(() -> find(pager, a.getString(R.string.help_third)) != null);
    }
}
