package io.fabric.sdk.android.a.g;

/**
 * Immutable holder for a string key and a major and minor number, fixed when constructed.
 */
final class c {
    public final String a;
    public final int b;
    public final int c;

    public c(String key, int major, int minor) {
        this.a = key;
        this.b = major;
        this.c = minor;
    }
}
