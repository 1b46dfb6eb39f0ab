/* Replacement for ExoPlayer's Assertions: the null check. */
package com.google.android.exoplayer2.h;

public final class a_2 {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
