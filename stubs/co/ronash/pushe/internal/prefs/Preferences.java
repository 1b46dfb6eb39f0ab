/* Replacement for the push SDK's preferences (also named internal.storage.Preferences): its SharedPreferences file. */
package co.ronash.pushe.internal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    public final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("pushe_preferences", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
