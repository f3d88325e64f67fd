package com.vellator.kameapp.dao;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.util.Preferences;

import java.util.Date;

/**
 * The user's own profile, kept as JSON in Preferences under KEY_USER so it outlives the app.
 */
public class UserPreferencesDao {

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
			.create();

	/**
	 * The stored profile, or null when none is stored.
	 */
	public UserProfile getUser() {
		String json = Preferences.getString(Preferences.KEY_USER);
		if (Strings.isNullOrEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, UserProfile.class);
	}

	public void update(UserProfile userProfile) {
		Preferences.putString(Preferences.KEY_USER, gson.toJson(userProfile));
	}
}
