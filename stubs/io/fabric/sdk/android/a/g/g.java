/* Replacement for Fabric's SettingsCache: reads the cached settings JSON and writes it with its expiry. */
package io.fabric.sdk.android.a.g;

import org.json.JSONObject;

interface g {
    JSONObject a();

    void a(long expiresAt, JSONObject settingsJson);
}
