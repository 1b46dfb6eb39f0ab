/* Replacement for Fabric's base of its service calls: the kit, the service URL (its host optionally overridden), the request factory and the method. */
package io.fabric.sdk.android.a.g;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AbstractSpiCall {
    protected final io.fabric.sdk.android.i kit;
    protected final String url;
    private final io.fabric.sdk.android.a.e.e factory;
    private final io.fabric.sdk.android.a.e.c method;

    protected AbstractSpiCall(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
            io.fabric.sdk.android.a.e.e requestFactory, io.fabric.sdk.android.a.e.c method) {
        this.kit = kit;
        this.url = protocolAndHostOverride == null || protocolAndHostOverride.isEmpty() ? url
                : url.replaceFirst("^https?://[^/]+", protocolAndHostOverride);
        this.factory = requestFactory;
        this.method = method;
    }

    protected final HttpURLConnection a(String url) throws IOException {
        return factory.a(method, url);
    }
}
