/*
 * Checks the profile section of MainActivity: user fields set on BackendStub are drawn into the
 * views listed in FIELDS, the notification switches write preferences that a reopened screen reads
 * back, missing data falls back to fixed "not given" texts, and a profile answer that arrives
 * after the section was left only fills the user DAO. The expected strings join the FIELDS texts
 * with pipes in array order.
 */
package com.vellator.kameapp.activity.main.sections.profile;

import static org.junit.Assert.*;

import android.widget.Switch;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

import java.time.LocalDate;

public class ProfileTest extends AppTest {

    /**
     * The order here must match the pipe-separated order of the expected strings in both profile
     * tests.
     */
    static final int[] FIELDS = {R.id.username, R.id.location_text, R.id.sex_text, R.id.phone_text, R.id.email_text,
            R.id.age_text, R.id.created_events, R.id.attended_events, R.id.created_groups};

    @Test // fields, age (30th birthday tomorrow: 29) and counts; the notification switches persist
    public void profile() throws Exception {
        String me = signIn();
        BackendStub.User u = backend.user(me);
        u.name = "Eva";
        u.email = "eva" + me + "@kame.es";
        u.city = "Bilbao";
        // Sex "0" is drawn as "Mujer".
        u.sex = "0";
        // The birth date is written as an ISO day plus a fixed noon UTC time, the form
        // CustomDateTypeAdapter parses.
        u.date_birth = LocalDate.now().minusYears(30).plusDays(1) + "T12:00:00.000Z";
        create("A" + me, 24);
        create("B" + me, 48);
        // Two created events and one group give the counts 2 and 1; no event is attended, so that
        // count is 0.
        postGroup("G" + me);
        MainActivity main = dashboard(open(null), R.id.user_profile);
        // The profile loads asynchronously, so the test waits for the name before reading every
        // field.
        waitFor(() -> text(main, R.id.username).equals("Eva"));
        assertEquals("Eva|Bilbao|Mujer|" + me + "|" + u.email + "|29 años|2 eventos creados"
                + "|0 eventos en los que participas|1 grupos creados", text(main, FIELDS));
        Switch off = main.findViewById(R.id.notification_switch), sound = main.findViewById(R.id.notification_sound_switch);
        sound.performClick();
        // Clicking notification_switch checks it and disables the sound switch; sound keeps its
        // true value and vibration, never touched, stays false.
        off.performClick();
        assertFalse(sound.isEnabled());
        assertTrue(Preferences.getBoolean("com.vellator.app.KEY_NOTIFICATION_SOUND"));
        assertFalse(Preferences.getBoolean("com.vellator.app.KEY_NOTIFICATION_VIBRATION"));
        // A fresh MainActivity draws the switches from stored preferences, so both are checked and
        // sound stays disabled.
        MainActivity again = dashboard(open(null), R.id.user_profile);
        sound = again.findViewById(R.id.notification_sound_switch);
        assertTrue(((Switch) again.findViewById(R.id.notification_switch)).isChecked());
        assertTrue(sound.isChecked());
        assertFalse(sound.isEnabled());
    }

    @Test // default name, placeholder e-mail, no city, sex or birth date show their "not given" texts
    public void profileWithoutData() throws Exception {
        String me = signIn();
        backend.user(me).email = "no@email.com";
        MainActivity main = dashboard(open(null), R.id.user_profile);
        // The name field stays empty here, so the wait is on the user DAO rather than on a view.
        waitFor(() -> KameApplication.getApplication().getmUserDao().getUser() != null);
        assertEquals("|Ciudad sin indicar|Sexo sin indicar|" + me + "|Sin correo electrónico|Edad sin indicar"
                + "|0 eventos creados|0 eventos en los que participas|0 grupos creados", text(main, FIELDS));
    }

    @Test // a profile fetched after the section was left is stored, not drawn
    public void profileArrivesAfterLeaving() throws Exception {
        signIn();
        KameService service = KameApplication.getApplication().getKameService();
        List<Callback<UserProfile>> asked = new ArrayList<>();
        // Only getUserInfo calls whose callback class name contains ProfileFragment are held back;
        // other getUserInfo calls and all other methods go to the real service.
        KameApplication.getApplication().setKameService((KameService) Proxy.newProxyInstance(KameService.class.getClassLoader(),
                new Class[]{KameService.class}, (proxy, m, args) -> m.getName().equals("getUserInfo")
                        && args[0].getClass().getName().contains("ProfileFragment") ? asked.add((Callback<UserProfile>) args[0]) : m.invoke(service, args)));
        MainActivity main = dashboard(open(null), R.id.user_profile);
        // Opening the section asked for the profile at least once.
        assertFalse(asked.isEmpty());
        main.onBackPressed();
        // Back returns to the dashboard before the groups section replaces the profile in
        // content_frame.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Dashboard") != null);
        dashboard(main, R.id.groups);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
        // Replaying the held requests on the real service delivers answers to a fragment that is
        // no longer shown.
        asked.forEach(service::getUserInfo);
        waitFor(() -> KameApplication.getApplication().getmUserDao().getUser() != null);
    }
}
