/* Replacement for Fabric's settings service call: GETs the settings JSON for a request; null when the service fails. */
package io.fabric.sdk.android.a.g;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.json.JSONObject;

public class x extends AbstractSpiCall {
    public x(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url, io.fabric.sdk.android.a.e.e requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.a.e.c.a);
    }

    public JSONObject a(w request) {
        HttpURLConnection connection = null;
        try {
            connection = a(String.format(url, request.a) + "?build_version="
                    + URLEncoder.encode(request.b, StandardCharsets.UTF_8.name()));
            // Only 200 counts here; Fabric's settings call also accepts 201 through 203.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new JSONObject(io.fabric.sdk.android.a.b.i.a(connection.getInputStream()));
        } catch (Exception e) {
            io.fabric.sdk.android.c.a().log(Level.WARNING, "settings request failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
