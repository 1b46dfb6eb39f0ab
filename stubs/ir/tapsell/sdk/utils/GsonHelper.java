// Replacement for the Tapsell SDK's Gson holder: one shared Gson.
package ir.tapsell.sdk.utils;

import com.google.gson.Gson;

public final class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getCustomGson() {
        return GSON;
    }
}
