/*
 * Immutable holder pairing a string key with major and minor integer values.
 */
package io.fabric.sdk.android.a.g;

final class c {
    public final String key;
    public final int major;
    public final int minor;

    public c(String key, int major, int minor) {
        this.key = key;
        this.major = major;
        this.minor = minor;
    }
}
