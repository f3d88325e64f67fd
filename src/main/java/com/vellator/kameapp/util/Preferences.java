/*
 * Wraps one app-wide SharedPreferences file behind static getters and setters keyed by the
 * constants below. init must run with a Context before any other method, because every accessor
 * goes through the static mPreferences and throws NullPointerException while it is null. Writes
 * use apply(), so they reach memory at once and are saved to disk in the background. Dates are
 * stored as epoch milliseconds through the long accessors, and clearAll wipes every key, which
 * ServiceErrorHandler does on a 403.
 */
package com.vellator.kameapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class Preferences {

	public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES";
	public static final String KEY_ID = "com.vellator.app.KEY_ID";
	public static final String KEY_AUTH_TOKEN = "com.vellator.app.KEY_AUTH_TOKEN";
	public static final String KEY_PHONE = "com.vellator.app.KEY_PHONE";
	public static final String KEY_FB_ACCESS_TOKEN = "com.vellator.app.KEY_FB_ACCESS_TOKEN";
	public static final String KEY_FB_ID = "com.vellator.app.KEY_FB_ID";
	public static final String KEY_FB_USERNAME = "com.vellator.app.KEY_FB_USERNAME";
	public static final String KEY_LAST_CHAT_ID = "com.vellator.app.LAST_CHAT_ID";
	public static final String KEY_NOTIFICATION_VIBRATION = "com.vellator.app.KEY_NOTIFICATION_VIBRATION";
	public static final String KEY_NOTIFICATION_SOUND = "com.vellator.app.KEY_NOTIFICATION_SOUND";
	public static final String KEY_NOTIFICATION_DISABLE = "com.vellator.app.KEY_NOTIFICATION_DISABLE";
	public static final String KEY_CHANNELS = "com.vellator.app.CHANNELS_PUSH";
	public static final String KEY_GROUPS = "com.vellator.app.KEY_GROUPS";
	public static final String KEY_LANGUAGE = "com.vellator.app.LANG";
	public static final String KEY_LAST_UPDATED = "com.vellator.app.LAST_UPDATED";
	public static final String KEY_EVENTS = "com.vellator.app.KEY_EVENTS";
    public static final String KEY_USER = "com.vellator.app.KEY_USER";

	public static final String KEY_IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
        public static final String KEY_HAS_SEEN_TUTORIAL = "HAS_SEEN_TUTORIAL";
  
	  /**
	   * The pattern has no time zone field, so text is parsed and formatted in the device's
	   * default zone.
	   */
	  public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	  
	public static SharedPreferences mPreferences;

	public static void init(Context context) {
		// MODE_PRIVATE limits the file to this app.
		mPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean value) {
		return mPreferences.getBoolean(key, value);
	}

	public static void putBoolean(String key, boolean bool) {
		mPreferences.edit().putBoolean(key, bool).apply();
	}

	public static void putString(String key, String s) {
		mPreferences.edit().putString(key, s).apply();
	}

	public static void putStringsArray(String key, Set<String> s) {
		mPreferences.edit().putStringSet(key, s).apply();
	}

	public static Set<String> getStringsArray(String key) {
		// A missing key returns a new empty TreeSet rather than null.
		return mPreferences.getStringSet(key, new TreeSet<String>());
	}

	public static void removeKey(String key) {
		mPreferences.edit().remove(key).apply();
	}

	/**
	 * Returns null when the key is absent; BaseAuthParam then sends a null auth_token.
	 */
	public static String getString(String key) {
		return mPreferences.getString(key, null);
	}

	
	 public static Date getDate(String key) {
		 // A missing key makes getLong return the current time, so getDate gives "now" rather than
		 // the epoch.
		 Date date = new Date(getLong(key));
	   	return date;
	   }
	
	  
	public static void putDate(String key, Date date) {
		  // A null date throws NullPointerException here.
		  putLong(key, date.getTime());
	  }
	  
	public static void putLong(String key, long integer) {
		mPreferences.edit().putLong(key, integer).apply();
	}

	public static Long getLong(String key) {
		// The default is the current time in milliseconds, not zero, so an unset KEY_LAST_UPDATED
		// reads as the moment of the call; the boxed Long is auto-unboxed in getDate.
		return mPreferences.getLong(key, new Date().getTime());
	}

	public static String getUserId() {
		return mPreferences.getString(KEY_ID, null);
	}

    public static void clearAll() {
        // Removes every key, including the auth token and the first-launch and tutorial flags.
        mPreferences.edit().clear().apply();
    }
}
