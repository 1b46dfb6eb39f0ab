/*
 * Persists settings JSON in a file named com.crashlytics.settings.json inside a directory obtained
 * from a helper built on the kit. Reading gives null when the file is absent or any step fails.
 * Writing first stamps the object with expires_at, so a later read returns that field too.
 */
package io.fabric.sdk.android.a.g;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.json.JSONObject;

final class i implements g {
    private final io.fabric.sdk.android.i kit;

    public i(io.fabric.sdk.android.i kit) {
        this.kit = kit;
    }

    @Override
    public final JSONObject a() {
        io.fabric.sdk.android.c.a();
        FileInputStream fileInputStream = null;
        try {
            File file = new File(new io.fabric.sdk.android.a.f.b(this.kit).a(), "com.crashlytics.settings.json");
            // A missing file is a normal first-run case and yields null rather than an exception.
            if (!file.exists()) {
                io.fabric.sdk.android.c.a();
                return null;
            }
            fileInputStream = new FileInputStream(file);
            return new JSONObject(io.fabric.sdk.android.a.b.i.a(fileInputStream));
        } catch (Exception e) {
            io.fabric.sdk.android.c.a();
            return null;
        } finally {
            // Runs on every path, including the early return, where the stream is still null.
            io.fabric.sdk.android.a.b.i.a((Closeable) fileInputStream);
        }
    }

    @Override
    public final void a(long expiresAt, JSONObject settingsJson) {
        io.fabric.sdk.android.c.a();
        // A null object writes nothing and leaves any existing file untouched.
        if (settingsJson != null) {
            FileWriter fileWriter = null;
            try {
                // This mutates the caller's object, so it keeps expires_at even if the write below
                // fails.
                settingsJson.put("expires_at", expiresAt);
                fileWriter = new FileWriter(new File(new io.fabric.sdk.android.a.f.b(this.kit).a(), "com.crashlytics.settings.json"));
                fileWriter.write(settingsJson.toString());
                fileWriter.flush();
            } catch (Exception e) {
                io.fabric.sdk.android.c.a();
            } finally {
                io.fabric.sdk.android.a.b.i.a(fileWriter);
            }
        }
    }
}
