/*
 * Base class for authenticated request bodies. It copies the stored auth token when constructed,
 * so Preferences.init must already have run, and it adds fixed device and platform values.
 */
package com.vellator.kameapp.net.param;

import com.vellator.kameapp.util.Preferences;

public class BaseAuthParam {
	public String device_token = "NO_TOKEN";
	public String platform = "android";
	public String auth_token;
	public BaseAuthParam() {
		auth_token = Preferences.getString(Preferences.KEY_AUTH_TOKEN);
	}
}
