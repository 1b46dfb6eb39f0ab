/* Replacement for ExoPlayer's Assertions: the null check. */
package com.google.android.exoplayer2.h;

public final class Assertions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
