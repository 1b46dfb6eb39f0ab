/* Replacement for Fabric's SettingsRequest: which app and build the settings are asked for. */
package io.fabric.sdk.android.a.g;

public final class w {
    public final String a;
    public final String b;

    public w(String appId, String buildVersion) {
        this.a = appId;
        this.b = buildVersion;
    }
}
