/* Replacement for ExoPlayer's codec-specific-data utility: a NAL unit copied out behind a start code. */
package com.google.android.exoplayer2.h;

public final class c {
    public static byte[] a(byte[] data, int offset, int length) {
        byte[] unit = new byte[m.a.length + length];
        System.arraycopy(m.a, 0, unit, 0, m.a.length);
        System.arraycopy(data, offset, unit, m.a.length, length);
        return unit;
    }
}
