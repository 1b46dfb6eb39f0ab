// Replacement for the Tapsell SDK's error reporter: writes reports to the device log.
package ir.tapsell.sdk.logging;

import android.util.Log;

public final class ErrorReporter {
    public static void report() {
        Log.w("Tapsell", "error reported");
    }

    public static void log(String message) {
        Log.d("Tapsell", message);
    }
}
