/* Replacement for Fabric's SettingsController: the settings, loaded by a cache behaviour. */
package io.fabric.sdk.android.a.g;

public interface s {
    t a();

    t a(r cachePolicy);
}
