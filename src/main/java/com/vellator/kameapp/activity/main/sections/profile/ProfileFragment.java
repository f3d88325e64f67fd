/*
 * Shows the signed-in user's profile and three notification switches. updateInfo takes the profile
 * from the user DAO; when none is cached, it fetches the profile from the Kame service and stores
 * it. fillFields then writes the profile into the views found in onCreateView. updateInfo runs at
 * view creation and again in onResume. Switch changes go straight to Preferences through
 * onCheckedChanged, where the master switch also enables or disables the other two.
 */
package com.vellator.kameapp.activity.main.sections.profile;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MenuFragment;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.util.CircleTransform;
import com.vellator.kameapp.util.Preferences;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment implements MenuFragment, CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so all instances share it. The pattern gives the day, the full month name and the
     * year in the default locale, and is used only for the member-since text.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    private ImageView mUserImageView;
    private TextView mUsername;
    private TextView mMember_since;
    private TextView mLocationText;
    private TextView mSexText;
    private TextView mPhoneText;
    private TextView mEmailText;
    private TextView mAgeText;
    private TextView mCreatedEvents;
    private TextView mAttendedEvents;
    private TextView mCreatedGroups;

    private Switch mNotificationSoundSwitch;
    private Switch mNotificationVibrationSwitch;
    private Switch mNotificationSwitch;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mUserImageView = (ImageView) view.findViewById(R.id.image_profile);
        mUsername = (TextView) view.findViewById(R.id.username);
        mMember_since = (TextView) view.findViewById(R.id.member_since);
        mLocationText = (TextView) view.findViewById(R.id.location_text);
        mSexText = (TextView) view.findViewById(R.id.sex_text);
        mPhoneText = (TextView) view.findViewById(R.id.phone_text);
        mEmailText = (TextView) view.findViewById(R.id.email_text);
        mAgeText = (TextView) view.findViewById(R.id.age_text);

        mCreatedEvents = (TextView) view.findViewById(R.id.created_events);
        mAttendedEvents = (TextView) view.findViewById(R.id.attended_events);
        mCreatedGroups = (TextView) view.findViewById(R.id.created_groups);

        mNotificationSoundSwitch = (Switch) view.findViewById(R.id.notification_sound_switch);
        mNotificationVibrationSwitch = (Switch) view.findViewById(R.id.notification_vibration_switch);
        mNotificationSwitch = (Switch) view.findViewById(R.id.notification_switch);

        // Called before the switch listeners are attached, so the setChecked calls inside
        // fillFields do not write back to Preferences on first display.
        updateInfo();

        // Keep the profile image above the other views on API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mUserImageView.setElevation(100);
            mUserImageView.setTranslationZ(100);
        }
        // bringToFront reorders the image within its parent on every API level, unlike the
        // elevation set above.
        mUserImageView.bringToFront();

        mNotificationSoundSwitch.setOnCheckedChangeListener(this);
        mNotificationVibrationSwitch.setOnCheckedChangeListener(this);
        mNotificationSwitch.setOnCheckedChangeListener(this);

        return view;
    }

    private void updateInfo() {
        final KameApplication kameApplication = ((KameApplication) getActivity().getApplication());

        UserProfile profile = kameApplication.getmUserDao().getUser();

        // On a cache miss, the network result is shown and then cached, so later calls such as the
        // one in onResume read it from the DAO.
        if (profile == null) {
            kameApplication.getKameService().getUserInfo(new Callback<UserProfile>() {
                @Override
                public void success(UserProfile profile, Response response) {
                    // The response can arrive after the fragment has been removed; isAdded keeps
                    // fillFields from calling getString and getActivity then, while the cache
                    // update still happens.
                    if (isAdded()) {
                        fillFields(profile);
                    }
                    kameApplication.getmUserDao().update(profile);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            fillFields(profile);
        }
    }

    private void fillFields(UserProfile profile) {
        // A visible name equal to "Sin Nombre", ignoring case, is treated as no name and displayed
        // empty.
        mUsername.setText(profile.getUserVisibleName().equalsIgnoreCase("Sin Nombre") ? ""
                : profile.getUserVisibleName());
        mPhoneText.setText(!Strings.isNullOrEmpty(profile.getPhone()) ? profile.getPhone() : "");
        if (profile.getCreated_at() != null) {
            mMember_since.setText(String.format(getString(R.string.member_since), sdf.format(profile.getCreated_at())));
        }

        if (Strings.isNullOrEmpty(profile.getCity())) {
            mLocationText.setText(R.string.no_location);
        } else {
            mLocationText.setText(profile.getCity());
        }
        if (Strings.isNullOrEmpty(profile.getSex())) {
            mSexText.setText(R.string.no_sex);
        } else {
            mSexText.setText(profile.getSexString(getActivity()));
        }
        // A fixed placeholder email is treated like a missing one and shows the no_email text.
        if (!Strings.isNullOrEmpty(profile.getEmail()) && !profile.getEmail().equalsIgnoreCase("no@email.com")) {
            mEmailText.setText(profile.getEmail());
        } else {
            mEmailText.setText(R.string.no_email);
        }
        if (profile.getDate_birth() == null) {
            mAgeText.setText(R.string.no_age);
        } else {
            LocalDate birthdate = new LocalDate(profile.getDate_birth());
            LocalDate now = new LocalDate();
            // yearsBetween counts whole years only, so someone whose birthday falls tomorrow shows
            // one year less than the difference between the calendar years.
            Years age = Years.yearsBetween(birthdate, now);
            mAgeText.setText(String.format(getString(R.string.age), String.valueOf(age.getYears())));
        }
        // Each count is the size of the matching list on the profile, formatted into its string
        // resource.
        mCreatedEvents.setText(String.format(getString(R.string.created_events), profile.getCreated_events().size()));
        mAttendedEvents.setText(String.format(getString(R.string.participate_events), profile.getAttendeed_events().size()));
        mCreatedGroups.setText(String.format(getString(R.string.created_groups), profile.getCreated_groups().size()));

        mNotificationSoundSwitch.setChecked(Preferences.getBoolean(Preferences.KEY_NOTIFICATION_SOUND));
        mNotificationVibrationSwitch.setChecked(Preferences.getBoolean(Preferences.KEY_NOTIFICATION_VIBRATION));

        // A checked master switch means notifications are disabled, so the sound and vibration
        // switches are greyed out while it is on.
        final boolean notificationDisable = Preferences.getBoolean(Preferences.KEY_NOTIFICATION_DISABLE);
        mNotificationSwitch.setChecked(notificationDisable);

        // Applies the same rule as onCheckedChanged, so the enabled state matches the stored
        // preference when the screen is drawn.
        mNotificationSoundSwitch.setEnabled(!notificationDisable);
        mNotificationVibrationSwitch.setEnabled(!notificationDisable);

        // The photo URL is built from the user id stored in Preferences, not from the profile. A
        // placeholder shows until loading finishes, and the image is cropped to a circle.
        Picasso.with(getActivity())
                .load(KameServer.getImageURLForUserId(Preferences.getUserId()))
                .fit()
                .transform(new CircleTransform())
                .placeholder(R.drawable.ico_perfil)
                .into(mUserImageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both this call and the one in onCreateView run when the view first appears. On later
        // resumes the listeners are attached, but setChecked only notifies on a real change, and
        // the value written back is the one just read.
        updateInfo();
    }

    @Override
    public int getMenu() {
        return R.menu.profile_menu;
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_profile;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all three switches, so it dispatches on view id; each case stores
        // the new state under its own key.
        switch (buttonView.getId()) {
            case R.id.notification_sound_switch:
                Preferences.putBoolean(Preferences.KEY_NOTIFICATION_SOUND, isChecked);
                break;
            case R.id.notification_vibration_switch:
                Preferences.putBoolean(Preferences.KEY_NOTIFICATION_VIBRATION, isChecked);
                break;
            case R.id.notification_switch:
                Preferences.putBoolean(Preferences.KEY_NOTIFICATION_DISABLE, isChecked);
                // Checking the master switch locks the sound and vibration switches without
                // changing their stored values.
                mNotificationSoundSwitch.setEnabled(!isChecked);
                mNotificationVibrationSwitch.setEnabled(!isChecked);
                break;
        }
    }
}
