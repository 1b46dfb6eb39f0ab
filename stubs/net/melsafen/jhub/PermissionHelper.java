// Replacement for the store SDK's PermissionHelper: the cache of the host's permission checks.
package net.melsafen.jhub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionHelper {
    static final Map<String, Boolean> granted = new ConcurrentHashMap<>();

    /** After a permission answer: checks are made again. */
    public static void recheck() {
        granted.clear();
    }
}
