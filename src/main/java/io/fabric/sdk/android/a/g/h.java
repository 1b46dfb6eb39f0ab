/*
 * Subclass of AbstractSpiCall that forwards its arguments, adding one fixed final constructor
 * argument.
 */
package io.fabric.sdk.android.a.g;

public final class h extends AbstractSpiCall {
    public h(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url, io.fabric.sdk.android.a.e.e requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.a.e.c.b);
    }
}
