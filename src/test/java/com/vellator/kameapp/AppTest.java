package com.vellator.kameapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellator.kameapp.net.param.CreateUserParam;
import com.vellator.kameapp.net.param.UserParam;
import com.vellator.kameapp.net.responses.CreateUserResponse;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the app's tests: Robolectric hosts the app, the backend stand-in runs in-process and the
 * JVM's proxy setting points the app's own host names at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStub().start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    /** Runs the main looper until the condition holds: the stand-in answers on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private static int lastPhone = 600000000;

    /** A Spanish mobile number no other test has used. */
    public static String newPhone() {
        return String.valueOf(++lastPhone);
    }

    /**
     * Registers a new phone with the stand-in and stores its session as the confirmation step
     * leaves it (token, phone and id in Preferences). Returns the phone.
     */
    public static String signIn() throws Exception {
        CreateUserParam param = new CreateUserParam();
        param.country = "+34";
        param.user = new UserParam();
        param.user.phone = newPhone();
        param.user.phone_country_code = "+34";
        final AtomicReference<CreateUserResponse> answer = new AtomicReference<>();
        KameApplication.getApplication().getKameService().postTokens(param, new Callback<CreateUserResponse>() {
            @Override
            public void success(CreateUserResponse response, Response r) {
                answer.set(response);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitFor(() -> answer.get() != null);
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, answer.get().token);
        Preferences.putString(Preferences.KEY_PHONE, answer.get().phone);
        Preferences.putString(Preferences.KEY_ID, answer.get().id);
        return param.user.phone;
    }
}
