/*
 * Shows a dialog of app sections with badges for events and news, and reports the tapped section
 * to a DashboardDialogDelegate, which MainActivity sets before showing the dialog. onCreateView
 * looks up the views and wires the tiles. onStart then fills in the user's name, loads the profile
 * picture through Picasso, and wires the share button only when the target app is installed. The
 * host pushes data in through the DashboardInputDialogDelegate methods. A count of zero hides its
 * badge, and a positive count starts a fade pulse on the section image that runs while the view
 * stays attached.
 */
package com.vellator.kameapp.activity.main;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.util.Helper;
import com.vellator.kameapp.util.Preferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;

/**
 * Acts as the click listener for its own tiles and as the receiver of the label, image and counts
 * that the host pushes in.
 */
public class DashboardDialog extends DialogFragment implements View.OnClickListener, DashboardInputDialogDelegate {


    /**
     * These view references are null until onCreateView runs; setValueToProperty checks its label
     * for null before using it.
     */
    View userProfile;
    ImageView userProfileImage;
    TextView userProfileLabel;
    View events;
    View calendar;
    View groups;
    View news;
    TextView eventsBubbleLabel;
    TextView newsBubbleLabel;
    ImageView addEventImage;
    ImageButton mWhatsappShare;
    ImageView eventsBubbleImage;
    ImageView newsBubbleImage;

    /**
     * The option passed is one of MainActivity's position constants, such as USER, EVENTS or
     * ADD_EVENT.
     */
    interface DashboardDialogDelegate {
        void didSelectOption(int option);
    }

    /**
     * Set directly by the host through package access; while it is null, taps do nothing and the
     * dialog stays open.
     */
    DashboardDialogDelegate delegate;

    public DashboardDialog() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each lookup below must match an id in this layout, because a null result would make the
        // setOnClickListener calls throw.
        View view = inflater.inflate(R.layout.fragment_dashboard, container);

        events = view.findViewById(R.id.my_events);
        calendar = view.findViewById(R.id.calendar);
        groups = view.findViewById(R.id.groups);
        news = view.findViewById(R.id.news);
        userProfile = view.findViewById(R.id.user_profile);
        userProfileImage = (ImageView) view.findViewById(R.id.user_profile_image);
        userProfileLabel = (TextView) view.findViewById(R.id.user_profile_label);
        eventsBubbleLabel = (TextView) view.findViewById(R.id.events_bubble_label);
        newsBubbleLabel = (TextView) view.findViewById(R.id.news_bubble_label);
        addEventImage = (ImageView) view.findViewById(R.id.add_event);
        mWhatsappShare = (ImageButton) view.findViewById(R.id.whatsapp_share);
        eventsBubbleImage = (ImageView) view.findViewById(R.id.my_events_image);
        newsBubbleImage = (ImageView) view.findViewById(R.id.news_image);


        // Six tiles share this fragment as their listener, and onClick tells them apart by
        // reference; mWhatsappShare gets its own listener in onStart.
        events.setOnClickListener(this);
        calendar.setOnClickListener(this);
        groups.setOnClickListener(this);
        news.setOnClickListener(this);
        userProfile.setOnClickListener(this);
        addEventImage.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();


        // This runs on every start, so the label, image and share wiring are refreshed each time
        // the dialog is shown again.
        KameApplication app = KameApplication.getApplication();

        UserProfile user = app.getmUserDao().getUser();
        String userLabel;
        // Without a stored profile, the label falls back to the phone number saved in Preferences.
        if(user != null){
            userLabel = user.getUserVisibleName();
        }else {
            userLabel = Preferences.getString(Preferences.KEY_PHONE);
        }

        // The same label is attached as the user name on crash reports.
        Crashlytics.setUserName(userLabel);

        setUserLabel(userLabel);
        // The image URL comes from the stored user id rather than from the UserProfile, so the
        // picture loads even when user is null.
        setUserImage(KameServer.getImageURLForUserId(Preferences.getUserId()));
        if (Helper.isAppInstalled("com.whatsapp", getContext())) {
            mWhatsappShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

                    // The share text is a formatted string resource that takes the download URL
                    // resource as its argument.
                    String text = getResources().getString(R.string.whatsapp_share_app_text, getResources().getString(R.string.app_download_url));
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    // setPackage sends the ACTION_SEND intent straight to that one app, so no
                    // chooser appears.
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);

