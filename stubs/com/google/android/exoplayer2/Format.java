/* Replacement for ExoPlayer's Format: the type a video listener is handed when the input format changes. */
package com.google.android.exoplayer2;

public final class Format {
}
