/*
 * A HandlerThread that lazily builds a Handler on its own looper, so posted work runs on this
 * background thread.
 */
package ir.tapsell.sdk.permission;

import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerWorker extends HandlerThread {

    public Handler handler;

    public HandlerWorker(String name) {
        super(name);
    }

    /**
     * Call only after start(), since getLooper has no looper before then; synchronized so racing
     * callers share one Handler.
     */
    public synchronized void ensureHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }
}
