/*
 * Keeps a process-wide map from a caller's request code to the permission callbacks waiting on it;
 * PermissionRequester fills it, and PermissionDialogFragment empties it once an outcome is known.
 * Each outcome removes the whole entry, so the next request with that code starts a new dialog.
 */
package ir.tapsell.sdk.permission;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import ir.tapsell.sdk.logging.ErrorReporter;

public final class CallbackRegistry {

    /**
     * Both the map and each list in it are synchronized wrappers, so single calls are thread-safe,
     * but a check followed by a get is not atomic.
     */
    final Map<Integer, List<PermissionCallback>> listeners = Collections.synchronizedMap(new HashMap<Integer, List<PermissionCallback>>());

    private static CallbackRegistry instance;
    private static final Semaphore instanceLock = new Semaphore(1);

    /**
     * Lazy singleton: the second null test, made while holding the one-permit semaphore, keeps two
     * threads that both saw null from each building an instance.
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (Throwable e) {
                Log.getStackTraceString(e);
                ErrorReporter.report();
            }
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            instanceLock.release();
        }
        return instance;
    }

    /**
     * Fires onDismissed on every callback registered for the code, then drops the entry; an
     * unknown code only runs the remove, which changes nothing.
     */
    public void removeListeners(Integer requestCode) {
        if (listeners.containsKey(requestCode) && listeners.get(requestCode) != null) {
            for (int i = 0; i < listeners.get(requestCode).size(); i++) {
                listeners.get(requestCode).get(i).onDismissed();
            }
        }
        listeners.remove(requestCode);
    }

    /**
     * Appends to the code's existing list or starts a new synchronized one; duplicates are kept,
     * so a callback added twice is told twice.
     */
    public void addListener(Integer requestCode, PermissionCallback callback) {
        List<PermissionCallback> callbacks;

        if (listeners.containsKey(requestCode)) {
            callbacks = listeners.get(requestCode);
        } else {
            callbacks = Collections.synchronizedList(new ArrayList<PermissionCallback>());
        }

        callbacks.add(callback);
        listeners.put(requestCode, callbacks);
    }
}
