/* Replacement for Glide's RequestOptions (obfuscated f.g): placeholder (f, flag 0x20 in a), downsample strategy and transformation; v marks options that change only through a copy (c()). */
package com.bumptech.glide.f;

import com.bumptech.glide.b.d.a.BitmapTransformation;
import com.bumptech.glide.b.d.a.k;

public class g implements Cloneable {
    public static final int PLACEHOLDER = 0x20;
    public boolean v;
    public int a;
    public int f;
    public k downsample;
    public BitmapTransformation transform;

    public g a(int placeholderId) {
        if (v) return c().a(placeholderId);
        f = placeholderId;
        a |= PLACEHOLDER;
        return this;
    }

    public g a(BitmapTransformation transformation) {
        if (v) return c().a(transformation);
        transform = transformation;
        return this;
    }

    public g b(k strategy, BitmapTransformation transformation) {
        if (v) return c().b(strategy, transformation);
        downsample = strategy;
        transform = transformation;
        return this;
    }

    public g c() {
        try {
            g copy = (g) super.clone();
            copy.v = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public g f() {
        v = true;
        return this;
    }
}
