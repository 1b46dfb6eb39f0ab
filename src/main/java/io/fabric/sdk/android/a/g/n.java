/*
 * Describes an app icon by hash, resource id and pixel size. The factory looks up the resource id
 * from the context, reads the image size without building a bitmap, and gives null for a null hash
 * or any failure.
 */
package io.fabric.sdk.android.a.g;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class n {
    public final String iconHash;
    public final int iconResourceId;
    public final int width;
    public final int height;

    private n(String iconHash, int iconResourceId, int width, int height) {
        this.iconHash = iconHash;
        this.iconResourceId = iconResourceId;
        this.width = width;
        this.height = height;
    }

    /**
     * A null hash returns null without touching resources.
     */
    public static n a(Context context, String iconHash) {
        if (iconHash != null) {
            try {
                int resourceId = io.fabric.sdk.android.a.b.i.l(context);
                io.fabric.sdk.android.c.a();
                // Only the bounds are decoded to read the icon's size.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
                // Width and height come from the options filled in by the bounds-only decode.
                return new n(iconHash, resourceId, opts.outWidth, opts.outHeight);
            } catch (Exception e) {
                io.fabric.sdk.android.c.a();
            }
        }
        return null;
    }
}
