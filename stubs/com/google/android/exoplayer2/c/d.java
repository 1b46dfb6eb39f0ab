/* Replacement for ExoPlayer's DecoderCounters: synchronizing makes the counters' writes visible to the reading thread. */
package com.google.android.exoplayer2.c;

public final class d {
    public synchronized void a() {
    }
}
