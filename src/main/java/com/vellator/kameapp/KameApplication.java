/*
 * Application object that sets up shared services when the process starts and hands them to the
 * rest of the app. onCreate starts crash reporting and push notifications, stores the static
 * instance that getApplication returns, loads preferences and creates the preference-backed DAOs.
 * It then builds the REST client, whose interceptor attaches the saved auth token, and refreshes
 * the stored user from the server. It also keeps an in-memory phone-book index keyed by national
 * number, an analytics tracker created on first use, and a foreground flag driven by the activity
 * lifecycle callbacks it registers for itself.
 */
package com.vellator.kameapp;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vellator.kameapp.dao.EventsPreferencesDao;
import com.vellator.kameapp.dao.GroupsPreferencesDao;
import com.vellator.kameapp.dao.UserPreferencesDao;
import com.vellator.kameapp.model.InvitedPeople;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.net.KameService;
import com.vellator.kameapp.util.Preferences;
import com.vellator.kameapp.util.ServiceErrorHandler;
import com.vellator.kameapp.util.notifications.NotificationExtender;
import com.onesignal.OneSignal;
import com.parse.Parse;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class KameApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

    private KameService mKameService;
    private EventsPreferencesDao mEventDao;
    private GroupsPreferencesDao mGroupDao;
    private UserPreferencesDao mUserDao;
    /**
     * Set in onCreate. Static helpers such as trackEvent read it, so they work only after the
     * application has been created.
     */
    private static KameApplication kameApplication;
    /**
     * Keyed by national phone number as text. It is filled by buildSharedAddressBook and never
     * cleared, so later calls add to it or overwrite entries.
     */
    private HashMap<String, InvitedPeople> mAddressBook = new HashMap<String, InvitedPeople>();
    private Tracker mTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files here, before onCreate runs, so classes from them can
        // load during start-up.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationExtender(this))
                .setNotificationReceivedHandler(new NotificationExtender(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        OneSignal.clearOneSignalNotifications();
        // The static instance and preferences are set up before the interceptor and fetchUser,
        // both of which read preferences.
        kameApplication = this;
        registerActivityLifecycleCallbacks(this);
        Preferences.init(this);
        mEventDao = new EventsPreferencesDao();
        mGroupDao = new GroupsPreferencesDao();
        mUserDao = new UserPreferencesDao();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The token is read on every request, so a login or logout takes effect without
                // rebuilding the adapter. With no saved token the query parameter is left off,
                // while the Device-Type header is always added.
                String authToken = Preferences.getString(Preferences.KEY_AUTH_TOKEN);
                if(!Strings.isNullOrEmpty(authToken)){
                    request.addQueryParam("auth_token",authToken);
                }
                request.addHeader("Device-Type","android");
            }
        };

        // Date fields are converted by CustomDateTypeAdapter instead of Gson's default date
        // handling.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
                .create();


        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(BuildConfig.HOST)
                .setErrorHandler(new ServiceErrorHandler(getApplicationContext()))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .build();
        mKameService = restAdapter.create(KameService.class);
        // Must run after mKameService is built, since fetchUser calls it.
        fetchUser();

        Parse.setLogLevel(Parse.LOG_LEVEL_ERROR);
        // A failure while registering for push ids is logged and does not stop start-up.
        try{
            initPushMessaging();
        }catch (Exception e){
            Log.e("PARSE ERROR", e.getLocalizedMessage());
        }
    }

    /**
     * Reads every device contact that has a phone number and queries that contact's numbers. It
     * stores one InvitedPeople for each number that parses with Spain as the default region, keyed
     * by the national number. For example, "+34 600 000 000" and "600000000" both give the key
     * "600000000". A number that fails to parse is skipped, and a later contact with the same
     * number replaces the earlier one. Needs permission to read contacts, and runs the queries on
     * the calling thread.
     */
    public void buildSharedAddressBook(){
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is read as text, so it is parsed to an int before the check.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        InvitedPeople invitedPeople = new InvitedPeople();
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        invitedPeople.setIsFromFacebook("false");
                        invitedPeople.setName(name);
                        String phoneNumber = null;
                        try {
                            Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse(phoneNo, "ES");
                            phoneNumber = String.valueOf(pn.getNationalNumber());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        invitedPeople.setPhone(phoneNumber);
                        if (phoneNumber != null) {
                            mAddressBook.put(phoneNumber,invitedPeople);
                        }
                    }
                    pCur.close();
                }
            }
        }
        cur.close();
    }

    public InvitedPeople getInvitedPeopleForPhoneNumber(String phone){
        // The key must be a national number in the same form the address book stores, or null is
        // returned.
        return  mAddressBook.containsKey(phone)?mAddressBook.get(phone):null;
    }

    public void fetchUser(){
        // Runs only when a phone number is saved. Errors are ignored, and a null profile leaves
        // the stored user as it is.
        if(Preferences.getString(Preferences.KEY_PHONE) != null){
            mKameService.getUserInfo(new Callback<UserProfile>() {
                @Override
                public void success(UserProfile userProfile, Response response) {
                    if (userProfile != null){
                        mUserDao.update(userProfile);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Synchronized so that concurrent callers share one Tracker, created from the global_tracker
     * config on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static void trackEvent(int category, int action){
        trackEvent(category,action,null);
    }

    /**
     * Category and action are string resource ids, resolved through the application instance. A
     * null label leaves the event unlabelled.
     */
    public static void trackEvent(int category, int action, String label){
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(KameApplication.getApplication().getString(category))
                .setAction(KameApplication.getApplication().getString(action));
        if(label != null){
            builder.setLabel(label);
        }
        KameApplication.getApplication().getDefaultTracker().send(builder.build());
    }

    public void initPushMessaging(){
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                // Once the push ids are known, each saved channel is sent as a tag with the value
                // "true".
                Set<String> channels =  Preferences.getStringsArray(Preferences.KEY_CHANNELS);
                if(channels.size() > 0){
                    for(String s : channels){
                        OneSignal.sendTag(s,"true");
                    }
                }

            }
        });

    }

    public void clearCache(){
        File cacheDir = getApplicationContext().getCacheDir();
        // listFiles returns null when the cache directory cannot be listed. Only top-level entries
        // are deleted, and a non-empty subdirectory stays because File.delete fails on it.
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                file.delete();
            }

        }
        Log.d("CACHE","Clear cache");
    }

    public KameService getKameService() {
        return mKameService;
    }

    public void setKameService(KameService kameService) {
        this.mKameService = kameService;
    }

    public EventsPreferencesDao getEventsService() {
        return mEventDao;
    }

    public GroupsPreferencesDao getGroupsService() {
        return mGroupDao;
    }

    public UserPreferencesDao getmUserDao() {
        return mUserDao;
    }

    private static boolean appForeground = false;

    /**
     * Becomes true after any activity resumes and false after any activity pauses or stops, so it
     * follows the latest of those callbacks across all activities.
     */
    public static boolean isActivityVisible() {
        return appForeground;
    }

    public static void activityResumed() {
        appForeground = true;
    }

    public static void activityPaused() {
        appForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityPaused();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static KameApplication getApplication() {
        return kameApplication;
    }
}
