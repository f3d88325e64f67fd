/*
 * Hosts the app's sections in one content frame and uses DashboardDialog as its navigation menu.
 * The toolbar button, the back key and any launch not aimed at news all show the dialog, and the
 * chosen option comes back through didSelectOption to selectItem. selectItem maps a position
 * constant to a new fragment, or starts the event-creation screen for ADD_EVENT, then rebuilds the
 * options menu from the fragment's MenuFragment resource and sets the title. loadData fetches
 * events and news and pushes badge counts into the dialog. A static instance lets push
 * notifications trigger the same refresh while the activity exists.
 */
package com.vellator.kameapp.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.vellator.kameapp.BuildConfig;
import com.vellator.kameapp.Events.UpdateName;
import com.vellator.kameapp.Fragments.UsernameDialogFragment;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;
import com.vellator.kameapp.activity.calendar.EventsCalendarFragment;
import com.vellator.kameapp.activity.create.event.CreateEventActivity_Generated;
import com.vellator.kameapp.activity.create.group.CreateGroupActivity;
import com.vellator.kameapp.activity.editprofile.EditProfile_Generated;
import com.vellator.kameapp.activity.main.sections.events.EventsListFragment;
import com.vellator.kameapp.activity.main.sections.groups.GroupListFragment;
import com.vellator.kameapp.activity.main.sections.help.HelpFragment;
import com.vellator.kameapp.activity.main.sections.news.NewsFeedFragment;
import com.vellator.kameapp.activity.main.sections.profile.ProfileFragment;
import com.vellator.kameapp.config.KameServer;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.NewsFeed;
import com.vellator.kameapp.model.Result;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.util.CircleTransform;
import com.vellator.kameapp.util.Preferences;
import com.vellator.kameapp.util.notifications.PushNotificationsReceiver;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Clase principal de la app, y a la cual el resto de los fragmentos se sobrescriben
 */
public class MainActivity extends BaseActivity implements DashboardDialog.DashboardDialogDelegate,UsernameDialogFragment.OnUsernameDialogListener {



    @Override
    protected int getLabelResource() {
        // Returns the analytics screen-name string resource for this activity.
        return R.string.analytics_screen_menu;
    }

    /**
     * Set in onCreate and cleared in onDestroy, so the static onPushReceived reaches only a live
     * activity and does nothing while this is null.
     */
    private static MainActivity mInstance = null;

    /**
     * Positions are shared with DashboardDialog. For every case except USER, selectItem reads the
     * title at position - 1 in menu_array: EVENTS (1) uses menu_array[0] and NEWS (6) uses
     * menu_array[5]. ADD_EVENT returns before that lookup.
     */
    static final int USER = 0;
    static final int EVENTS = 1;
    static final int CALENDAR = 2;
    static final int GROUPS = 3;
    static final int HELP = 4;
    static final int NEWS = 6;
    static final int ADD_EVENT = 7;

    /**
     * One dialog instance is reused for every show, with this activity as its delegate.
     */
    private DashboardDialog dashboardDialog;

    /**
     * Holds the last menu passed to onCreateOptionsMenu, so selectItem can refill it when the
     * fragment changes.
     */
    private Menu mMenu;

    /**
     * Store current position to indicate the selected item.
     */
    private int mCurrentPosition;

    /**
     * Store current menu label to indicate the selected item.
     */
    private CharSequence mTitle;

    /**
     * Used to store the initial screen title.
     */
    private CharSequence mDrawerTitle;

    // nav drawer title
    private String[] mSectionsTitles;

    /**
     * Every fragment placed by selectItem is held as a MenuFragment, so its menu resource and
     * label drive the toolbar options and screen tracking.
     */
    private MenuFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        setContentView(R.layout.activity_main);
        // Both titles start as the activity title; setTitle later overwrites only mTitle.
        mTitle = mDrawerTitle = getTitle();

        mSectionsTitles = getResources().getStringArray(R.array.menu_array);

        // Created before any selectItem or loadData call, so the count callbacks and the dashboard
        // shows have a dialog to target.
        dashboardDialog = new DashboardDialog();
        dashboardDialog.delegate = this;

        // Crea el toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);

