/* Replacement for Fabric's CurrentTimeProvider: the clock, in milliseconds. */
package io.fabric.sdk.android.a.b;

public class k {
    public long a() {
        return System.currentTimeMillis();
    }
}
