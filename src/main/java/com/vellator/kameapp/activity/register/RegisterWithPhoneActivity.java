package com.vellator.kameapp.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.util.EditTextValidation;
import com.vellator.kameapp.util.Preferences;

/**
 * Second step of the sign up: the user types the code the server sent for the phone. Only the
 * right code saves the session that LandingActivity received and opens the main screen.
 */
public class RegisterWithPhoneActivity extends BaseActivity {

    private EditText mConfirmationCode;
    private String mCode;
    private String mAuthToken;
    private String mPhone;
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_with_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        mCode = intent.getStringExtra("com.vellator.extras.CONFIRMATION_CODE");
        mAuthToken = intent.getStringExtra("com.vellator.extras.KEY_AUTH_TOKEN");
        mPhone = intent.getStringExtra("com.vellator.extras.KEY_PHONE");
        mId = intent.getStringExtra("com.vellator.extras.KEY_ID");

        mConfirmationCode = (EditText) findViewById(R.id.confirmation_code);
        mConfirmationCode.addTextChangedListener(new EditTextValidation(mConfirmationCode, false));
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * An empty or wrong code only marks the field. The right one stores the token, phone and id
     * (fetchUser needs the phone saved first) and replaces this screen with MainActivity.
     */
    private void confirm() {
        String code = mConfirmationCode.getText().toString();
        if (!code.equals(mCode)) {
            EditTextValidation.setInvalidField(mConfirmationCode);
            return;
        }
        Preferences.putString(Preferences.KEY_AUTH_TOKEN, mAuthToken);
        Preferences.putString(Preferences.KEY_PHONE, mPhone);
        Preferences.putString(Preferences.KEY_ID, mId);
        getKameApplication().fetchUser();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
