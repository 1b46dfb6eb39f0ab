/* Replacement for ExoPlayer's ParsableByteArray: a byte array read from a position. */
package com.google.android.exoplayer2.h;

public final class o {
    public byte[] a;
    public int b;

    public o(byte[] data) {
        a = data;
    }

    public void c(int position) {
        b = position;
    }

    public void d(int bytes) {
        b += bytes;
    }

    public int d() {
        return a[b++] & 0xFF;
    }

    public int e() {
        return d() << 8 | d();
    }
}
