/*
 * Serves as the app's entry screen. It records the first launch and forwards notification taps to
 * the event detail screen. A user with a saved auth token and phone goes straight to the main
 * screen; anyone else gets a phone sign-up form. The dial code is preset from the SIM country
 * using the CountryCodes array, which also fills a sorted country picker that updates
 * countryCodeInt. On Register, the number is checked with libphonenumber and posted to the server,
 * and the reply's code, token, phone and id go to the phone confirmation screen. onCreate sets
 * countryCodeInt and the view fields, and the click and network callbacks later read them.
 */
package com.vellator.kameapp.activity.landing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.activity.register.RegisterWithPhoneActivity;
import com.vellator.kameapp.model.User;
import com.vellator.kameapp.net.param.CreateUserParam;
import com.vellator.kameapp.net.param.UserParam;
import com.vellator.kameapp.net.param.UserUpdateLanguageParams;
import com.vellator.kameapp.net.responses.CreateUserResponse;
import com.vellator.kameapp.util.EditTextValidation;
import com.vellator.kameapp.util.Preferences;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Landing activity
 */
public class LandingActivity extends BaseActivity implements PermissionRequestResponse {
    private TextView mCountryCode;
    private EditText mYourPhoneNumber;
    private CheckBox mCheckbox;
    private Button mCountry;
    private Button mRegister;
    private LinearLayout mPhoneLayout;

    /**
     * Dial code used for validation and the create-user request; it is -1 when the SIM country
     * matches no CountryCodes entry, and the country picker overwrites it.
     */
    private int countryCodeInt;

    private PhoneNumberUtil phoneNumberUtil;

    /**
     * Maps numeric dial code to localized country name; the inverse view turns a picked name back
     * into its code.
     */
    private BiMap<Integer, String> mCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the notification and saved-session checks, so it is attempted on every
        // launch whatever screen follows.
        updateUserLanguageIfNeeded();

        Fabric.with(this, new Crashlytics());
        AppEventsLogger.activateApp(getApplication());
        // The flag defaults to true when it was never stored, so the acquisition event fires once
        // and is then switched off.
        if (Preferences.getBoolean(Preferences.KEY_IS_FIRST_LAUNCH, true)){
            trackEvent(R.string.analytics_acquisition, R.string.analytics_first_launch);
            Preferences.putBoolean(Preferences.KEY_IS_FIRST_LAUNCH, false);
        }

