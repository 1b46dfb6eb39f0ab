/* Replacement for Fabric's SettingsCacheBehavior. */
package io.fabric.sdk.android.a.g;

public enum r {
    USE_CACHE, SKIP_CACHE_LOOKUP, IGNORE_CACHE_EXPIRATION
}
