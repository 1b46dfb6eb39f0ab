/* Replacement for Glide's BitmapTransformation: turns a decoded bitmap into the one shown. */
package com.bumptech.glide.b.d.a;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(Bitmap source, int outWidth, int outHeight);
}
