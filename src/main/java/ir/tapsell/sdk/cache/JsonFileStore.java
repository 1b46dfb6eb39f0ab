package ir.tapsell.sdk.cache;

import android.content.Context;
import android.util.Log;

import ir.tapsell.sdk.f.b_2;
import ir.tapsell.sdk.log.ErrorReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public final class JsonFileStore {
    /**
     * Shared serializer for writing and reading the JSON files
     */
    public final static ir.tapsell.sdk.f.f serializer;

    static {
        ir.tapsell.sdk.f.g builder = new ir.tapsell.sdk.f.g();
        b_2[] strategies = {new b_2() {
        }};
        // The same strategy is registered for both serialization and deserialization
        for (b_2 strategy : strategies) {
            ir.tapsell.sdk.f.b.d config = builder.a;
            ir.tapsell.sdk.f.b.d newConfig = config.a();
            newConfig.f = new ArrayList<>(config.f);
            newConfig.f.add(strategy);
            newConfig.g = new ArrayList<>(config.g);
            newConfig.g.add(strategy);
            builder.a = newConfig;
        }
        builder.d_3 = true;
        serializer = builder.a();
    }

    /**
     * Synchronized so concurrent writers do not interleave output to the same file. A write error
     * is reported but not rethrown.
     */
    public static synchronized <T> void writeList(Context context, File file, List<T> list) throws Throwable {
        if (context == null)
            throw new Throwable("null context");

        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();

        FileWriter fileWriter = null;
        BufferedWriter bw = null;
        try {
            fileWriter = new FileWriter(file);
            bw = new BufferedWriter(fileWriter);
            // The whole list is written as one JSON text; readArray reads only the first line
            // back.
            bw.write(serializer.a(list));
            bw.flush();
            bw.close();
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            ErrorReporter.report();
        }

        // Closing again after success is harmless, and after a failure it still releases the file
        // handle.
        if (bw != null) {
            try {
                bw.flush();
            } catch (Throwable ignored) {
            }
            try {
                bw.close();
            } catch (Throwable ignored) {
            }
        }

        if (fileWriter != null) {
            try {
                fileWriter.flush();
            } catch (Throwable ignored) {
            }
            try {
                fileWriter.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns null on any read or parse failure, including a missing file.
     */
    public static <T> T[] readArray(Context context, File file, Class<T[]> type) throws Throwable {
        if (context == null)
            throw new Throwable("null context");

        BufferedReader br = null;
        FileReader fr = null;

        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            // Only the first line is parsed, so this relies on the serializer output having no
            // line breaks.
            String jsonString = br.readLine();

            T[] result = serializer.a(jsonString, type);
            try {
                br.close();
            } catch (Throwable ignored) {
            }
            try {
                fr.close();
            } catch (Throwable ignored) {
            }
            return result;
        } catch (Throwable t) {
        }

        if (br != null) {
            try {
                br.close();
            } catch (Throwable ignored) {
            }
        }

        if (fr != null) {
            try {
                fr.close();
            } catch (Throwable ignored) {
            }
        }

        return null;
    }
}
