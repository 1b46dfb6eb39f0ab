/* Replacement for Fabric's SettingsData: loaded settings and when they expire. */
package io.fabric.sdk.android.a.g;

import org.json.JSONObject;

public final class t {
    public final long g;

    t(long expiresAtMillis) {
        this.g = expiresAtMillis;
    }
}
