/*
 * Keeps the single auth token in the SDK preferences under PREFS_AUTH_TOKEN. getAuthToken returns
 * null before any set or after removeAccount.
 */
package net.melsafen.jhub.util;

import android.support.annotation.Keep;

public class AccountUtil {

	public static String getAuthToken() {
		return PrefsUtil.getString(PrefsUtil.PREFS_AUTH_TOKEN);
	}

	public static void setAuthToken(String authToken) {
		PrefsUtil.putString(PrefsUtil.PREFS_AUTH_TOKEN, authToken);
	}

	@Keep
	public static void removeAccount() {
		PrefsUtil.remove(PrefsUtil.PREFS_AUTH_TOKEN);
	}
}
