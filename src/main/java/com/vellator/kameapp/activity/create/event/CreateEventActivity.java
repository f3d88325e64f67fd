/*
 * Collects a new event's sport, name, date and time, place and participant limit from a form, then
 * passes the built Event on to a screen for choosing invitees. onCreate calls setView and then
 * init, and onClickButton routes taps on the date, map and add-attendees controls. Adding
 * attendees first validates the form, then asks for contacts permission, then lets the user choose
 * between contacts and a group. Results come back through onActivityResult: a map pick fills the
 * coordinates, a group pick forwards the event to CreateEventSelectInvitedPeople, and a created
 * event offers a WhatsApp share before the screen finishes. The callbacks share state through
 * mSelectedDate, latitudeLongitude, address, mNumberParticipants and mPlaceSetted.
 */
package com.vellator.kameapp.activity.create.event;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.vellator.kameapp.Fragments.DatePickerFragment;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.maps.MapActivity_Generated;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.Sport;
import com.vellator.kameapp.util.EditTextValidation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

public class CreateEventActivity extends CreateAndModifyBaseActivity
        implements CompoundButton.OnCheckedChangeListener, PermissionRequestResponse {

    /**
     * Distinct request codes let onActivityResult tell the returning screens apart. pickedGroup
     * also expects the group picker to answer with this same value as its result code.
     */
    public static final int REQUEST_CODE_PICK_GROUP = 203;
    public static final int REQUEST_EVENT_CREATED = 204;
    public static final int REQUEST_CODE_PICK_MAP = 205;
    public static final int WHATSAPP_SHARE = 206;
    protected KameApplication mContext;
    protected Switch mSwitch;
    /**
     * Used to render the chosen moment in the date field as day-month-year with 24-hour time.
     */
    protected SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    protected EditText mName;
    protected Spinner mSports;
    protected AutoCompleteTextView mPlace;
    protected View mWhenBox;
    protected View mWhereBox;
    protected ImageButton mMapsButton;
    protected Button mPlusButton;
    protected Button mMinusButton;
    protected RelativeLayout mLimitNumberParticipantsLayout;
    protected TextView mLimitNumberParticipantsTextView;
    /**
     * Starts at 1. The minus button never takes it below 1, and turning the limit switch on resets
     * it to 1.
     */
    protected int mNumberParticipants = 1;
    /**
     * Set only by selectedMap, and only when both returned coordinates are non-zero.
     * getEventFromForm copies it only if address is also set.
     */
    protected LatLng latitudeLongitude;
    protected String address;
    protected TextView mSelectDate;
    protected Date mSelectedDate;
    protected ArrayAdapter<String> placesArrayAdapter;
    protected String[] stringsSports;
    /**
     * Maps each sport-name string resource id to its localized text. The inverse view turns the
     * spinner's selected text back into the id. Because it is a BiMap, two sports with the same
     * localized name would make put throw.
     */
    protected BiMap<Integer, String> msportsStrings;
    /**
     * Ensures the place analytics event is sent at most once per activity. It is set either by
     * leaving a filled place field or by a map pick.
     */
    protected boolean mPlaceSetted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init looks up views, so the layout must be inflated by setView first.
        setView();
        init();
    }

    protected void setView() {
        setContentView(R.layout.activity_create_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void init() {
        trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_start);
        mContext = getKameApplication();
        mSports = (Spinner) findViewById(R.id.sports);
        placesArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        mName = (EditText) findViewById(R.id.name);
        mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Tracked each time the name field loses focus while it is non-empty, so this
                    // event can repeat, unlike the place event.
                    if (!((EditText) v).getText().toString().isEmpty()) {
                        trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_name);
                    }
                }
            }
        });
        // Tapping the place field hides the soft keyboard.
        View.OnClickListener hideKeyboardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        };

        mSelectDate = (TextView) findViewById(R.id.select_date);
        mSelectDate.setSelected(false);

        mPlace = (AutoCompleteTextView) findViewById(R.id.place);
        mPlace.setOnClickListener(hideKeyboardClickListener);
        mPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!((EditText) v).getText().toString().isEmpty() && !mPlaceSetted) {
                        mPlaceSetted = true;
                        trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_place);
                    }
                }
            }
        });

        msportsStrings = HashBiMap.create();
        int[] sportNamesArray = Sport.getSportNamesArray();
        // Each int resource id is boxed to an Integer key, and its localized string is stored as
        // the value.
        for (Integer sportID : sportNamesArray) {
            msportsStrings.put(sportID, getString(sportID));
        }

        // The names are sorted alphabetically, so spinner positions do not follow id order. That
        // is why getSportOfSelectedOption looks sports up by text instead of by position.
        stringsSports = msportsStrings.values().toArray(new String[msportsStrings.values().size()]);
        Arrays.sort(stringsSports);
        SportsAdapter spinnerArrayAdapter = new SportsAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                stringsSports);

        mSports.setAdapter(spinnerArrayAdapter);

        mSwitch = (Switch) findViewById(R.id.limit_participants_switch);

        buildAttendesList();

        mPlace.setAdapter(placesArrayAdapter);

        mWhenBox = findViewById(R.id.when_boxed);
        mWhereBox = findViewById(R.id.where_boxed);
        mPlusButton = (Button) findViewById(R.id.plus_button);
        mMinusButton = (Button) findViewById(R.id.minus_button);
        mLimitNumberParticipantsLayout = (RelativeLayout) findViewById(R.id.limit_participants_number_layout);
        // INVISIBLE rather than GONE keeps the row's space reserved, so toggling the switch does
        // not shift the layout.
        mLimitNumberParticipantsLayout.setVisibility(View.INVISIBLE);
        mLimitNumberParticipantsTextView = (TextView) findViewById(R.id.limit_participants_number_textview);
        mLimitNumberParticipantsTextView.setText(String.valueOf(mNumberParticipants));

        mSwitch.setOnCheckedChangeListener(this);

        // Live validators for the three required fields. The date and place validators are also
        // given their surrounding boxes to highlight.
        EditTextValidation editTextValidationName = new EditTextValidation(mName, false);
        mName.addTextChangedListener(editTextValidationName);
        EditTextValidation editTextValidationSelectDate = new EditTextValidation(mSelectDate, false, mWhenBox);
        mSelectDate.addTextChangedListener(editTextValidationSelectDate);
        EditTextValidation editTextValidationPlace = new EditTextValidation(mPlace, false, mWhereBox);
        mPlace.addTextChangedListener(editTextValidationPlace);

        mMapsButton = (ImageButton) findViewById(R.id.map_button);
    }

    public void onClickButton(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.add_attendees:
                // Validation runs before the permission request, so invalid fields are marked and
                // nothing opens until the form is complete. Once permission is settled, the
                // callback opens the source chooser.
                if (isValidForm()) {
                    requestPermissionDialog(Manifest.permission.READ_CONTACTS,
                            R.drawable.perm_contacts, new BaseActivity.RequestPermissionDialogCallback() {
                                @Override
                                public void callback() {
                                    showAttendeesOptionsLauncher();
                                }
                            });
                }
                break;
            case R.id.select_date:
                onSelectDateClick();
                break;
            case R.id.map_button:
                Intent intent = new Intent(mContext, MapActivity_Generated.class);
                // A previous pick is passed along so the map can start there. Zero in either
                // coordinate counts as no pick, matching the test in selectedMap.
                if (latitudeLongitude != null && latitudeLongitude.latitude != 0 && latitudeLongitude.longitude != 0) {
                    intent.putExtra("lat", latitudeLongitude.latitude);
                    intent.putExtra("lng", latitudeLongitude.longitude);
                }
                startActivityForResult(intent, REQUEST_CODE_PICK_MAP);
                break;
        }
    }

    /**
     * Opens a date picker and then a time picker. The date field is disabled until a time is set
     * or a picker is cancelled, so repeated taps don't stack pickers.
     */
    private void onSelectDateClick() {
        mSelectDate.setEnabled(false);
        final DialogInterface.OnCancelListener enableDate = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectDate.setEnabled(true);
            }
        };
        final DatePickerFragment fragmentDate = new DatePickerFragment();
        Bundle bundleDate = new Bundle();
        // Passes the current time as the picker's minimum date.
        bundleDate.putLong("com.vellator.extras.MIN_DATE", new Date().getTime());
        fragmentDate.setArguments(bundleDate);
        fragmentDate.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                Log.d("DATE", String.format("%d/%d/%d", dayOfMonth, monthOfYear, year));
                TimePickerFragment fragmentTime = new TimePickerFragment();
                // The time picker opens only from the date callback, so a time is always chosen
                // after a date. Cancelling either picker re-enables the date field through
                // enableDate.
                fragmentTime.show(getSupportFragmentManager(), "timePicker");
                fragmentTime.setCancelListener(enableDate);
                fragmentTime.setListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d("TIME", String.format("%d:%d", hourOfDay, minute));
                        Calendar cal = Calendar.getInstance();
                        // monthOfYear is zero-based in both DatePicker and Calendar, so it passes
                        // straight through. Seconds and milliseconds are not cleared and keep the
                        // values of the moment the time was set.
                        cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        final Date date = cal.getTime();
                        Log.d("DATE", date.toString());
                        mSelectDate.setText(sdfDate.format(date));
                        // The Date object, not the formatted text, is what isValidForm checks and
                        // what getEventFromForm sends.
                        mSelectedDate = date;
                        mSelectDate.setEnabled(true);
                        trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_date);
                    }
                });
            }
        });
        fragmentDate.setCancelListener(enableDate);
        fragmentDate.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Builds an Event from the current field values without validating them. Coordinates and
     * address are copied only when a map pick supplied both. The invited limit is the counter when
     * the switch is on and 0 when it is off.
     */
    protected Event getEventFromForm() {
        Event event = new Event();
        int sport_id = getSportOfSelectedOption();
        event.setSport_id(sport_id);
        event.setSport_name(mSports.getSelectedItem().toString());

        event.setName(mName.getText().toString());
        event.setEvent_time(mSelectedDate);
        event.setPlace(mPlace.getText().toString());
        if (address != null && latitudeLongitude != null) {
            event.setPlace_address(address);
            event.setLat(latitudeLongitude.latitude);
            event.setLng(latitudeLongitude.longitude);
        }
        event.setInvited_limited(mSwitch.isChecked() ? mNumberParticipants : 0);
        return event;
    }

    protected int getSportOfSelectedOption() {
        // Reverses the text-to-id mapping. For example, the selected localized name gives back its
        // string resource id, and Sport.getSportIdForName then converts that id to the sport id.
        Integer idResource = msportsStrings.inverse().get(mSports.getSelectedItem().toString());
        return Sport.getSportIdForName(idResource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_GROUP:
                pickedGroup(resultCode, data);
                break;
            case REQUEST_CODE_PICK_MAP:
                if (resultCode == Activity.RESULT_OK) {
                    selectedMap(data);
                }
                break;
            case REQUEST_EVENT_CREATED:
                if (resultCode == Activity.RESULT_OK) {
                    // The created event comes back from the invitee screen. Its number of
                    // invitations is attached to the finish analytics event.
                    final Event event = data.getParcelableExtra("com.vellator.extras.EVENT");
                    trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_finish,
                            String.valueOf(event.getInvitationsObjects().size()));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.select_action);
                    // Index 0 starts the WhatsApp share, and index 1 closes the screen.
                    CharSequence[] items = {getString(R.string.whatsapp_share), getString(R.string.cancel)};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                            switch (buttonIndex) {
                                case 0:
                                    trackEvent(R.string.analytics_whatsapp, R.string.analytics_whatsapp_creation);
                                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                                    // The share text combines the event name, its date as
                                    // day/month/year, and the app download link resource.
                                    String text = CreateEventActivity.this.getResources().getString(
                                            R.string.whatsapp_share_event_text,
                                            event.getName(),
                                            fmt.format(event.getEvent_time()),
                                            CreateEventActivity.this.getResources().getString(R.string.app_download_url)
                                    );
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                    sendIntent.setType("text/plain");

                                    // Restricting the intent to the WhatsApp package skips the
                                    // system chooser. Its return arrives under WHATSAPP_SHARE.
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivityForResult(sendIntent, WHATSAPP_SHARE);

                                    break;
                                case 1:
                                    finish();
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setOwnerActivity(this);
                    alert.show();
                }
                break;
            case WHATSAPP_SHARE:
                // The screen finishes after the share, whatever result code it returns.
                finish();
                break;
        }
    }

    protected void selectedMap(Intent data) {
        // Missing extras default to 0, so a result without coordinates fails the non-zero test
        // below and is ignored.
        double latitude = data.getDoubleExtra("lat", 0);
        double longitude = data.getDoubleExtra("lng", 0);
        String address = data.getStringExtra("address");
        if (latitude != 0 && longitude != 0) {
            latitudeLongitude = new LatLng(latitude, longitude);
            this.address = address;
            // The returned address fills the place field only when it is empty, so a place name
            // the user typed is kept.
            if (mPlace.getText() == null || mPlace.getText().toString().isEmpty()) {
                mPlace.setText(address);
            }
            if (!mPlaceSetted) {
                mPlaceSetted = true;
                trackEvent(R.string.analytics_event_create, R.string.analytics_event_create_place);

            }
            Log.d("LAT,LNG", latitudeLongitude.toString());
        }
    }

    protected void pickedGroup(final int resultCode, final Intent data) {
        // The result code, not the request code, is compared here, so only a group picker
        // answering with this value continues.
        if (resultCode == CreateEventActivity.REQUEST_CODE_PICK_GROUP) {
            final Group group = data.getParcelableExtra("com.vellator.extras.GROUP");
            Log.d("GROUP RECEIVED", group.getName());
            Event event = getEventFromForm();
            // The group's invitees are preloaded into the event before the invitee screen opens.
            event.setInvited_people(group.getInvited_people());
            Intent inviteIntent = new Intent(this, CreateEventSelectInvitedPeople.class);
            inviteIntent.putExtra("com.vellator.extras.EVENT", event);
            startActivityForResult(inviteIntent, CreateEventActivity.REQUEST_EVENT_CREATED);
        }
    }


    /**
     * Each check runs even after an earlier one fails, so every invalid field is marked in one
     * pass. Name and place are checked by their text, while the date is checked by mSelectedDate.
     */
    protected boolean isValidForm() {
        boolean isValid = true;
        if (Strings.isNullOrEmpty(mName.getText().toString())) {
            EditTextValidation.setInvalidField(mName);
            isValid = false;
        }
        if (mSelectedDate == null) {
            EditTextValidation.setInvalidField(mWhenBox);
            isValid = false;
        }
        if (Strings.isNullOrEmpty(mPlace.getText().toString())) {
            EditTextValidation.setInvalidField(mWhereBox);
            isValid = false;
        }
        return isValid;
    }

    public void showAttendeesOptionsLauncher() {
        // The item order sets the button indexes handled below: 0 for contacts and 1 for groups.
        CharSequence[] items = {getResources().getString(R.string.contactos), getResources().getString(R.string.groups)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_contact_source)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                        if (buttonIndex == 0) {
                            Intent intent = getSelectContactIntent();
                            // The form is validated again just before the Event is built for the
                            // contacts path.
                            if (isValidForm()) {
                                Event event = getEventFromForm();
                                intent.putExtra("com.vellator.extras.EVENT", event);
                                startActivityForResult(intent, REQUEST_EVENT_CREATED);
                            }
                        } else if (buttonIndex == 1) {
                            Intent intent = new Intent(CreateEventActivity.this, GroupSelectorActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_PICK_GROUP);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Subclasses can override this hook to send the contacts path to a different screen.
     */
    protected Intent getSelectContactIntent() {
        Intent intent = new Intent(mContext, CreateEventSelectInvitedPeople.class);
        return intent;
    }

    /**
     * Plus has no upper bound, while minus stops at 1. For example, minus at 2 gives 1, and minus
     * at 1 stays at 1. The label is refreshed in every case.
     */
    public void onButtonPlusMinusClick(View v) {
        if (v == mPlusButton) {
            mNumberParticipants++;
        } else if (v == mMinusButton) {
            if (mNumberParticipants > 1) {
                mNumberParticipants--;
            }
        }
        mLimitNumberParticipantsTextView.setText(String.valueOf(mNumberParticipants));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch off hides the counter and keeps its value, but getEventFromForm then
        // sends 0. Turning it on resets the counter to 1.
        mLimitNumberParticipantsLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        if (isChecked) {
            mNumberParticipants = 1;
            mLimitNumberParticipantsTextView.setText(String.valueOf(mNumberParticipants));
        }
    }

    @Override
    protected int getLabelResource() {
        return R.string.analytics_screen_event_create;
    }

    @Override
    public void permissionAllowed() {
    }

    /**
     * The prompt text here is a literal string, not a string resource.
     */
    @Override
    public void permissionDenied() {
        Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

    }

    /**
     * Spinner adapter that draws both the closed spinner and its dropdown rows with the
     * spinner_sports layout. Every call inflates a fresh row and ignores the recycled view.
     */
    class SportsAdapter extends ArrayAdapter<String> {

        private String[] sports;

        public SportsAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
            sports = objects;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View contentView, ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(R.layout.spinner_sports, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.sport_text);
            main_text.setText(sports[position]);
            return mySpinner;
        }
    }


}
