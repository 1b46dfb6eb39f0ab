/* Replacement for Fabric's CommonUtils: stream, hash and app-info helpers that the settings code calls. */
package io.fabric.sdk.android.a.b;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class i {
    public static String a(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An instance id: the SHA-1 of the parts that are given, or null if none is. */
    public static String a(String[] parts) {
        // Parts join in the given order; Fabric first lowercases them, drops dashes and sorts
        // them.
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                joined.append(part);
            }
        }
        if (joined.length() == 0) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's icon resource id. */
    public static int l(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** The app's build: its package and version code. */
    public static String m(Context context) {
        try {
            return context.getPackageName() + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
