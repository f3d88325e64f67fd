/*
 * Checks phone confirmation in RegisterWithPhoneActivity, started with the user's confirmation
 * code, token, phone and id as extras. A wrong typed code colours the field and stores nothing;
 * editing the field clears the colour; the right code stores token, phone and id in Preferences,
 * starts MainActivity and loads the user into the user DAO.
 */
package com.vellator.kameapp.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterWithPhoneActivityTest extends AppTest {

    @Test // a wrong code marks the field; the right one stores the session and opens MainActivity
    public void confirmsPhone() throws Exception {
        BackendStub.User user = backend.user(signIn());
        // Clearing the preferences that signIn filled means anything stored afterwards comes from
        // this screen.
        Preferences.clearAll();
        Intent intent = new Intent()
                .putExtra("com.vellator.extras.CONFIRMATION_CODE", user.confirmationCode)
                .putExtra("com.vellator.extras.KEY_AUTH_TOKEN", user.token)
                .putExtra("com.vellator.extras.KEY_PHONE", user.phone)
                .putExtra("com.vellator.extras.KEY_ID", user._id);
        Activity a = Robolectric.buildActivity(RegisterWithPhoneActivity.class, intent).setup().get();
        TextView code = a.findViewById(R.id.confirmation_code);
        // Picks a code sure to differ from the real one: "1111" when the real one is "0000",
        // otherwise "0000".
        code.setText(user.confirmationCode.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.confirm_button).performClick();
        assertEquals(SCARLET, background(code));
        // The rejected attempt stores no token.
        assertNull(Preferences.getString(Preferences.KEY_AUTH_TOKEN));
        code.setText(user.confirmationCode);
        // Typing again removes the error colour before the next confirm.
        assertNotEquals(SCARLET, background(code));
        a.findViewById(R.id.confirm_button).performClick();
        assertNotNull(started(MainActivity.class.getName()));
        assertEquals(user.token, Preferences.getString(Preferences.KEY_AUTH_TOKEN));
        assertEquals(user.phone, Preferences.getString(Preferences.KEY_PHONE));
        assertEquals(user._id, Preferences.getUserId());
        // The user record is fetched asynchronously after MainActivity starts.
        waitFor(() -> KameApplication.getApplication().getmUserDao().getUser() != null);
        assertEquals(user.phone, KameApplication.getApplication().getmUserDao().getUser().getPhone());
    }
}
