/*
 * Keeps the HTTPS host in memory and in preferences. setHost stores a non-null value in both and
 * clears the cached copy. getHost returns only the in-memory value, which is null until set in
 * this process. getHttpsHost reads preferences once, with a default, and getHttpHost derives the
 * http form from it.
 */
package net.melsafen.jhub.jstore.host;

import net.melsafen.jhub.util.PrefsUtil;

public final class HostConfig {

    private static String host;
    private static String cachedHost;

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        // A null argument is ignored, so a failed lookup never clears a saved host.
        if (host != null) {
            HostConfig.host = host;
            PrefsUtil.putString("PREFS_HOST_HTTPS", host);
            // Cleared so the next getHttpsHost rereads the newly saved value.
            cachedHost = null;
        }
    }

    /**
     * Stored HTTPS host, or the default one when none was saved
     * @return HTTPS URL
     */
    public static String getHttpsHost() {
        if (cachedHost == null) {
            // Read once and cached until setHost runs again.
            cachedHost = PrefsUtil.getStringOrDefault("PREFS_HOST_HTTPS",
                    "https://main.store.example/");
        }
        return cachedHost;
    }

    public static String getHttpHost() {
        return getHttpsHost().replaceFirst("https", "http");
    }
}
