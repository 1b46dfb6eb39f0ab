/* Replacement for Fabric's HttpRequestFactory: opens a connection with the given method. */
package io.fabric.sdk.android.a.e;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class e {
    public HttpURLConnection a(c method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
