/* Replacement for Evernote android-job's JobConfig: the library settings the scheduler reads, at their defaults. */
package com.evernote.android.job;

public final class JobConfig {
    public static boolean d() {
        return false;
    }

    public static boolean b() {
        return false;
    }

    public static boolean b(JobApi api) {
        return true;
    }
}