        // A launch from a notification carries a category extra; the category and event extras are
        // copied to the detail screen and this activity ends before any layout is set.
        if (getIntent() != null && getIntent().getStringExtra("com.vellator.extras.NOTIFICATION_CATEGORY") != null) {
            Intent receivedIntent = getIntent();
            Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
            intent.putExtra("com.vellator.extras.NOTIFICATION_CATEGORY", receivedIntent.getStringExtra("com.vellator.extras.NOTIFICATION_CATEGORY"));
            intent.putExtra("com.vellator.extras.EVENT", receivedIntent.getStringExtra("com.vellator.extras.EVENT"));
            startActivity(intent);
            finish();
            // Returning here matters: the rest of onCreate would otherwise inflate the sign-up
            // form on a finishing activity.
            return;
        }
        mCountries = getCountries();
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean hasSavedAuthToken = !Strings.isNullOrEmpty(Preferences.getString(Preferences.KEY_AUTH_TOKEN));
        boolean hasSavedPhone = !Strings.isNullOrEmpty(Preferences.getString(Preferences.KEY_PHONE));
        // Both values must be present; a token without a phone, or the reverse, still shows the
        // sign-up form.
        if (hasSavedAuthToken && hasSavedPhone) {
            startActivity(new Intent(getKameApplication(), MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_landing);
            // The dialog is shown before the form is wired, and it sits over the form until its
            // Next button dismisses it.
            showTrustMeDialog();
            mCheckbox = (CheckBox) findViewById(R.id.privacy_checkbox);
            mYourPhoneNumber = (EditText) findViewById(R.id.your_phone_number);
            mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);

            mCountryCode = (TextView) findViewById(R.id.country_code);
            try{
                // getCountryCode returns "" when the SIM country is not listed, and parsing ""
                // throws, which sends control to the -1 branch.
                countryCodeInt = Integer.parseInt(getCountryCode());
                mCountryCode.setText("+" + String.valueOf(countryCodeInt));
            } catch (NumberFormatException e) {
                countryCodeInt = -1;
            }
            mRegister = (Button) findViewById(R.id.register);
            mCountry = (Button) findViewById(R.id.your_country);
            if (countryCodeInt != -1) {
                // The code is looked up again here; with an entry such as "44,GB" this yields the
                // key 44 and shows the name built from GB.
                String countryName = mCountries.get(Integer.parseInt(getCountryCode()));
                mCountry .setText(countryName);
            } else {
                mCountry.setText("");
            }
            mCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LandingActivity.this).setTitle("");
                    // Names are copied and sorted alphabetically, so list positions no longer
                    // follow the map's order; the click handler therefore maps the chosen name
                    // back through the inverse map.
                    final String[] countries = mCountries.values().toArray(new String[mCountries.size()]);
                    Arrays.sort(countries);
                    alertDialogBuilder.setItems(countries, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mCountry.setText(countries[i]);
                            Integer countryCodeInt = mCountries.inverse().get(countries[i]);
                            mCountryCode.setText("+" + countryCodeInt);
                            // The local variable shadows the field, so the field is set through
                            // the outer instance explicitly.
                            LandingActivity.this.countryCodeInt = countryCodeInt;
                        }
                    });

                    final AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            });

            final InputMethodManager imm = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            // Forces the keyboard open when the form first appears; the focus listener then hides
            // it on focus loss and forces it again on focus gain.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mYourPhoneNumber.setFocusableInTouchMode(true);
            mYourPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        imm.hideSoftInputFromWindow(mYourPhoneNumber.getWindowToken(), 0);
                    } else {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager. HIDE_IMPLICIT_ONLY);
                    }
                }
            });
            mYourPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears the red invalid marking left by a previous failed
                    // validation, returning the field to its grey style.
                    EditTextValidation.setNormalStatusFieldGrey(mPhoneLayout);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Sends the device language and time zone to the server when the saved language differs from
     * the device language, and stores the device language once that succeeds.
     */
    private void updateUserLanguageIfNeeded() {
        String userLanguage = Preferences.getString(Preferences.KEY_LANGUAGE);
        String userId = Preferences.getString(Preferences.KEY_ID);
        // Nothing is sent unless a language and user id are already stored, i.e. the user has
        // registered before.
        if (userLanguage != null && userId != null &&
                !userLanguage.equals(Locale.getDefault().getLanguage())) {
            UserUpdateLanguageParams params = new UserUpdateLanguageParams();
            params.language = Locale.getDefault().getLanguage();
            params._id = userId;
            params.timezone = TimeZone.getDefault().getID();
            getKameService().updateUserLanguage(params, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // The stored language is updated only after the server accepts the change; on
                    // failure it stays unchanged, so the next launch tries again.
                    Preferences.putString(Preferences.KEY_LANGUAGE, Locale.getDefault().getLanguage());
                    Log.d("USERLANG", user.toString());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private String getCleanedPhoneNumber() {
        String s = null;
        TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        String countryCode = getCountryCode();
        if (countryCode != null && phoneNumber != null) {
            String []splittedPhone = phoneNumber.split(countryCode);
            if (splittedPhone.length != 0) {
                s = splittedPhone.length == 1 ?  splittedPhone[0] : splittedPhone[1];
            }
        }
        return s;
    }


    private BiMap<Integer, String>  getCountries() {
        BiMap<Integer, String> countries = HashBiMap.create();
        String[]  recourseList = getResources().getStringArray(R.array.CountryCodes);
        // Each entry is "dialCode,ISO region": the first part is parsed as the integer key, and
        // the second becomes a display name through getCountryName.
        for (String s : recourseList) {
            String[] countrySplit = s.split(",");
            countries.put(Integer.parseInt(countrySplit[0]), getCountryName(countrySplit[1]));
        }
        return countries;
    }


    /**
     * Handles the register and privacy views; other ids fall through to the empty default branch.
     */
    public void onClick(View view) {

        int viewId = view.getId();
        mRegister = (Button)findViewById(viewId);
        switch (viewId) {
            case R.id.register:
                // Registration goes ahead only after the terms checkbox is ticked; otherwise a
                // toast asks the user to accept the terms.
                if(mCheckbox.isChecked()){
                    validateAndRegister();
                    trackEvent(R.string.analytics_acquisition, R.string.analytics_register_clicked);
                } else {
                    Toast.makeText(getBaseContext(), R.string.accept_term_conditions_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.privacy_button:
                String url = "http://landing.example/pdf/pol%C3%ADtica%20privacidad-aviso%20legal.pdf";
                // Opens the privacy document in whatever app handles a VIEW intent for that web
                // address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void validateAndRegister() {
        String phone = mYourPhoneNumber.getText().toString();
        boolean nullOrEmptyPhoneNumber = Strings.isNullOrEmpty(phone);

        // An empty field is marked invalid without any request being sent.
        if (nullOrEmptyPhoneNumber) {
            setInvalidNumber();
        } else {
            if (!phone.equals("1234")) {
                Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
                try {
                    phoneNumber.setCountryCode(countryCodeInt);
                    Log.d("Phone", phoneNumber.toString());
                    try {
                        // The text must parse as a plain long, so spaces, dashes or a leading +
                        // fail here; a leading zero is dropped, so "0612345678" becomes 612345678.
                        phoneNumber.setNationalNumber(Long.parseLong(phone));
                    } catch (NumberFormatException e) {
                        setInvalidNumber();
                        return;
                    }
                    PhoneNumberUtil.PhoneNumberType type = phoneNumberUtil.getNumberType(phoneNumber);
                    // Only numbers that libphonenumber classes as mobile, or as possibly mobile,
                    // are accepted; landlines and unknown types are marked invalid.
                    if (type != PhoneNumberUtil.PhoneNumberType.MOBILE
                            && type != PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                        setInvalidNumber();
                        return;
                    }
                } catch (NumberFormatException e) {
                    setInvalidNumber();
                    return;
                }
            }
            CreateUserParam param = creatUserParam(phone);
            setSupportProgressBarIndeterminateVisibility(true);
            // The device language is saved before the request, so a later
            // updateUserLanguageIfNeeded compares against it.
            Preferences.putString(Preferences.KEY_LANGUAGE, Locale.getDefault().getLanguage());
            // The button stays unclickable while the request is in flight, which blocks duplicate
            // submissions; both callbacks turn it back on.
            mRegister.setClickable(false);
            trackEvent(R.string.analytics_acquisition, R.string.analytics_valid_phone);

            getKameService().postTokens(param, new Callback<CreateUserResponse>() {

                private void reenableFieldAndSetVisibility() {
                    setSupportProgressBarIndeterminateVisibility(false);
                    mRegister.setClickable(true);
                }

                @Override
                public void success(CreateUserResponse createUserResponse, Response response) {
                    reenableFieldAndSetVisibility();
                    trackEvent(R.string.analytics_acquisition, R.string.analytics_server_success);
                    // The server reply supplies everything the confirmation screen needs, so
                    // nothing is read from the form afterwards.
                    openValidationActivity(createUserResponse);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    reenableFieldAndSetVisibility();
                    // Only a generic error toast is shown; the form keeps its input so the user
                    // can retry.
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    private void openValidationActivity(CreateUserResponse createUserResponse) {
        // Passes the confirmation code, token, phone and id as extras, then finishes so Back does
        // not return to the sign-up form.
        Intent intent = new Intent(getApplicationContext(), RegisterWithPhoneActivity.class);
        intent.putExtra("com.vellator.extras.CONFIRMATION_CODE", createUserResponse.confirmation_code);
        intent.putExtra("com.vellator.extras.KEY_AUTH_TOKEN", createUserResponse.token);
        intent.putExtra("com.vellator.extras.KEY_PHONE", createUserResponse.phone);
        intent.putExtra("com.vellator.extras.KEY_ID", createUserResponse.id);
        startActivity(intent);
        finish();
    }

    private CreateUserParam creatUserParam(String phone) {
        CreateUserParam param = new CreateUserParam();
        // The dial code is sent twice, both times with a leading plus; for countryCodeInt 34 both
        // fields become "+34".
        param.country = "+" + String.valueOf(countryCodeInt);
        param.register_with_phone_number = true;
        param.user = new UserParam();
        param.user.phone = phone;
        param.user.phone_country_code = "+" + String.valueOf(countryCodeInt);
        param.user.language = Locale.getDefault().getLanguage();
        return param;
    }

    private void setInvalidNumber() {
        EditTextValidation.setInvalidField(mPhoneLayout);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getCountryName(String countryIso){
        // A locale with an empty language and only a region lets getDisplayCountry give the
        // country name in the device's current language.
        Locale loc = new Locale("", countryIso);
        return loc.getDisplayCountry().trim();
    }


    public String getCountryCode() {
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country is uppercased to match the array's region codes; entries are
        // compared after trimming, and the first match wins.
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        // Returns "" when no entry matches, which callers treat as an unknown country.
        return CountryZipCode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void permissionAllowed() {
        // The address book is built only once the requested permission has been granted.
        KameApplication.getApplication().buildSharedAddressBook();
    }

    @Override
    public void permissionDenied() {

    }

    @Override
    protected int getLabelResource() {
        // Returns the analytics screen string for this activity.
        return R.string.analytics_screen_phone;
    }

    protected void showTrustMeDialog(){
        ViewGroup layout = (ViewGroup)this.getLayoutInflater().inflate(R.layout.dialog_trustme, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setCancelable(false)
                .setView(layout);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button next = (Button)layout.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
