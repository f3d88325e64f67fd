/*
 * Tests the landing screen, the app's launcher entry, under Robolectric with the stubbed backend.
 * The tests cover sign-up by phone, the contacts request, a saved session and phone validation.
 * launch starts the screen, its dialogs are read through ShadowAlertDialog, and its requests are
 * checked on the stub's user records. Started activities are looked up with started, because
 * Robolectric only records them.
 */
package com.vellator.kameapp.activity.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.activity.register.RegisterWithPhoneActivity;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LandingActivityTest extends AppTest {

    @Test // launcher, trust dialog, country picker, privacy link and checkbox, POST /tokens.json
    public void signsUpWithPhone() throws Exception {
        Activity a = launch();
        // The first dialog after launch is the trust dialog, and its next button must close it
        // before the country picker is used.
        AlertDialog trust = ShadowAlertDialog.getLatestAlertDialog();
        trust.findViewById(R.id.next).performClick();
        assertFalse(trust.isShowing());
        a.findViewById(R.id.your_country).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        // The country list is searched for Spain by its text rather than by a fixed position;
        // picking it sets the code to +34.
        int spain = 0;
        while (!countries.getItem(spain).equals("Spain")) spain++;
        shadowOf(picker).clickOnItem(spain);
        assertEquals("+34", text(a, R.id.country_code));
        a.findViewById(R.id.privacy_button).performClick();
        // The privacy button opens a web page, and the test checks its host.
        assertEquals("landing.example", started(Intent.ACTION_VIEW).getData().getHost());
        String phone = newPhone();
        ((TextView) a.findViewById(R.id.your_phone_number)).setText(phone);
        // Without the privacy checkbox, the register button only shows the terms error toast.
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.accept_term_conditions_error), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.privacy_checkbox)).setChecked(true);
        a.findViewById(R.id.register).performClick();
        // After the POST, the stub holds the user and the landing screen finishes. The next
        // screen's extras must carry the confirmation code and token that the stub issued.
        waitFor(() -> backend.user(phone) != null && a.isFinishing());
        Intent next = started(RegisterWithPhoneActivity.class.getName());
        assertEquals("+34", backend.user(phone).phone_country_code);
        assertEquals(backend.user(phone).confirmationCode, next.getStringExtra("com.vellator.extras.CONFIRMATION_CODE"));
        assertEquals(backend.user(phone).token, next.getStringExtra("com.vellator.extras.KEY_AUTH_TOKEN"));
    }

    @Test // contacts allowed when the app starts name an event's owner in the events list
    public void contactNamesInLists() throws Exception {
        String me = signIn(), owner = signIn();
        create("Pachanga " + me, 24, me);
        as(me);
        // The contact is stored with a country prefix and a space, yet the owner's plain number is
        // expected to match it.
        contacts("Ana Contacto", "+34 " + owner);
        // Denying contacts first makes the launch ask for them. The test then grants the
        // permission and delivers the answer itself, because Robolectric reports no answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Activity a = launch();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, ask.requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = open(started(MainActivity.class.getName()));
        // The events list names the owner by the contact's name instead of by the number.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Creado por Ana Contacto"));
    }

    @Test // a saved session skips to MainActivity and sends a changed language and the time zone (POST /users.json)
    public void savedSessionOpensMain() throws Exception {
        String phone = signIn();
        // The stored language es differs from the test locale, so launching sends the current
        // language, en, together with a time zone.
        Preferences.putString(Preferences.KEY_LANGUAGE, "es");
        launch();
        assertNotNull(started(MainActivity.class.getName()));
        waitFor(() -> backend.user(phone).timezone != null);
        assertEquals("en", backend.user(phone).language);
    }

    @Test // only mobile (or, where both look alike, fixed-line-or-mobile) numbers are sent; "1234" passes unchecked
    public void validatesPhone() throws Exception {
        // The SIM country preselects Spain, so the numbers below are checked by Spanish rules.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("es");
        Activity a = launch();
        assertEquals("Spain", text(a, R.id.your_country));
        ((CheckBox) a.findViewById(R.id.privacy_checkbox)).setChecked(true);
        TextView field = a.findViewById(R.id.your_phone_number);
        int users = backend.users().size();
        // Each refused number must leave the field unmarked until register is pressed, and marked
        // after it. The refused inputs are the empty string, a number containing a letter and a
        // fixed-line number.
        for (String wrong : new String[]{"", "6x0000000", "912345678"}) {
            field.setText(wrong);
            assertNotEquals(SCARLET, background(a.findViewById(R.id.phone_layout)));
            a.findViewById(R.id.register).performClick();
            assertEquals(wrong, SCARLET, background(a.findViewById(R.id.phone_layout)));
        }
        waitFor(() -> true);
        // None of the refused numbers may add a user on the stub or close the screen.
        assertEquals(users, backend.users().size());
        assertFalse(a.isFinishing());
        field.setText("1234");
        a.findViewById(R.id.register).performClick();
        waitFor(() -> backend.user("1234") != null);
        a.findViewById(R.id.your_country).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int us = 0;
        while (!picker.getListView().getAdapter().getItem(us).equals("United States")) us++;
        shadowOf(picker).clickOnItem(us);
        // After switching to United States, a ten-digit number from that country is sent as well.
        field.setText("2015550123");
        a.findViewById(R.id.register).performClick();
        waitFor(() -> backend.user("2015550123") != null);
    }
}
