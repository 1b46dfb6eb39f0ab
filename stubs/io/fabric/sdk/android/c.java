/* Replacement for Fabric's entry point: its logger and its debuggable setting, which nothing here turns on. */
package io.fabric.sdk.android;

import java.util.logging.Logger;

public final class c {
    public static Logger a() {
        return Logger.getLogger("Fabric");
    }

    /**
     * Always false here, unlike Fabric, which returns its configured debuggable flag.
     */
    public static boolean b() {
        return false;
    }
}
