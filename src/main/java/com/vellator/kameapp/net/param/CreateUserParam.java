/*
 * Registration body for postTokens, with fixed country, device and platform defaults; the caller
 * fills in the language and the nested user.
 */
package com.vellator.kameapp.net.param;

public class CreateUserParam {
	public String country = "es";
	public String device_token = "no-device-token";
	public String platform = "android";
	public boolean register_with_phone_number = true;
	public String language;
	public UserParam user;
}
