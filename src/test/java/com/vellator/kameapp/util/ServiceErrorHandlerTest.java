/*
 * Checks how failed API calls are handled: a 403 answer clears the stored session and starts
 * LandingActivity on its phone form as a new task, while other failures, such as a 404, keep the
 * session and reach the caller's callback as a RetrofitError.
 */
package com.vellator.kameapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.landing.LandingActivity;
import com.vellator.kameapp.model.Post;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class ServiceErrorHandlerTest extends AppTest {

    @Test // a call answered 403 ends the session and opens the landing screen's phone form
    public void sessionExpires() throws Exception {
        signIn();
        // The backend rejects this token, so the first authorised call made after opening fails.
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, "expired");
        open(null);
        // The session's end shows as the stored phone being cleared.
        waitFor(() -> Preferences.getString(Preferences.KEY_PHONE) == null);
        Intent landing = started(LandingActivity.class.getName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity a = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        assertNotNull(a.findViewById(R.id.your_phone_number));
    }

    @Test // any other failure keeps the session and reaches the caller with its response
    public void otherErrorsKeepSession() throws Exception {
        String phone = signIn();
        // Messages for an unknown event id fail with 404; call returns what the callback received,
        // here the RetrofitError.
        RetrofitError failed = (RetrofitError) call((Callback<List<Post>> cb) -> api().fetchMessages("999999", cb));
        assertEquals(404, failed.getResponse().getStatus());
        assertEquals(phone, Preferences.getString(Preferences.KEY_PHONE));
        // No landing screen was started.
        assertNull(started(LandingActivity.class.getName()));
    }
}
