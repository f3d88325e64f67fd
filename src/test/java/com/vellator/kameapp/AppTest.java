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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.vellator.kameapp.activity.create.event.GroupSelectorActivity;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.net.param.CreateEventAuthParam;
import com.vellator.kameapp.net.param.CreateUserParam;
import com.vellator.kameapp.net.param.GroupParam;
import com.vellator.kameapp.net.param.UserParam;
import com.vellator.kameapp.net.responses.CreateUserResponse;
import com.vellator.kameapp.stubs.BackendStub;
import com.vellator.kameapp.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the app's tests: Robolectric hosts the app, the backend stand-in runs in-process and the
 * JVM's proxy settings point the app's own host names at it. The JDK's own TLS serves both ends of
 * HTTPS: Robolectric's Conscrypt provider would break its set-up in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStub().start(0);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(backend.port()));
            System.setProperty("javax.net.ssl.trustStore", BackendStub.KEY_STORE);
            System.setProperty("javax.net.ssl.trustStorePassword", BackendStub.KEY_STORE_PASSWORD);
        }
    }

    /** The dashboard's badges pulse without end: frames run only as waitFor moves the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The app's calls still under way end in this test: their answers must not reach the next one's app. */
    @After
    public void settle() throws Exception {
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = Thread.getAllStackTraces().keySet().stream().allMatch(t -> !t.getName().startsWith("Retrofit-")
                || t.getState() == Thread.State.TIMED_WAITING) ? quiet[0] + 1 : 0) > 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving its clock, until the condition holds: the stand-in answers on other threads. */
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

    private static int lastPhone = 600000000;

    /** A Spanish mobile number no other test has used. */
    public static String newPhone() {
        return String.valueOf(++lastPhone);
    }

    /** Registers a new phone with the stand-in and stores its session as the confirmation step leaves it. Returns the phone. */
    public static String signIn() throws Exception {
        CreateUserParam param = new CreateUserParam();
        param.country = "+34";
        param.user = new UserParam();
        param.user.phone = newPhone();
        param.user.phone_country_code = "+34";
        CreateUserResponse r = (CreateUserResponse) call((Callback<CreateUserResponse> cb) -> api().postTokens(param, cb));
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, r.token);
        Preferences.putString(Preferences.KEY_PHONE, r.phone);
        Preferences.putString(Preferences.KEY_ID, r.id);
        return param.user.phone;
    }

    /** Makes this registered phone the stored session. */
    protected static void as(String phone) {
        BackendStub.User u = backend.user(phone);
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, u.token);
        Preferences.putString(Preferences.KEY_PHONE, u.phone);
        Preferences.putString(Preferences.KEY_ID, u._id);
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

    protected static BackendStub.Event event(String name) {
        for (BackendStub.Event e : backend.events()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Creates a group as the session's user with these phones, named "N" + phone. */
    protected static void postGroup(String name, String... phones) throws Exception {
        Group g = new Group();
        g.setName(name);
        ArrayList<String> attributes = new ArrayList<>();
        for (String phone : phones) {
            attributes.add("false");
            attributes.add("N" + phone);
            attributes.add(phone);
        }
        g.setGroup_users_attributes(attributes);
        GroupParam param = new GroupParam();
        param.group = g;
        call(cb -> api().postGroup(param, cb));
    }

    /** An event as the server sends it (lenient JSON). */
    protected static Event parse(String json) {
        return new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateTypeAdapter()).create().fromJson(json, Event.class);
    }

    /** Starts the manifest's launcher activity as Android does. */
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
    }

    protected static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps this section of the main screen's dashboard. */
    protected static MainActivity dashboard(MainActivity main, int id) throws Exception {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dashboard")).getDialog().findViewById(id).performClick();
        waitFor(() -> true);
        return main;
    }

    /** The event's detail as a notification opens it, with the event's id. */
    protected static EventDetailActivity detail(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("com.vellator.extras.NOTIFICATION_CATEGORY", "event")
                .putExtra("com.vellator.extras.EVENT", String.valueOf(id));
        return Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
    }

    /** The started activity of this class (or action), skipping the others. */
    protected static Intent started(String name) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The texts of these text views, "" for one not shown, joined by "|". */
    protected static String text(View root, int... ids) {
        String s = "";
        for (int id : ids) {
            TextView v = root.findViewById(id);
            s += "|" + (v.getVisibility() == View.VISIBLE ? v.getText() : "");
        }
        return s.substring(1);
    }

    protected static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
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

    protected static final int SCARLET = R.drawable.bordered_edittext_scarlet;

    /** The drawable resource the view's background was made from: SCARLET marks a wrong field. */
    protected static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The phone's address book: one contact with one mobile number. */
    public static class Contacts extends ContentProvider {
        static String name, phone;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1", "data2", "contact_id", "has_phone_number"});
            c.addRow(new Object[]{7, name, phone, 2, 7, 1});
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

    /** The address book holds this contact, and reading it is allowed. */
    protected static void contacts(String name, String phone) {
        Contacts.name = name;
        Contacts.phone = phone;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Opens the phone's contacts on a members or invitees screen and taps the one there is. */
    protected static void pickContact(Activity screen) throws Exception {
        screen.findViewById(R.id.addContactsButton).performClick();
        ListView contacts = screen.findViewById(R.id.contacts_list);
        waitFor(() -> contacts.getChildCount() == 1);
        shadowOf(contacts).performItemClick(0);
    }

    /** On an event form, invites this group: picks it, then sends the invitees screen showing this member; that screen. */
    protected static <T extends Activity> T inviteGroup(Activity form, String group, String member, Class<T> screen) throws Exception {
        form.findViewById(R.id.add_attendees).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        GroupSelectorActivity groups = Robolectric.buildActivity(GroupSelectorActivity.class, pick).setup().get();
        ListView list = groups.findViewById(android.R.id.list);
        waitFor(() -> texts(list).contains(group));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(form).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        T select = Robolectric.buildActivity(screen, shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> texts(select.findViewById(R.id.list_view_contacts)).contains(member));
        select.findViewById(R.id.create_button).performClick();
        waitFor(select::isFinishing);
        return select;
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
}
