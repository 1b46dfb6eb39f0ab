/*
 * Wraps one private SharedPreferences file named "charkhone_inapp_sdk". The file is opened from
 * CharkhoneSdkApp.getContext() on every call, so that context must already exist. Writes use
 * apply(), which updates memory at once and saves to disk in the background.
 */
package net.melsafen.jhub.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.melsafen.jhub.CharkhoneSdkApp;

public final class PrefsUtil {
    /*
    preferences used by this SDK.
     */
    public static final String PREFS_AUTH_TOKEN = "PREFS_AUTH_TOKEN";
    public static final String PREFS_WAITING_FOR_SMS_TIMESTAMP = "PREFS_WAITING_FOR_SMS_TIMESTAMP";
    /**
     * Length of the SMS waiting window checked by SmsReceiver: 3,600,000 ms is one hour. The field
     * is public and mutable.
     */
    public static long timeoutMillis = 3600000;

    private static SharedPreferences getPrefs(){
        return CharkhoneSdkApp.getContext().
                getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String prefName){
        // Returns null for a missing key.
        return getPrefs().getString(prefName, null);
    }
    public static void putLong(String prefName, long prefValue){
        getPrefs().edit().putLong(prefName, prefValue).apply();
    }
    public static void putString(String prefName, String prefValue){
        getPrefs().edit().putString(prefName, prefValue).apply();
    }
    /**
     * Returns 0 for a missing key, which SmsReceiver treats as an expired window.
     */
    public static long getLong(String prefName){
        return getPrefs().getLong(prefName, 0L);
    }
    public static String getStringOrDefault(String prefName,String defaultValue){
        return getPrefs().getString(prefName, defaultValue);
    }
    public static void remove(String prefName) {
        getPrefs().edit().remove(prefName).apply();
    }
}
