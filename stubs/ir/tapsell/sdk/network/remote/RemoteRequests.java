// Replacement for the Tapsell SDK's requests to the ad network: HTTP calls with JSON, answers to a listener.
package ir.tapsell.sdk.network.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.utils.BackgroundExecutor;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RemoteRequests {
    static final String EVENTS_URL = "https://api.adnetwork.example/v2/suggestions/events/";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class RequestListener {
        public void onStarted() {
        }

        public abstract void onSuccess(Object response);

        public abstract void onFailure(int responseCode, Throwable error);

        public void onNotSent() {
        }
    }

    /** Sends one suggestion event; the events stored after earlier failures go first. */
    public static void sendEvent(Context context, UUID suggestionId, int type, RequestListener listener) {
        EventReporter.sendStored(context);
        request(context, EVENTS_URL, null, event(suggestionId.toString(), type), RemoteFunction.RequestMode.POST_JSON,
                String.class, listener, false, true);
    }

    static Map<String, Object> event(String suggestionId, int type) {
        Map<String, Object> data = new HashMap<>();
        data.put("suggestionId", suggestionId);
        data.put("type", type);
        return data;
    }

    /**
     * Offline, the listener hears onNotSent. sync runs the call on this thread instead of the
     * background executor; callbackOnMain posts the answer to the main thread.
     */
    public static void request(Context context, final String url, final Map<String, String> headers,
                               final Map<String, Object> data, final RemoteFunction.RequestMode mode,
                               final Class<?> responseType, final RequestListener listener, boolean sync,
                               final boolean callbackOnMain) {
        listener.onStarted();
        if (!RemoteFunction.getInstance().isAvailable(context)) {
            deliver(callbackOnMain, listener::onNotSent);
            return;
        }
        Runnable call = () -> {
            int code = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null)
                    headers.forEach(connection::setRequestProperty);
                if (mode == RemoteFunction.RequestMode.POST_JSON) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(GsonHelper.getCustomGson().toJson(data).getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                if (code >= 400)
                    throw new IOException("HTTP " + code + " from " + url);
                String body = read(connection.getInputStream());
                Object response = responseType == String.class ? body : GsonHelper.getCustomGson().fromJson(body, responseType);
                deliver(callbackOnMain, () -> listener.onSuccess(response));
            } catch (Throwable e) {
                final int failedCode = code;
                deliver(callbackOnMain, () -> listener.onFailure(failedCode, e));
            }
        };
        if (sync)
            call.run();
        else
            BackgroundExecutor.execute(call);
    }

    private static void deliver(boolean onMain, Runnable callback) {
        if (onMain)
            MAIN.post(callback);
        else
            callback.run();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
