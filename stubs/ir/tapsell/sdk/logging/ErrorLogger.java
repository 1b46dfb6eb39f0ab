// Replacement for the Tapsell SDK's error logger: writes the throwable to the device log.
package ir.tapsell.sdk.logging;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable error) {
        Log.w("Tapsell", error);
    }
}
