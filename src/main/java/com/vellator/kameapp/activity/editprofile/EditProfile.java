/*
 * Lets the stored user edit their name, email, birth date, city, sex and picture. onCreate loads
 * the user from the DAO, fills the form and wires the click handlers. The date and sex dialogs and
 * the image picker record choices in selectedBirthDate, selectedSex and selectedImageUri. On OK,
 * name and email are checked and the form is sent with updateUserInfo. On success the stored user
 * is replaced and, if a picture was picked, it is scaled into a JPEG file and uploaded before the
 * screen closes.
 */
package com.vellator.kameapp.activity.editprofile;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Strings;
import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.Fragments.DatePickerFragment;
import com.vellator.kameapp.Fragments.SexDialogFragment;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.net.param.UserProfileRequest;
import com.vellator.kameapp.util.CircleTransform;
import com.vellator.kameapp.util.EditTextValidation;
import com.vellator.kameapp.util.FileUtils;
import com.vellator.kameapp.util.Preferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditProfile extends BaseActivity implements View.OnClickListener, PermissionRequestResponse {
    /**
     * Shared by every instance; it formats dates as day, full month name and year in the default
     * locale, e.g. 1 February 1980 in English.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * The mX view fields are filled by ButterKnife.inject in onCreate and are null before that
     * call.
     */
    @InjectView(R.id.profileImage)
    ImageView mProfileImage;
    @InjectView(R.id.load_image_button)
    Button mLoadImageButton;
    @InjectView(R.id.username)
    TextView mUsername;
    @InjectView(R.id.email)
    TextView mEmail;
    @InjectView(R.id.select_date)
    TextView mSelectDate;
    @InjectView(R.id.place)
    TextView mPlace;
    @InjectView(R.id.men_or_women)
    TextView mSex;
    @InjectView(R.id.okButton)
    Button mOkButton;

    /**
     * Loaded once in onCreate; later read for the email comparison after an update and for the sex
     * label.
     */
    UserProfile mUserProfile = null;
    /**
     * Set only by the date picker; while null, okButtonAction leaves the birth date out of the
     * request.
     */
    Date selectedBirthDate = null;
    /**
     * -1 means no choice and keeps sex out of the request; otherwise it holds the stored value or
     * the 0 or 1 set by the sex dialog.
     */
    int selectedSex = -1;
    /**
     * Non-null after a picture is picked, which makes a successful profile update go on to
     * uploadImage instead of closing.
     */
    Uri selectedImageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come after setContentView so the annotated views exist in the layout.
        ButterKnife.inject(this);

        mUserProfile = KameApplication.getApplication().getmUserDao().getUser();
        // With no stored user there is nothing to edit, so the activity finishes and no handlers
        // or field values are set up.
        if (mUserProfile == null) {
            finish();
        } else {
            // Shows the user's current server picture cut to a circle, with a placeholder until it
            // loads.
            Picasso.with(this).load(KameServer.getImageURLForUserId(mUserProfile.get_id()))
                    .placeholder(R.drawable.ico_perfil)
                    .transform(new CircleTransform())
                    .fit()
                    .into(mProfileImage);
            mLoadImageButton.setOnClickListener(this);

            mSelectDate.setOnClickListener(this);
            mSex.setOnClickListener(this);
            mOkButton.setOnClickListener(this);
            // The placeholder name and email values are left out of the form, so the user sees an
            // empty field; the comparison ignores case.
            if (!Strings.isNullOrEmpty(mUserProfile.getName())
                    && !mUserProfile.getName().equalsIgnoreCase("Sin Nombre")) {
                mUsername.setText(mUserProfile.getName());
            }
            if (!Strings.isNullOrEmpty(mUserProfile.getEmail())
                    && !mUserProfile.getEmail().equalsIgnoreCase("no@email.com")) {
                mEmail.setText(mUserProfile.getEmail());
            }
            if (mUserProfile.getDate_birth() != null) {
                mSelectDate.setText(sdf.format(mUserProfile.getDate_birth()));
            }
            if (!Strings.isNullOrEmpty(mUserProfile.getCity())) {
                mPlace.setText(mUserProfile.getCity());
            }
            if (!Strings.isNullOrEmpty(mUserProfile.getSex())) {
                mSex.setText(mUserProfile.getSexString(getApplicationContext()));
                // The stored sex is a numeric string, e.g. "1" gives 1; a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                selectedSex = Integer.valueOf(mUserProfile.getSex());
            }

            // Validación de campos
            EditTextValidation editTextValidationName = new EditTextValidation(mUsername, false);
            // These check the fields as the user types; okButtonAction still checks both itself
            // before sending.
            mUsername.addTextChangedListener(editTextValidationName);
            EditTextValidation editTextValidationEmail = new EditTextValidation(mEmail, false);
            mEmail.addTextChangedListener(editTextValidationEmail);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything; any other item goes to the base
        // class.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not listed here are ignored.
        switch (id) {
            case R.id.okButton:
                okButtonAction();
                break;
            case R.id.load_image_button:
                showLoadImageButtonDialog();
                break;
            case R.id.select_date:
                showSelectDateDialog();
                break;
            case R.id.men_or_women:
                showSexDialog();
                break;
        }
    }

    /**
     * Name is checked before email, so when both are invalid only the name field is marked. The
     * email is trimmed but the name is not; the city is always sent, possibly empty.
     */
    private void okButtonAction() {
        if (!formValidatesName()) {
            EditTextValidation.setInvalidField(mUsername);
            return;
        }
        if (!formValidatesEmail()) {
            EditTextValidation.setInvalidField(mEmail);
            return;
        }
        final UserProfileRequest userProfileRequest = new UserProfileRequest();
        userProfileRequest.setName(mUsername.getText().toString());
        userProfileRequest.setEmail(mEmail.getText().toString().trim());
        if (selectedBirthDate != null) {
            userProfileRequest.setDate_birth(selectedBirthDate);
        }
        userProfileRequest.setCity(mPlace.getText().toString());
        if (selectedSex != -1) {
            userProfileRequest.setSex(selectedSex);
        }

        // The callback runs once the request completes and reads userProfileRequest and the
        // selections as they are then.
        getKameService().updateUserInfo(userProfileRequest, new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                getKameApplication().getmUserDao().update(userProfile);
                if (!userProfileRequest.getEmail().equals(mUserProfile.getEmail())) {
                    Toast.makeText(getBaseContext(), R.string.send_email_to_validate, Toast.LENGTH_LONG).show();
                }
                // Tells bus subscribers the name may have changed.
                bus.post(new UpdateName());
                // Without a picture the screen closes here; otherwise it stays open until
                // uploadImage succeeds.
                if (selectedImageUri != null) {
                    uploadImage();
                } else {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // No HTTP response gives a generic message. Status 412 means the email is taken;
                // any other status is shown with its code, e.g. 500 gives "Error al subir (500)",
                // and logged with the reason.
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 412) {
                        Toast.makeText(getApplicationContext(), R.string.email_already_registered, Toast.LENGTH_LONG).show();
                    } else {
                        String text = String.format("Error al subir (%1$d)", error.getResponse().getStatus());
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        Crashlytics.logException(new Exception(text.concat(error.getResponse().getReason())));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error al subir", Toast.LENGTH_SHORT).show();
                    Crashlytics.logException(new Exception("Error al subir".concat(error.toString())));
                    Log.d("ERROR", "Error al subir".concat(error.toString()));
                }
            }
        });
    }

    /**
     * If the scaled file cannot be made (no image, or it can't be read or written), a toast says so,
     * nothing is uploaded and the screen stays open. An upload failure only shows a toast, so the
     * user can retry with OK.
     */
    private void uploadImage() {
        // The resolved path is only logged; the upload reads the picture through downloadFile, not
        // this path.
        String uriDownload = FileUtils.getPath(getApplicationContext(), selectedImageUri);
        if (uriDownload != null) {
            Log.d("FILE", uriDownload);
        }
        File file = null;
        try {
            // On IOException file stays null, so the upload below is skipped.
            file = downloadFile(selectedImageUri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error al subir la imagen", Toast.LENGTH_SHORT).show();
        }
        if (file != null) {
            // Sent as image/jpeg to match the JPEG that downloadFile writes.
            getKameService().uploadPhoto(new TypedFile("image/jpeg", file), new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    Log.d("UPLOAD", "UPLOAD IMAGE");
                    // Clearing the cache and skipping the memory cache makes Picasso fetch the new
                    // picture instead of reusing the old one at the same URL.
                    PicassoTools.clearCache(Picasso.with(getApplicationContext()));
                    Picasso
                            .with(getApplicationContext())
                            .load(KameServer.getImageURLForUserId(Preferences.getUserId()))
                            .skipMemoryCache()
                            .resize(300, 300)
                            .centerInside()
                            .into(mProfileImage);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("UPLOAD", error.toString());
                    Toast.makeText(getApplicationContext(), "Error al subir la imagen", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Decodes the picked image, scales it to fit 300 by 300 keeping its shape, and writes it as
     * JPEG to a new file in the cache directory, which it returns. Throws IOException when the
     * stream can't be opened, read or written, or when it doesn't decode as an image.
     */
    private File downloadFile(Uri uri) throws IOException {
        uri.toString();
        final float mMaxWidth = 300;
        final float mMaxHeight = 300;
        // A random UUID name gives each call its own file.
        File f = new File(getApplicationContext().getCacheDir(), UUID.randomUUID().toString().concat(".jpeg"));
        Log.d("DOWLOAD FILE", String.valueOf(f.createNewFile()));

        //Convert bitmap to byte array
        InputStream inputStream = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        // decodeStream returns null for data it can't decode; throwing here sends that case to
        // uploadImage's catch.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / (float) height;

        float wf = width;
        float hf = height;

        // Escalar para que quepa en mMaxWidth x mMaxHeight manteniendo la proporción
        if (mMaxWidth / mMaxHeight > ratio) {
            wf = mMaxHeight * ratio;
            hf = mMaxHeight;
        } else {
            hf = mMaxWidth / ratio;
            wf = mMaxWidth;
        }

        // The casts truncate, e.g. a 700x300 picture gives 300 by 128 rather than 128.57; false
        // turns off filtering.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) wf, (int) hf, false);

        // 100 is the highest JPEG quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(f);
        // The finally block closes the stream even when the write fails.
        try {
            fos.write(bitmapdata);
        } finally {
            fos.close();
        }
        return f;
    }

    /**
     * Only an empty name fails; a name of spaces alone passes.
     */
    private boolean formValidatesName() {
        String name = mUsername.getText().toString();
        return !Strings.isNullOrEmpty(name);
    }

    private boolean formValidatesEmail() {
        // The untrimmed text is matched, so leading or trailing spaces fail the pattern although
        // the request sends the trimmed email.
        String email = mEmail.getText().toString();
        return isValidEmail(email);
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target E-mail String
     * @return true for Valid email, false for Invalid email
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Both branches start the picker with request code 3002, which onActivityResult matches. From
     * KitKat on, the call goes through makeIntentForGreaterSDK19, which EditProfile_Generated
     * overrides to ask for storage read permission first.
     */
    public void showLoadImageButtonDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3002);
        } else {
            makeIntentForGreaterSDK19();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void makeIntentForGreaterSDK19() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 3002);
    }


    private void showSelectDateDialog() {
        // Disabled so a second picker cannot be opened, and turned back on once a date is set or
        // the picker is cancelled.
        mSelectDate.setEnabled(false);
        DatePickerFragment fragmentDate = new DatePickerFragment();
        Bundle bundle = new Bundle();
        // The picker opens at 1 February 1980 and cannot go past the current moment; both are
        // passed as epoch milliseconds.
        Calendar defaultDate = Calendar.getInstance();
        defaultDate.set(1980, Calendar.FEBRUARY, 1);
        bundle.putLong("com.vellator.extras.INITIAL_DATE", defaultDate.getTime().getTime());
        bundle.putLong("com.vellator.extras.MAX_DATE", new Date().getTime());
        fragmentDate.setArguments(bundle);
        fragmentDate.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // The month is zero-based as the picker gives it; the time is set to midnight, but
                // seconds and milliseconds keep the current time's values.
                cal.set(year, monthOfYear, dayOfMonth, 0, 0);
                Date date = cal.getTime();
                mSelectDate.setText(sdf.format(date));
                selectedBirthDate = date;
                mSelectDate.setEnabled(true);
            }
        });
        fragmentDate.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectDate.setEnabled(true);
            }
        });
        fragmentDate.show(getSupportFragmentManager(), "datePicker");
    }

    private void showSexDialog() {
        final SexDialogFragment sexDialogFragment = new SexDialogFragment();
        sexDialogFragment.setmSelectedSexListenerListener(new SexDialogFragment.SelectedSexListener() {
            @Override
            public void hasSelectedSex(final int sex) {
                // The change to selectedSex and mSex is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Se guarda el valor contrario al índice elegido en el diálogo
                        if (sex == 0) {
                            selectedSex = 1;
                        } else {
                            selectedSex = 0;
                        }
                        // Uses the overload that labels the new selectedSex, not the stored sex.
                        mSex.setText(mUserProfile.getSexString(getApplicationContext(), selectedSex));
                    }
                });
            }
        });
        // Shown with the framework fragment manager, while the date picker uses the support one.
        sexDialogFragment.show(getFragmentManager(), "sexPicker");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful 3002 result is handled; a cancelled pick keeps any earlier selection
        // and preview.
        if (requestCode == 3002) {
            if (resultCode == RESULT_OK) {
                // Kept for uploadImage, which runs only after a successful profile update; the
                // preview below is local only.
                selectedImageUri = data.getData();
                Log.d("URI", String.valueOf(data.getData()));
                FileUtils.getFile(getApplicationContext(), data.getData());
                Picasso.with(getApplicationContext())
                        .load(data.getData())
                        .fit()
                        .transform(new CircleTransform())
                        .into(mProfileImage);
            }
        }
    }

    @Override
    public void permissionAllowed() {
    }

    @Override
    public void permissionDenied() {
        Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
    }
}
