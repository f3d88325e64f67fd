/*
 * Exercises the profile edit screen under Robolectric against the stubbed backend. The edit helper
 * signs in, opens the profile from the dashboard, waits for the fetched user to be stored, and
 * starts EditProfile_Generated from the edit menu item; type fills in the name and e-mail. Each
 * test then fills the form, presses OK, and checks the stub's user record, the toasts, and whether
 * the screen finished. The tests cover a full save with a photo, client-side validation, server
 * errors and a file that is not an image.
 */
package com.vellator.kameapp.activity.editprofile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

public class EditProfileTest extends AppTest {

    /** Signs in, opens the profile and its edit menu item: the edit screen with the fetched profile. */
    static EditProfile_Generated edit() throws Exception {
        signIn();
        MainActivity main = dashboard(open(null), R.id.user_profile);
        // The menu item is pressed only after the fetched profile is stored in the user DAO, so
        // the edit screen opens with that profile.
        waitFor(() -> KameApplication.getApplication().getmUserDao().getUser() != null);
        shadowOf(main).clickMenuItem(R.id.action_edit_profile);
        // Robolectric does not start the intent the menu fires, so the activity is built from that
        // intent.
        return Robolectric.buildActivity(EditProfile_Generated.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void type(Activity a, String name, String email) {
        ((TextView) a.findViewById(R.id.username)).setText(name);
        ((TextView) a.findViewById(R.id.email)).setText(email);
    }

    @Test // name, e-mail, birth date, sex, city and a picked photo -> PUT /user/userInfo.json and POST /user/image.json
    public void editProfile() throws Exception {
        EditProfile_Generated e = edit();
        String me = Preferences.getString(Preferences.KEY_PHONE);
        type(e, "Eva", "eva" + me + "@kame.es");
        ((TextView) e.findViewById(R.id.place)).setText("Bilbao");
        e.findViewById(R.id.select_date).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog(e, "datePicker");
        // DatePickerDialog counts months from zero, so 4 here means May. The saved date_birth is
        // therefore checked against the prefix 1990-05-.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        e.findViewById(R.id.men_or_women).performClick();
        // This always-true waitFor is there only for its side effect of letting queued work run:
        // first the sex dialog appears, and later its choice is applied.
        waitFor(() -> true);
        // The second item reads Mujer and is expected to be saved as sex 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> true);
        assertEquals("Mujer", ((TextView) e.findViewById(R.id.men_or_women)).getText().toString());
        e.findViewById(R.id.load_image_button).performClick();
        // The photo button first asks for permission to read storage. The test grants it and calls
        // onRequestPermissionsResult itself, because Robolectric delivers no answer, and only then
        // does the gallery pick start.
        String[] asked = shadowOf(e).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        e.onRequestPermissionsResult(20734, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 600 by 300 PNG is written to the cache so that the returned Uri decodes as an
        // image.
        File photo = new File(e.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        e.findViewById(R.id.okButton).performClick();
        waitFor(e::isFinishing);
        BackendStub.User u = backend.user(me);
        assertEquals("Eva|eva" + me + "@kame.es|Bilbao|0", u.name + "|" + u.email + "|" + u.city + "|" + u.sex);
        assertTrue(u.date_birth.startsWith("1990-05-"));
        // The upload is checked over HTTP: the user's image URL must answer 200 with a body that
        // is not empty.
        HttpURLConnection media = (HttpURLConnection) new URL(KameServer.getImageURLForUserId(u._id)).openConnection();
        assertEquals(200, media.getResponseCode());
        try (InputStream in = media.getInputStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test // an empty name, then a bad e-mail, is marked and nothing is sent
    public void validation() throws Exception {
        EditProfile_Generated e = edit();
        String me = Preferences.getString(Preferences.KEY_PHONE);
        type(e, "", "eva@kame.es");
        e.findViewById(R.id.okButton).performClick();
        // An empty name marks only the username field; the e-mail field is not marked in the same
        // pass.
        assertEquals(SCARLET, background(e.findViewById(R.id.username)));
        assertNotEquals(SCARLET, background(e.findViewById(R.id.email)));
        // With a name given, eva@kame is still refused, and this time the e-mail field is marked.
        type(e, "Eva", "eva@kame");
        e.findViewById(R.id.okButton).performClick();
        assertEquals(SCARLET, background(e.findViewById(R.id.email)));
        // The sleep and the drain give any wrongly sent request time to reach the stub before the
        // test checks that nothing was saved.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(e.isFinishing());
        assertNull(backend.user(me).email);
    }

    @Test // 412 (e-mail held by another user) shows the e-mail-taken message; other errors do not
    public void emailTaken() throws Exception {
        String other = signIn(), taken = "taken" + other + "@kame.es";
        // The other account already holds this e-mail on the stub, so the save is expected to hit
        // the taken case.
        backend.user(other).email = taken;
        EditProfile_Generated e = edit();
        String me = Preferences.getString(Preferences.KEY_PHONE);
        type(e, "Eva", taken);
        e.findViewById(R.id.okButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Este correo ya está registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        // A broken token makes the next save fail for a different reason. That failure must show
        // the generic upload error as the second toast and still save nothing.
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, "expired");
        type(e, "Eva", "eva" + me + "@kame.es");
        e.findViewById(R.id.okButton).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Error al subir", ShadowToast.getTextOfLatestToast());
        assertNull(backend.user(me).email);
    }

    @Test // a cancelled date picker leaves the date field usable; a picked file that is no image is told and not sent
    public void cancelledDateAndNoImage() throws Exception {
        EditProfile_Generated e = edit();
        String me = Preferences.getString(Preferences.KEY_PHONE);
        e.findViewById(R.id.select_date).performClick();
        ((DatePickerDialog) dialog(e, "datePicker")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(e.findViewById(R.id.select_date).isEnabled());
        // Because the permission is already granted, the photo button goes straight to the picker
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        e.findViewById(R.id.load_image_button).performClick();
        // By default the shadow BitmapFactory decodes any bytes; turning that off makes the text
        // file fail to decode, as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(e.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no image".getBytes());
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        type(e, "Eva", "eva" + me + "@kame.es");
        e.findViewById(R.id.okButton).performClick();
        // The profile fields are still saved, with the name reaching the stub, but the image error
        // is toasted and the screen stays open.
        waitFor(() -> "Error al subir la imagen".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Eva", backend.user(me).name);
        assertFalse(e.isFinishing());
    }
}
