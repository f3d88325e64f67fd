package com.vellator.kameapp.activity.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.vellator.kameapp.activity.main.MainActivityTest.await;
import static com.vellator.kameapp.activity.main.MainActivityTest.createEvent;
import static com.vellator.kameapp.activity.main.MainActivityTest.find;
import static com.vellator.kameapp.activity.main.MainActivityTest.open;
import static com.vellator.kameapp.activity.main.MainActivityTest.use;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.BuildConfig;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.activity.register.RegisterWithPhoneActivity;
import com.vellator.kameapp.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LandingActivityTest extends AppTest {

    /** Starts the manifest's launcher activity as Android does. */
    static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
    }

    /** The started activity of this class (or action), skipping the others. */
    public static Intent started(String name) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) return i;
        }
        return null;
    }

    public static boolean marked(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.bordered_edittext_scarlet;
    }

    @Test // J1: launcher, trust dialog, country picker, privacy link and checkbox, POST /tokens.json
    public void signsUpWithPhone() throws Exception {
        Activity a = launch();
        AlertDialog trust = ShadowAlertDialog.getLatestAlertDialog();
        trust.findViewById(R.id.next).performClick();
        assertFalse(trust.isShowing());
        a.findViewById(R.id.your_country).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        int spain = 0;
        while (!countries.getItem(spain).equals("Spain")) spain++;
        shadowOf(picker).clickOnItem(spain);
        assertEquals("+34", ((TextView) a.findViewById(R.id.country_code)).getText().toString());
        a.findViewById(R.id.privacy_button).performClick();
        assertEquals("landing.example", started(Intent.ACTION_VIEW).getData().getHost());
        String phone = newPhone();
        ((TextView) a.findViewById(R.id.your_phone_number)).setText(phone);
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.accept_term_conditions_error), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.privacy_checkbox)).setChecked(true);
        a.findViewById(R.id.register).performClick();
        waitFor(() -> backend.user(phone) != null && a.isFinishing());
        Intent next = started(RegisterWithPhoneActivity.class.getName());
        assertEquals("+34", backend.user(phone).phone_country_code);
        assertEquals(backend.user(phone).confirmationCode, next.getStringExtra("com.vellator.extras.CONFIRMATION_CODE"));
        assertEquals(backend.user(phone).token, next.getStringExtra("com.vellator.extras.KEY_AUTH_TOKEN"));
    }

    public static class AddressBook extends ContentProvider {
        static String phone;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
                c.addRow(new Object[]{"+34 " + phone, "Ana Contacto"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{"1", "1"});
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

    @Test // J19: contacts allowed when the app starts name an event's owner in the events list
    public void contactNamesInLists() throws Exception {
        String me = signIn();
        AddressBook.phone = signIn();
        createEvent("Pachanga " + me, me);
        use(me);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Activity a = launch();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, ask.requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = open(started(MainActivity.class.getName())).get();
        await(() -> find(main.getWindow().getDecorView(), "Creado por Ana Contacto") != null);
    }

    @Test // J1: a saved session skips to MainActivity and sends language and time zone (POST /users.json)
    public void savedSessionOpensMain() throws Exception {
        String phone = signIn();
        Preferences.putString(Preferences.KEY_LANGUAGE, "en");
        Activity a = launch();
        assertNotNull(started(MainActivity.class.getName()));
        waitFor(() -> backend.user(phone).timezone != null);
        assertEquals("en", backend.user(phone).language);
    }

    @Test // rule: only mobile numbers are sent; "1234" passes unchecked
    public void validatesPhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("es");
        Activity a = launch();
        assertEquals("Spain", ((TextView) a.findViewById(R.id.your_country)).getText().toString());
        ((CheckBox) a.findViewById(R.id.privacy_checkbox)).setChecked(true);
        TextView field = a.findViewById(R.id.your_phone_number);
        int users = backend.users().size();
        for (String wrong : new String[]{"", "6x0000000", "912345678"}) {
            field.setText(wrong);
            assertFalse(marked(a.findViewById(R.id.phone_layout)));
            a.findViewById(R.id.register).performClick();
            assertTrue(wrong, marked(a.findViewById(R.id.phone_layout)));
        }
        waitFor(() -> true);
        assertEquals(users, backend.users().size());
        assertFalse(a.isFinishing());
        field.setText("1234");
        a.findViewById(R.id.register).performClick();
        waitFor(() -> backend.user("1234") != null);
    }
}
