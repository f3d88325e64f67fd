/*
 * Lets the user edit a display name and email, optionally pick a new profile picture, and save
 * them to the server. It shows the profile passed to setUserProfile or, failing that, the stored
 * user; with neither, the dialog dismisses itself. Accept checks the name, tells the listener and
 * sends the update. On success the returned profile is stored and UpdateName events are posted on
 * the activity's bus; then the picked image is resized and uploaded, or the dialog closes. The
 * picked image reaches the save callback through selectedImageUri.
 */
package com.vellator.kameapp.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vellator.kameapp.Events.UpdateName;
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
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UsernameDialogFragment extends DialogFragment {

    private OnUsernameDialogListener mListener = null;
    private EditText mUsername;
    private EditText mEmailText;
    private Button mButton;
    private ProgressBar mProgressBar;
    ImageView mProfileImage;
    UserProfile mUserProfile = null;
    /**
     * Set only by a successful pick in onActivityResult. When it is non-null, a successful save
     * goes on to upload the image instead of dismissing.
     */
    Uri selectedImageUri = null;

    public UsernameDialogFragment() {}

    public void setUserProfile(UserProfile user){
        mUserProfile = user;
    }

    public void setListener(OnUsernameDialogListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_username, container, false);

        // Falls back to the stored user when no profile was supplied before the view is built.
        if(mUserProfile == null){
            mUserProfile = KameApplication.getApplication().getmUserDao().getUser();
        }

        if(mUserProfile == null){
            dismiss();
            rootView = null;
        }else{
            mProfileImage = (ImageView) rootView.findViewById(R.id.profileImage);
            Picasso.with(getKameActivity()).load(KameServer.getImageURLForUserId(mUserProfile.get_id())).placeholder(R.drawable.ico_perfil).transform(new CircleTransform()).fit().into(mProfileImage);
            mProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showLoadImageButtonDialog();
                }
            });

            mUsername = (EditText) rootView.findViewById(R.id.username);
            // A stored name of "Sin Nombre", in any letter case, shows as an empty field, so the
            // user has to type a real name.
            mUsername.setText(mUserProfile.getName().equalsIgnoreCase("Sin Nombre")?"":mUserProfile.getName());
            mEmailText = (EditText) rootView.findViewById(R.id.email);
            mEmailText.setText(mUserProfile.getEmail());
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
            mButton = (Button) rootView.findViewById(R.id.accept);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KameApplication.trackEvent(R.string.analytics_acquisition,R.string.analytics_username_dialog);
                    String username = mUsername.getText().toString();
                    // An empty name only marks the field invalid; nothing is sent and the dialog
                    // stays open.
                    if(username == null || username.isEmpty()){
                        EditTextValidation.setInvalidField(mUsername);
                    }else{
                        // The listener gets the name before the request is sent, whatever the
                        // server later answers.
                        if(mListener != null){
                            mListener.onUsernameDialogDismissed(username);
                        }
                        saveUsername(username);
                    }
                }
            });

            // Neither back nor a tap outside closes the dialog, which leaves the dismiss calls in
            // the success callbacks to close it.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();

        display.getSize(size);

        // For a display 1080 px wide, the width becomes (int)(1080 * 0.9) = 972 px, and the height
        // wraps the content.
        int width = size.x;

        // set dialog to 90% of screen width
        window.setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);
    }

    private void saveUsername(final String username){
        final UserProfileRequest userProfileRequest = new UserProfileRequest();
        userProfileRequest.setName(username);
        // The email is trimmed before sending, and the success path compares this trimmed value
        // with the stored one.
        userProfileRequest.setEmail(mEmailText.getText().toString().trim());
        mProgressBar.setVisibility(View.VISIBLE);
        getKameApplication().getKameService().updateUserInfo(userProfileRequest, new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                getKameApplication().getmUserDao().update(userProfile);
                // A changed email, with a stored null read as empty, brings up the notice that a
                // validation email was sent.
                if(!userProfileRequest.getEmail().equals(Strings.nullToEmpty(mUserProfile.getEmail()))){
                    Toast.makeText(getKameActivity(), R.string.send_email_to_validate, Toast.LENGTH_LONG).show();
                }

                // Two UpdateName events are posted: this empty one first, then one carrying the
                // new name after the upload or dismissal has been started.
                getKameActivity().bus.post(new UpdateName());
                // With a picked image the dialog stays open until the upload succeeds; otherwise
                // it closes now.
                if(selectedImageUri != null){
                    uploadImage();
                }else{
                    dismiss();
                }

                getKameActivity().bus.post(new UpdateName(username));
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(View.INVISIBLE);
                if (error.getResponse() != null){
                    // HTTP 412 is shown as an already registered email. Any other status, or no
                    // response at all, gets a generic upload error toast.
                    if(error.getResponse().getStatus() == 412){
                        Toast.makeText(getContext(), R.string.email_already_registered, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(),"Error al subir", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(),"Error al subir", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void uploadImage(){
        String uriDownload = FileUtils.getPath(getKameActivity(), selectedImageUri);
        Log.d("FILE", uriDownload);

        File file = null;
        try {
            // A failure here shows a toast and skips the upload, so the dialog stays open.
            file = downloadFile(selectedImageUri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getKameActivity(), "Error al subir la imagen", Toast.LENGTH_SHORT).show();
        }
        if (file != null) {
            getKameActivity().getKameService().uploadPhoto(new TypedFile("image/jpeg",file), new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    Log.d("UPLOAD","UPLOAD IMAGE");
                    // The new photo sits at the same URL, so clearing Picasso's cache and skipping
                    // the memory cache makes it load again instead of showing the old one.
                    PicassoTools.clearCache(Picasso.with(getKameActivity()));
                    Picasso.with(getKameActivity()).load(KameServer.getImageURLForUserId(Preferences.getUserId())).skipMemoryCache().resize(300, 300).centerInside().into(mProfileImage);
                    dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("UPLOAD",error.toString());
                    Toast.makeText(getKameActivity(), "Error al subir la imagen", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Copies the picked image into a new, uniquely named JPEG in the app cache directory, scaled
     * to fit within 300 by 300 pixels with its aspect ratio kept, and returns that file. Throws
     * IOException when the stream cannot be opened or cannot be decoded as an image.
     */
    private File downloadFile(Uri uri) throws IOException {

        String path = uri.toString();
        float mMaxWidth= 300;
        float mMaxHeight = 300;
        File f = new File(getKameApplication().getCacheDir(), UUID.randomUUID().toString()+".jpeg");
        // The result of createNewFile is only logged; the FileOutputStream below writes the file
        // either way.
        boolean ok = f.createNewFile();

        Log.d("DOWLOAD FILE",String.valueOf(ok));
        InputStream inputStream = getKameActivity().getContentResolver().openInputStream(uri);


        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();


        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float)width / (float)height;
        float scaleWidth, scaleHeight;
        // fit inside the max box keeping the aspect ratio
        if(mMaxWidth/mMaxHeight > ratio){
            scaleHeight = mMaxHeight;
            scaleWidth = mMaxHeight * ratio;
        }else {
            scaleHeight =  mMaxWidth / ratio;
            scaleWidth =  mMaxWidth;
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)scaleWidth, (int)scaleHeight, false);


        // Quality 100 keeps the most detail. The whole JPEG is built in memory before it is
        // written to the file.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] bitmapdata = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(bitmapdata);
        } finally {
            fos.close();
        }
        return f;
    }

    public BaseActivity getKameActivity() {
        FragmentActivity parent = getActivity();
        // Returns null when the host is not a BaseActivity, so callers that chain on the result
        // need such a host.
        if(!(parent instanceof BaseActivity)){
            parent = null;
        }
        return (BaseActivity) parent;
    }

    public KameApplication getKameApplication() {
        return getKameActivity().getKameApplication();
    }

    public void showLoadImageButtonDialog(){
        Intent intent = null;
        // Before KitKat a plain image GET_CONTENT intent is sent; from KitKat on, the variant
        // below is used. Both use request code 3002, which onActivityResult matches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3002);
        } else {
            makeIntentForGreaterSDK19();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void makeIntentForGreaterSDK19(){
        // setAction then replaces ACTION_PICK, and setType clears the data URI. What is sent is an
        // image GET_CONTENT intent that asks for local content only.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 3002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3002:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                    Log.d("URI",String.valueOf(data.getData()));
                    FileUtils.getFile(getKameApplication(), data.getData());
                    // The picked image is previewed at once, but it is uploaded only after the
                    // profile save succeeds.
                    Picasso
                            .with(getKameApplication())
                            .load(data.getData())
                            .fit()
                            .transform(new CircleTransform())
                            .into(mProfileImage);
                }
                break;
        }
    }

    /**
     * Implemented by the host to receive the entered name when accept is pressed with a non-empty
     * name.
     */
    public interface OnUsernameDialogListener{
        public void onUsernameDialogDismissed(String username);
    }

}
