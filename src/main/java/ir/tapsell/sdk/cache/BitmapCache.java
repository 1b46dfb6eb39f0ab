package ir.tapsell.sdk.cache;

import android.graphics.Bitmap;
import android.util.Log;

import ir.tapsell.sdk.logging.ErrorReporter;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapCache {
    Map<String, Bitmap> bitmaps =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    long size = 0; //current allocated size
    private long maxSize = 1000000; //max memory in bytes

    public BitmapCache() {
        // Limit is a quarter of the heap the runtime may use.
        maxSize = Runtime.getRuntime().maxMemory() / 4;
    }

    static long sizeOf(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // Approximate byte size: row stride times height, counting any row padding.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public final synchronized Bitmap getBitmap(String url) {
        // Rebuilt lazily, so a null map acts as an empty cache.
        if (bitmaps == null) {
            bitmaps =
                    Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
            maxSize = Runtime.getRuntime().maxMemory() / 4;
        }

        try {
            // get also refreshes the entry's position in the access order.
            return !bitmaps.containsKey(url) ? null : bitmaps.get(url);
        } catch (NullPointerException nullPointer) {
            Log.getStackTraceString(nullPointer);
            ErrorReporter.report();
        }
        return null;
    }

    /**
     * Evicts least recently used bitmaps until size is within maxSize. size is only kept right if
     * callers add sizeOf for each bitmap they store, holding this cache's lock.
     */
    final synchronized void trimToSize() {
        try {
            if (bitmaps == null || size <= maxSize)
                return;

            Iterator<Map.Entry<String, Bitmap>> iter = bitmaps.entrySet().iterator();
            //least recently accessed item will be the first one iterated
            do {
                if (!iter.hasNext()) return;
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeOf(entry.getValue());
                iter.remove();
            } while (size > maxSize);
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            ErrorReporter.report();
        }
    }

    public final synchronized void clear() {
        try {
            // size is reset together with the map so the two stay in step.
            bitmaps.clear();
            size = 0;
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            ErrorReporter.report();
        }
    }
}
