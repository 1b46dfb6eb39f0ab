/* Replacement for Fabric's settings JSON transform: a settings JSON into settings, expiring at its stored expires_at or after its cache_duration (seconds). */
package io.fabric.sdk.android.a.g;

import org.json.JSONObject;

public class v {
    public t a(io.fabric.sdk.android.a.b.k currentTimeProvider, JSONObject json) {
        long expiresAt = json.has("expires_at") ? json.optLong("expires_at")
                : currentTimeProvider.a() + json.optLong("cache_duration", 3600) * 1000;
        return new t(expiresAt);
    }
}
