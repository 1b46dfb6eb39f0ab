/*
 * Saves lists to files as JSON and reads them back as arrays through one shared Gson instance.
 * writeList creates missing parent directories and writes the whole list in one write. readArray
 * parses the first line of the file into the requested array type. Both reject a null context with
 * a Throwable; readArray turns any later error into null, and writeList reports write errors
 * without rethrowing them.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.tapsell.sdk.logging.ErrorReporter;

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
    public final static Gson serializer;

    static {
        GsonBuilder builder = new GsonBuilder();
        // This strategy excludes nothing, so Gson's default field handling applies unchanged.
        ExclusionStrategy[] strategies = {new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                return false;
            }
        }};
        // The same strategy is registered for both serialization and deserialization
        for (ExclusionStrategy strategy : strategies) {
            builder.setExclusionStrategies(strategy);
        }
        // Null fields are written as JSON null instead of being left out.
        builder.serializeNulls();
        serializer = builder.create();
    }

    /**
     * Synchronized on the class so two writers cannot interleave their output; readArray does not
     * take this lock.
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
            // Without pretty printing Gson emits the whole list on one line, which readArray
            // relies on; errors here are reported and not rethrown.
            bw.write(serializer.toJson(list));
            bw.flush();
            bw.close();
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            ErrorReporter.report();
        }

        // Runs after success as well; any error from flushing or closing again is ignored.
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

    public static <T> T[] readArray(Context context, File file, Class<T[]> type) throws Throwable {
        if (context == null)
            throw new Throwable("null context");

        BufferedReader br = null;
        FileReader fr = null;

        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            // Only the first line is read; an empty file gives null here, and Gson returns null
            // for null input.
            String jsonString = br.readLine();

            T[] result = serializer.fromJson(jsonString, type);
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

        // Any failure, from a missing file to malformed JSON, ends here with null, the same result
        // as an empty file.
        return null;
    }
}