                    KameApplication.trackEvent(R.string.analytics_whatsapp, R.string.analytics_whatsapp_dashboard);

                }
            });
        } else {
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            mWhatsappShare.setVisibility(View.INVISIBLE);

        }

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creates the Dialog with the AppThemeDialog style.
        Dialog dialog = new Dialog(getContext(), R.style.AppThemeDialog);
        dialog.setContentView(R.layout.fragment_dashboard);
        return dialog;
    }

    @Override
    public void onClick(View v) {

        // With a delegate, the matching option is reported first and then dismiss closes the
        // dialog.
        if (null != delegate) {
            if (v == userProfile)
                delegate.didSelectOption(MainActivity.USER);
            else if (v == events)
                delegate.didSelectOption(MainActivity.EVENTS);
            else if (v == calendar)
                delegate.didSelectOption(MainActivity.CALENDAR);
            else if (v == groups)
                delegate.didSelectOption(MainActivity.GROUPS);
            else if (v == news)
                delegate.didSelectOption(MainActivity.NEWS);
            else if (v == addEventImage)
                delegate.didSelectOption(MainActivity.ADD_EVENT);

            dismiss();
        }
    }

    /**
     * Kept in a field because Picasso holds Targets only weakly, so a Target in a local variable
     * could be collected before the bitmap arrives.
     */
    Target targetProfileImage;

    @Override
    public void setUserImage(String imageURL) {


        // Created once and reused, so repeated calls load into the same Target and a newer request
        // replaces the pending one.
        if (targetProfileImage == null) {
            targetProfileImage = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    try {

                        // The callback can arrive after the fragment is detached; getContext() is
                        // then null and the bitmap is dropped.
                        if (getContext() != null) {
                            Resources oResources = getContext().getResources();
                            // Set as the background rather than the image, so the bitmap is
                            // stretched to the view's bounds.
                            userProfileImage.setBackground(new BitmapDrawable(oResources, bitmap));
                            userProfileImage.invalidate();
                        }


                    } catch (Exception e) {
                        // Any exception while applying the bitmap is reported to Crashlytics
                        // instead of reaching the UI thread.
                        Crashlytics.logException(e);
                    }

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // On failure the view keeps whatever background it had before.
                    Log.d("TAG", "FAILED");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("TAG", "Prepare Load");
                }
            };
        }

        Picasso.with(getContext()).load(imageURL).into(targetProfileImage);


    }

    @Override
    public void setUserLabel(String name) {
        // MainActivity also calls this from onUpdateUser when the name changes.
        userProfileLabel.setText(name);
    }

    @Override
    public void setNewsCount(int count) {
        setValueToProperty(newsBubbleLabel, count, newsBubbleImage);
    }

    @Override
    public void setEventsCount(int count) {
        setValueToProperty(eventsBubbleLabel, count, eventsBubbleImage);
    }

    /**
     * A count of 0 hides the label, and any other count shows it. For example, 3 shows "3" and
     * starts the pulse on element, while a negative count shows the label with no pulse.
     */
    private void setValueToProperty(TextView textView, int count, View element) {
        if (null != textView) {
            int visibility = count == 0 ? View.GONE : View.VISIBLE;
            textView.setVisibility(visibility);
            textView.setText(String.valueOf(count));
            if (count > 0) {
                animate(element);
            }
        }
    }

    private void animate(final View view) {
        animateIn(view);
    }

    /**
     * Fades to 0.3 alpha over 1000 ms, then animateOut fades back to 0.9, and the two call each
     * other while the view stays in a window, so the pulse ends with the dialog. ViewPropertyAnimator starts on its own without start().
     */
    private void animateIn(final View view) {
        // alpha() animates from the view's current alpha, so the first pulse goes from, for
        // example, 1.0 down to 0.3.
        view.animate().alpha(0.3f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ViewCompat.isAttachedToWindow(view)) {
                            animateOut(view);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(1000);
    }

    private void animateOut(final View view) {
        // The fade returns to 0.9 rather than 1.0, so the image never gets back to full opacity;
        // one cycle from 0.3 to 0.9 and back takes 2000 ms.
        view.animate().alpha(0.9f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (ViewCompat.isAttachedToWindow(view)) {
                            animateIn(view);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).setDuration(1000);
    }
}
