/*
 * Supplies the shared behaviour for the app's activities: window and status-bar setup, analytics
 * screen tracking, Crashlytics breadcrumbs, event-bus membership, a progress bar, up navigation
 * and a pre-permission prompt. onCreate prepares the window, grabs the analytics tracker, calls
 * the overridable setActivityLoaded hook and joins the static bus, which onDestroy leaves. onStart
 * reports the screen name from getLabel, and onStop clears the application cache. Subclasses
 * customise it through getLabelResource, setActivityLoaded, setmProgressBar and
 * setDisableNavigableTask.
 */
package com.vellator.kameapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.util.Preferences;
import com.squareup.otto.Bus;

public class BaseActivity extends AppCompatActivity {

    /**
     * Analytics tracker taken from the application in onCreate; sendScreenName relies on it being
     * set, so it must not run before onCreate.
     */
    protected Tracker mTracker;
    public static Bus bus = new Bus();
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and before any content view
        // is set, or the request fails.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        // Only Lollipop and later can colour the status bar; to take effect, the system-bar
        // background flag must be added and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.tiber_bar));
        }

        KameApplication application = (KameApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Runs before any subclass code that follows super.onCreate, so an override must not
        // depend on fields that are only set after that call.
        setActivityLoaded();

        // The bus is static, so every activity instance registers on the same bus, and leaves it
        // when destroyed.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    protected void trackEvent(int category, int action) {
        trackEvent(category, action, null);
    }

    protected void trackEvent(int category, int action, String label) {
        KameApplication.trackEvent(category, action, label);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its layout space when hidden; does nothing
     * until a bar has been supplied through setmProgressBar.
     */
    public void setProgressBarVisible(boolean visible) {
        if (mProgressBar!=null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        // Keeps the support library's indicator and the custom progress bar in step with one flag.
        super.setSupportProgressBarIndeterminateVisibility(visible);
        setProgressBarVisible(visible);
    }
    /**
     * True by default, so Home performs up navigation; setDisableNavigableTask(true) makes Home
     * act like Back instead.
     */
    private boolean mIsNavigableTask = true;

    public KameApplication getKameApplication(){
        return (KameApplication) getApplicationContext();
    }
    public KameService getKameService() {
        return getKameApplication().getKameService();
    }

    public void setDisableNavigableTask(boolean disableNavigableTask) {
        this.mIsNavigableTask = !disableNavigableTask;
    }

    public void setmProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // navigateUpFromSameTask needs a parent activity declared for this activity; the
                // Back path does not.
                if (mIsNavigableTask) NavUtils.navigateUpFromSameTask(this);
                else onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the activity leaves the screen, so cached application data does not
        // outlive a visible activity.
        getKameApplication().clearCache();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen on every start, so returning to an activity counts as a new screen
        // view.
        sendScreenName(getLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves a breadcrumb of the resumed activity's class name in crash reports.
        Crashlytics.log(Log.INFO, "ACTIVITY", this.getClass().getSimpleName());
    }

    protected void sendScreenName(String name) {
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void setActivityLoaded() {
        Preferences.putString(Preferences.KEY_LAST_CHAT_ID, null);
    }

    protected void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager) this.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected int getLabelResource() {
        return -1;
    }

    /**
     * Prefers the subclass's resource; -1 means none, so the manifest label is read instead. For
     * example, an activity with no manifest label (labelRes 0) reports "Unknown". If the component
     * cannot be found, null is returned.
     */
    protected String getLabel() {
        try {
            if (getLabelResource() == -1) {
                int label = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
                if (label != 0) {
                    return getResources().getString(label);
                } else {
                    return "Unknown";
                }
            } else {
                return getResources().getString(getLabelResource());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only on Marshmallow or later while the permission is still denied; earlier
     * versions grant permissions at install time, so false is returned.
     */
    protected boolean checkPermissionWillBeRequested(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int perm = ContextCompat.checkSelfPermission(BaseActivity.this, permission);
            return perm == PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    public interface RequestPermissionDialogCallback {
        public void callback();
    }

    /**
     * Shows an image-only dialog on a transparent background before the system permission request.
     * Tapping the image or cancelling the dialog runs the callback; dismiss does not fire the
     * cancel listener, so a tap runs it once. When no request is needed, the callback runs at once
     * with no dialog.
     */
    protected void requestPermissionDialog(String permission, int resImg, final RequestPermissionDialogCallback callback) {
        if (checkPermissionWillBeRequested(permission)) {
            ImageView image = new ImageView(BaseActivity.this);

            image.setImageResource(resImg);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.callback();
                        }
                    })
                    .setView(image);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // The listener is attached after show(), and it closes over the created dialog so the
            // tap can dismiss it.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.callback();
                    dialog.dismiss();
                }
            });
        } else {
            callback.callback();
        }
    }
}
