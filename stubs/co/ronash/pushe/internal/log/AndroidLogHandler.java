/* Replacement for the push SDK's log handler that writes to Android's log (named in res/raw/log_handlers.json). */
package co.ronash.pushe.internal.log;

import android.content.Context;
import android.util.Log;

public class AndroidLogHandler implements LogHandler {
    private static final int[] PRIORITIES = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};

    public AndroidLogHandler(Context context) {
    }

    @Override
    public void onLog(LogEntry entry) {
        String message = entry.getFormattedMessage();
        if (entry.throwable != null) {
            message += '\n' + Log.getStackTraceString(entry.throwable);
        }
        Log.println(PRIORITIES[entry.getLevel().ordinal()], entry.tag != null ? entry.tag : "Pushe", message);
    }
}
