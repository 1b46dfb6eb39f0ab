/* Replacement for Evernote android-job's argument check: a value within [min, max] or IllegalArgumentException. */
package com.evernote.android.job.a;

public final class f {
    public static long a(long value, long min, long max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " out of range [" + min + ", " + max + "]: " + value);
        }
        return value;
    }
}
