/* Replacement for ExoPlayer's Util: the device's SDK level. */
package com.google.android.exoplayer2.h;

import android.os.Build;

public final class z {
    public static final int a = Build.VERSION.SDK_INT;
}
