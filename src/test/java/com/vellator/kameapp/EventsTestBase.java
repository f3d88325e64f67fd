package com.vellator.kameapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.net.param.CreateEventAuthParam;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class EventsTestBase extends AppTest {

    /** The dashboard's badges pulse without end: frames run only as waitFor moves the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void as(String phone) {
        BackendStub.User u = backend.user(phone);
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, u.token);
        Preferences.putString(Preferences.KEY_PHONE, u.phone);
        Preferences.putString(Preferences.KEY_ID, u._id);
    }

    /** Creates an event as the session's user, hours from now, inviting these phones. */
    protected static BackendStub.Event create(String name, double hours, String... phones) throws Exception {
        Event e = new Event();
        e.setName(name);
        e.setSport_id(1);
        e.setPlace("Campo " + name);
        e.setEvent_time(new Date(System.currentTimeMillis() + (long) (hours * 3600000)));
        List<InvitedPeople> people = new ArrayList<>();
        for (String p : phones) {
            InvitedPeople i = new InvitedPeople();
            i.setName("N" + p);
            i.setPhone(p);
            people.add(i);
        }
        e.setInvited_people(people);
        call(cb -> api().createEvent(new CreateEventAuthParam(e), cb));
        return event(name);
    }

    protected static KameService api() {
        return KameApplication.getApplication().getKameService();
    }

    /** Runs a call of the app's service and waits: its answer, or the RetrofitError. */
    protected static <T> Object call(Consumer<Callback<T>> c) throws Exception {
        AtomicReference<Object> r = new AtomicReference<>();
        c.accept(new Callback<T>() {
            public void success(T o, Response response) {
                r.set(o == null ? "" : o);
            }

            public void failure(RetrofitError error) {
                r.set(error);
            }
        });
        waitFor(() -> r.get() != null);
        return r.get();
    }

    /** The event's detail as a notification opens it, with the event's id. */
    protected static EventDetailActivity detail(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("com.vellator.extras.NOTIFICATION_CATEGORY", "event")
                .putExtra("com.vellator.extras.EVENT", String.valueOf(id));
        return Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
    }

    /** An event as the server sends it (lenient JSON). */
    protected static Event parse(String json) {
        return new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateTypeAdapter()).create().fromJson(json, Event.class);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static BackendStub.Event event(String name) {
        for (BackendStub.Event e : backend.events()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** The phone's address book: one contact with one mobile number. */
    public static class Contacts extends ContentProvider {
        static String name, phone;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1", "data2", "contact_id"});
            c.addRow(new Object[]{7, name, phone, 2, 7});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static void contacts(String name, String phone) {
        Contacts.name = name;
        Contacts.phone = phone;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Dialog dialog(AppCompatActivity a, String tag) throws Exception {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Answers the date picker with a day this many days ahead, then the time picker. */
    protected static void pickDate(AppCompatActivity a, int days, int hour, int minute) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog date = (DatePickerDialog) dialog(a, "datePicker");
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog(a, "timePicker");
        time.updateTime(hour, minute);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps this section of the main screen's dashboard. */
    protected static void dashboard(AppCompatActivity main, int id) {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dashboard")).getDialog().findViewById(id).performClick();
    }

    /** The texts of the shown text views under this view, each followed by "|". */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }
}
