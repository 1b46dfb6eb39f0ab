// Replacement for the Tapsell SDK's cache cleaner: keeps the newest files of a directory up to a count.
package ir.tapsell.sdk.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class FileCleaner {
    public static synchronized void clean(File directory, int maxFiles) {
        File[] files = directory.listFiles(File::isFile);
        if (files == null || files.length <= maxFiles)
            return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = maxFiles; i < files.length; i++)
            files[i].delete();
    }
}
