/*
 * Drives the first-run name dialog on MainActivity from sign-in to a second launch. It first
 * checks that accepting an empty name marks the field. It then feeds the dialog a JPEG as the
 * result of the content picker and swaps the app's KameService for a proxy that holds back
 * uploadPhoto calls. This shows the dialog stays open until the held upload is replayed. The last
 * checks cover the backend's name and e-mail, the validation toast, the served image, the
 * dashboard label, the cached user and the missing dialog on a new MainActivity.
 */
package com.vellator.kameapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.mime.TypedFile;

public class UsernameDialogFragmentTest extends AppTest {

    @Test // first run asks for the name (empty is marked) and e-mail, PUT /user/userInfo.json, photo upload ends before the dialog closes
    public void setsNameAndPhoto() throws Exception {
        String phone = signIn();
        KameApplication.getApplication().fetchUser();
        // fetchUser does not block, so the test polls until the DAO holds a user before opening
        // MainActivity, which decides whether to show the dialog.
        waitFor(() -> KameApplication.getApplication().getmUserDao().getUser() != null);
        MainActivity a = open(null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("usernameDialog");
        View v = dialog.getView();
        TextView name = v.findViewById(R.id.username);
        // A freshly signed-in account has no name yet, so the field starts empty.
        assertEquals("", name.getText().toString());
        v.findViewById(R.id.accept).performClick();
        // Accepting with an empty name only marks the field, and the dialog stays up, so the same
        // view v is reused for the rest of the test.
        assertEquals(SCARLET, background(name));
        v.findViewById(R.id.profileImage).performClick();
        // The JPEG goes into the app's data directory, the parent of the cache dir. Its file URI
        // becomes the data of the result for the ACTION_GET_CONTENT intent that the profile image
        // click started.
        File photo = new File(a.getCacheDir().getParentFile(), "photo.jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        KameService service = KameApplication.getApplication().getKameService();
        List<Object[]> uploads = new ArrayList<>();
        // The proxy records the file and callback of each uploadPhoto call without sending
        // anything. Every other method is invoked on the saved real service, so the user update
        // still reaches the backend.
        KameApplication.getApplication().setKameService((KameService) Proxy.newProxyInstance(KameService.class.getClassLoader(),
                new Class[]{KameService.class}, (proxy, m, args) -> m.getName().equals("uploadPhoto") ? uploads.add(args) : m.invoke(service, args)));
        name.setText("Ana " + phone);
        ((TextView) v.findViewById(R.id.email)).setText("ana" + phone + "@kame.es");
        v.findViewById(R.id.accept).performClick();
        waitFor(() -> !uploads.isEmpty());
        // Extra idle rounds give the dialog time to close too early. It must still be showing
        // while the upload is held back.
        for (int i = 0; i < 13; i++) waitFor(() -> true);
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        // Replaying the held call through the real service with the dialog's own callback lets the
        // upload complete, and only then may the dialog go away.
        service.uploadPhoto((TypedFile) uploads.get(0)[0], (Callback<Object>) uploads.get(0)[1]);
        waitFor(() -> !dialog.isAdded());
        // Name and e-mail are joined with "|" so one assertion compares both against what the
        // backend stored.
        assertEquals("Ana " + phone + "|ana" + phone + "@kame.es", backend.user(phone).name + "|" + backend.user(phone).email);
        assertEquals(a.getString(R.string.send_email_to_validate), ShadowToast.getTextOfLatestToast());
        // read returns -1 only at end of stream, so a result of 0 or more shows the uploaded photo
        // is served with at least one byte.
        assertTrue(new URL(KameServer.getImageURLForUserId(Preferences.getUserId())).openStream().read() >= 0);
        View dashboard = a.getSupportFragmentManager().findFragmentByTag("Dashboard").getView();
        assertEquals("Ana " + phone, text(dashboard, R.id.user_profile_label));
        // The stored user is refreshed asynchronously, so the test waits for the new name to reach
        // the DAO.
        waitFor(() -> ("Ana " + phone).equals(KameApplication.getApplication().getmUserDao().getUser().getName()));
        MainActivity again = open(null);
        // Once a name is stored, a new MainActivity no longer adds the dialog.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("usernameDialog"));
    }
}
