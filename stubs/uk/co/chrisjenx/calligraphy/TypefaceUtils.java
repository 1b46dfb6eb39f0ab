/* Replacement for Calligraphy's TypefaceUtils: loads a typeface from the assets once and caches it (null when the asset can't be read). */
package uk.co.chrisjenx.calligraphy;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface load(AssetManager assets, String filePath) {
        synchronized (CACHE) {
            if (!CACHE.containsKey(filePath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(assets, filePath);
                } catch (Exception e) {
                    Log.w("Calligraphy", "Can't create asset from " + filePath, e);
                }
                CACHE.put(filePath, typeface);
            }
            return CACHE.get(filePath);
        }
    }
}
