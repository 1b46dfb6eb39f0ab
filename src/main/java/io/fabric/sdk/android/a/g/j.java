/*
 * Loads settings, preferring a cached copy and otherwise calling settingsSpiCall with
 * settingsRequest. A fresh response is transformed, written to the cache with its expiry, and the
 * current instance identifier is saved in preferences. The cache is consulted only when, among
 * other checks, that saved identifier matches the current one. If neither path yields settings, a
 * cached copy is returned even when expired.
 */
package io.fabric.sdk.android.a.g;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

final class j implements s {
    private final io.fabric.sdk.android.i kit;
    private final w settingsRequest;
    private final io.fabric.sdk.android.a.b.k currentTimeProvider;
    private final v settingsJsonTransform;
    private final x settingsSpiCall;
    private final io.fabric.sdk.android.a.f.c preferenceStore;
    private final g settingsCache;

    public j(io.fabric.sdk.android.i kit, w settingsRequest, io.fabric.sdk.android.a.b.k timeProvider, v settingsPolicy, g settingsCache, x settingsSpiCall) {
        this.kit = kit;
        this.settingsRequest = settingsRequest;
        this.currentTimeProvider = timeProvider;
        this.settingsJsonTransform = settingsPolicy;
        this.settingsCache = settingsCache;
        this.settingsSpiCall = settingsSpiCall;
        this.preferenceStore = new io.fabric.sdk.android.a.f.d(this.kit);
    }

    @Override
    public final t a() {
        // Default policy honours cache expiry.
        return a(r.USE_CACHE);
    }

    @Override
    public final t a(r cachePolicy) {
        t settings = null;
        try {
            // The cache is only consulted when not debuggable and the stored instance identifier still matches.
            if (!io.fabric.sdk.android.c.b() && preferenceStore.a().getString("existing_instance_identifier", "").equals(b())) {
                settings = b(cachePolicy);
            }
            // Still null when the cache was skipped, absent, expired or failed to parse.
            if (settings == null) {
                JSONObject requestSettings = settingsSpiCall.a(settingsRequest);
                if (requestSettings != null) {
                    settings = settingsJsonTransform.a(currentTimeProvider, requestSettings);
                    // The raw response is cached together with the expiry taken from the
                    // transformed settings.
                    settingsCache.a(settings.g, requestSettings);
                    a(requestSettings, "Loaded settings: ");
                    // Saved only after a successful fetch, so the next call will trust the cache.
                    String instanceIdentifier = b();
                    SharedPreferences.Editor editor = preferenceStore.b();
                    editor.putString("existing_instance_identifier", instanceIdentifier);
                    preferenceStore.a(editor);
                }
            }
            // Last resort: if the fetch returned null, a stale cache entry is still better than
            // nothing.
            return settings == null ? b(r.IGNORE_CACHE_EXPIRATION) : settings;
        } catch (Exception e) {
            io.fabric.sdk.android.c.a();
            return settings;
        }
    }

    /**
     * Returns null for SKIP_CACHE_LOOKUP, a missing cache, an expired entry or any exception.
     */
    private t b(r cachePolicy) {
        t settings = null;
        try {
            if (!r.SKIP_CACHE_LOOKUP.equals(cachePolicy)) {
                JSONObject cachedSettings = settingsCache.a();
                if (cachedSettings == null) {
                    io.fabric.sdk.android.c.a();
                } else {
                    t cachedSettingsData = settingsJsonTransform.a(currentTimeProvider, cachedSettings);
                    a(cachedSettings, "Loaded cached settings: ");
                    long currentTime = this.currentTimeProvider.a();
                    // Expired only when g is strictly earlier: with g 1000, a current time of 1000
                    // is still valid, 1001 is rejected unless expiry is ignored.
                    if (r.IGNORE_CACHE_EXPIRATION.equals(cachePolicy) || !(cachedSettingsData.g < currentTime)) {
                        io.fabric.sdk.android.c.a();
                        settings = cachedSettingsData;
                    } else {
                        io.fabric.sdk.android.c.a();
                    }
                }
            }
        } catch (Exception e) {
            io.fabric.sdk.android.c.a();
        }
        return settings;
    }

    /**
     * Wraps one value derived from the kit's context in a single-element array and passes it to a
     * helper; the result is what gets compared with and stored under existing_instance_identifier.
     */
    private String b() {
        return io.fabric.sdk.android.a.b.i.a(new String[]{io.fabric.sdk.android.a.b.i.m(this.kit.context)});
    }

    private static void a(JSONObject json, String message) throws JSONException {
        io.fabric.sdk.android.c.a();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(message);
        stringBuilder.append(json.toString());
    }
}
