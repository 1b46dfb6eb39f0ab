// Replacement for the store SDK's CharkhoneSdkApp: the host app's context and package, SDK settings, permission checks.
package net.melsafen.jhub;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class CharkhoneSdkApp {
    private static CharkhoneSdkApp instance;
    private static Context context;
    /** The host's SDK settings (colours), read from assets/charkhone.properties when it ships one. */
    private static final Properties config = new Properties();

    /** Called by the host app's start. */
    public static void init(Context host) {
        context = host.getApplicationContext() != null ? host.getApplicationContext() : host;
        instance = new CharkhoneSdkApp();
        config.clear();
        try (InputStream in = context.getAssets().open("charkhone.properties")) {
            config.load(in);
        } catch (IOException e) {
            // the host ships no settings
        }
    }

    public static CharkhoneSdkApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public static String getConfig(String key) {
        return config.getProperty(key);
    }

    public static String getProperty(String key) {
        return getConfig(key);
    }

    /** Cached until PermissionHelper.recheck(). */
    public static boolean hasPermission(String permission) {
        return PermissionHelper.granted.computeIfAbsent(permission,
                p -> context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
    }
}
