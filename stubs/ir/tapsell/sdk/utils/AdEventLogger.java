// Replacement for the Tapsell SDK's ad event logger: counts each event type in shared preferences.
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdEventLogger {
    public static synchronized void logEvent(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("tapsell-events", Context.MODE_PRIVATE);
        prefs.edit().putInt("event-" + type, prefs.getInt("event-" + type, 0) + 1).apply();
    }
}
