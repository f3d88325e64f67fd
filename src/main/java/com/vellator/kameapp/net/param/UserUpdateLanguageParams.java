/*
 * Body for updateUserLanguage holding the user id, language and time zone, all filled in by the
 * caller.
 */
package com.vellator.kameapp.net.param;

public class UserUpdateLanguageParams {

	public String _id;
	public String language;
	public String timezone;

}
