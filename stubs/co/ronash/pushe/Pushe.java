/* Stand-in for the push service's client (Pushe): the id the push service gave this installation, kept in its preferences. */
package co.ronash.pushe;

import android.content.Context;

import co.ronash.pushe.internal.prefs.Preferences;

import java.util.UUID;

public final class Pushe {
    public static String getPusheId(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        String id = preferences.getString("pushe_id", null);
        if (id == null) {
            id = "pid_" + UUID.randomUUID().toString().replace("-", "");
            preferences.putString("pushe_id", id);
        }
        return id;
    }
}
