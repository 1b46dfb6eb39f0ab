// Replacement for the Tapsell SDK's preference store: the SDK's values in the app's shared preferences.
package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    public static void initialize() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tapsell-preferences", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static Long getLong(Context context, String key, Long fallback) {
        return prefs(context).contains(key) ? Long.valueOf(prefs(context).getLong(key, 0)) : fallback;
    }

    public static int getState(Context context) {
        return prefs(context).getInt("state", 0);
    }
}