        ImageView hamburgerView= (ImageView) toolbar.findViewById(R.id.hamburger) ;
        hamburgerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU","TAP HAMBURGER");
                // Badge counts are refreshed each time the menu is opened from the toolbar.
                loadData();
                showDashboardDialog();
            }
        });

        setSupportActionBar(toolbar);

        /*para que no muestre el nombre de la appl*/
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);


        UserProfile user = KameApplication.getApplication().getmUserDao().getUser();

        /*Esto es para darme cuenta de que fragmento cargar*/
        if (getIntent() != null) {
            // An extra equal to NEWS, in any case, opens news without the dashboard; any other
            // value, including a missing extra, opens events with the dashboard on top.
            String fragmentToLoad = getIntent().getStringExtra("com.vellator.extras.MAIN_FRAGMENT");
            if (fragmentToLoad != null && fragmentToLoad.equalsIgnoreCase("NEWS")) {
                selectItem(NEWS);
            } else {
                selectItem(EVENTS);
                showDashboardDialog();
            }
        } else {
            selectItem(EVENTS);
            showDashboardDialog();
        }

        // Counts arrive asynchronously and reach the dialog only when each request succeeds.
        loadData();

        // A null profile, or a name that is null, empty or the literal "Sin Nombre" in any case,
        // opens the name prompt, which setCancelable(false) keeps from being dismissed by back or
        // an outside tap.
        if (user == null || user.getName() == null || user.getName().isEmpty()
                || user.getName().equalsIgnoreCase("Sin Nombre")) {
            //no esta seteado, tengo que crearlo
            UsernameDialogFragment oFragment = new UsernameDialogFragment();
            // user may still be null when it is passed here.
            oFragment.setUserProfile(user);
            oFragment.setListener(this);
            oFragment.setCancelable(false);
            oFragment.show(getSupportFragmentManager(), "usernameDialog");

        }
    }

    @Override
    public void onUsernameDialogDismissed(String username) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first because selectItem calls this again on the stored menu; otherwise each
        // section switch would stack the new fragment's items on top of the old ones.
        menu.clear();
        MenuInflater inflater = getMenuInflater();


        // A fragment whose getMenu returns 0 adds no items.
        if (null != mCurrentFragment && mCurrentFragment.getMenu() != 0) {
            inflater.inflate(mCurrentFragment.getMenu(), menu);
        }
        this.mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_create:
                // The create action opens a creation screen only from the calendar or groups
                // sections; from any other section it reaches break and only the superclass
                // handles it.
                if (mCurrentFragment instanceof EventsCalendarFragment) {
                    intent = new Intent(getApplicationContext(), CreateEventActivity_Generated.class);
                    startActivity(intent);
                    return super.onOptionsItemSelected(item);
                }
                if (mCurrentFragment instanceof GroupListFragment) {
                    intent = new Intent(getApplicationContext(), CreateGroupActivity.class);
                    startActivity(intent);
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_edit_profile:
                Intent intentProfile = new Intent(getApplicationContext(), EditProfile_Generated.class);
                startActivity(intentProfile);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps fragments in the main content view
     */
    public void selectItem(int position) {

        mCurrentPosition = position;


        // Create a new Fragment to be placed in the activity layout
        Fragment fragment;

        switch (position) {
            case USER:
                fragment = new ProfileFragment();
                break;
            case EVENTS:
                fragment = new EventsListFragment();
                break;
            case CALENDAR:
                fragment = new EventsCalendarFragment();
                break;
            case GROUPS:
                fragment = new GroupListFragment();
                break;
            case HELP:
                fragment = new HelpFragment();
                break;
            case NEWS:
                fragment = new NewsFeedFragment();
                break;
            case ADD_EVENT:
                Intent intent = new Intent(getApplicationContext(), CreateEventActivity_Generated.class);
                startActivity(intent);
                return;


            default:
                fragment = Fragment.instantiate(getApplicationContext(), "default");
                break;
        }
        // Fragments placed here must implement MenuFragment, because the cast throws otherwise.
        mCurrentFragment = (MenuFragment) fragment;

        Bundle args = new Bundle();
        fragment.setArguments(args);
        // mMenu is null until the first onCreateOptionsMenu call, for example during onCreate, so
        // the refill is skipped then.
        if (mMenu != null) {
            onCreateOptionsMenu(mMenu);
        }


        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is not added to the back stack; the back key is handled by onBackPressed
        // instead.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

        if (fragment instanceof MenuFragment) {
            sendScreenName(getResources().getString(((MenuFragment) fragment).getLabel()));
        }
        // USER takes the profile string, and every other section takes its title from menu_array.
        if (position == USER) {
            // update the title
            setTitle(R.string.my_profile);
        } else {
            setTitle(mSectionsTitles[position - 1]);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only shows the dashboard and never
        // finishes the activity through this override.
        showDashboardDialog();
    }

    protected void showDashboardDialog() {
        Crashlytics.log(Log.INFO, "DIALOG", dashboardDialog.getClass().getSimpleName() + ", added: " + dashboardDialog.isAdded());
        // The isAdded guard stops a second show while the dialog is already up, for example when
        // it was shown at launch and back is then pressed.
        if (!dashboardDialog.isAdded())
            dashboardDialog.show(getSupportFragmentManager(), "Dashboard");
    }

    @Override
    public void didSelectOption(int option) {
        // Reached from a tap in the dialog, which then dismisses itself.
        selectItem(option);
    }


    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the custom toolbar_title view because onCreate turns off the action
        // bar's own title; mTitle keeps the value even when the view is missing.
        mTitle = title;
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null)
            titleView.setText(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Builds a list whose first row shows the user's picture and name, followed by one row for
     * each section title.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        private Context mContext;
        private final String[] mTitles;

        public MenuAdapter(Context context) {
            // The resource id -1 is passed because getView inflates its own rows.
            super(context, -1, mSectionsTitles);
            mContext = context;
            mTitles = mSectionsTitles;
        }

        @Override
        public int getCount() {
            // Row 0 is the header, so the titles take rows 1 to mTitles.length.
            return mTitles.length + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View row;

            // For the first row, use icon
            if (0 != position) {
                row = inflater.inflate(R.layout.drawer_list_item, parent, false);
                TextView text = (TextView) row.findViewById(R.id.text);

                // Rows after the header map to titles shifted by one; for example, row 3 shows
                // getItem(2).
                String title = getItem(position - 1);

                text.setText(title);
            } else {
                row = inflater.inflate(R.layout.drawer_list_item_icon, parent, false);
                ImageView imageView = (ImageView) row.findViewById(R.id.pic);
                TextView text = (TextView) row.findViewById(R.id.username);

                UserProfile userProfile = getKameApplication().getmUserDao().getUser();

                // Shows ico_perfil until the picture arrives, then crops it to a circle with
                // CircleTransform and sizes it to the view with fit.
                Picasso.with(getApplicationContext()).load(KameServer.getImageURLForUserId(Preferences.getUserId())).placeholder(R.drawable.ico_perfil).transform(new CircleTransform()).fit().into(imageView);

                // Uses the same phone-number fallback as the dashboard label.
                text.setText(userProfile != null ? userProfile.getUserVisibleName() : Preferences.getString(Preferences.KEY_PHONE));
            }
            return row;
        }

    }


    public void sendSuggestions(View view) {
        String message;
        String subject = "Sugerencias Kame App";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "contact@app.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body carries the app's version name and code and the Android release, to identify
        // the build that sent the suggestion.
        message = "App number :" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")\n Android Version:" + Build.VERSION.RELEASE;
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // Goes through a chooser; an exception when starting it is caught and only printed.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Otto bus subscriber: on a name change it asks the application to fetch the user and updates
     * the dashboard label straight away from the event.
     */
    @Subscribe
    public void onUpdateUser(UpdateName event) {
        getKameApplication().fetchUser();
        if (event != null && dashboardDialog != null)
            dashboardDialog.setUserLabel(event.getNewName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        PushNotificationsReceiver.resetInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mInstance = null;
    }

    /**
     * Static entry point for push handling; it runs loadData only while an instance exists.
     */
    public static void onPushReceived() {
        if (mInstance != null) {
            mInstance.loadData();
        }
    }

    /**
     * Fires two independent requests, and each success pushes its count into the dialog. Failures
     * are ignored, so the badges keep their previous values.
     */
    private void loadData() {
        //Evento
        KameApplication.getApplication().getKameService().getEvents(new Callback<List<Event>>() {
            @Override
            public void success(List<Event> events, Response response) {
                List<Event> updatedEvents = new ArrayList<>();
                // Only events whose shouldShowNewsBadge is true are counted; for example, 5 events
                // with 2 flagged give a badge of 2.
                for (Event event : events) {
                    if (event.shouldShowNewsBadge()) {
                        updatedEvents.add(event);
                    }
                }
                if (dashboardDialog != null)
                    dashboardDialog.setEventsCount(updatedEvents.size());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        //News
        KameApplication.getApplication().getKameService().getNews(new Callback<Result<NewsFeed>>() {
            @Override
            public void success(Result<NewsFeed> newsFeedResult, Response response) {
                List<NewsFeed> unreadedNews = new ArrayList<>();
                // Counts the news items not yet read, so 0 unread hides the news badge.
                for (NewsFeed item : newsFeedResult.getResults()) {
                    if (!item.isReaded()) {
                        unreadedNews.add(item);
                    }
                }
                if (dashboardDialog != null)
                    dashboardDialog.setNewsCount(unreadedNews.size());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
