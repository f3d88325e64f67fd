package com.vellator.kameapp.config;

import com.vellator.kameapp.BuildConfig;

/**
 * Addresses on the app's media host.
 */
public final class KameServer {

	private KameServer() {
	}

	/**
	 * The user's picture, the one uploaded through KameService.uploadPhoto: for user "abc",
	 * MEDIA_URL + "users/abc/image.jpeg".
	 */
	public static String getImageURLForUserId(String userId) {
		return BuildConfig.MEDIA_URL + "users/" + userId + "/image.jpeg";
	}
}
