// Replacement for the store SDK's HTTP executor: sends the request's form over HttpURLConnection.
package net.melsafen.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpExecutor {
    private final HttpRequest request;
    private final HttpListener listener;

    public HttpExecutor(HttpRequest request, HttpListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /** Runs on the calling thread; on failure sets errorCode and error, reports FAILED and throws. */
    public void execute() throws IOException {
        listener.onStateChanged(request, HttpState.STARTED);
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, HttpParam> param : request.params.entrySet()) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue().value, "UTF-8"));
            }
            boolean post = request.method == HttpRequest.Method.POST;
            HttpURLConnection connection = (HttpURLConnection) new URL(post || form.length() == 0
                    ? request.url : request.url + "?" + form).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                request.errorCode = code;
                throw new IOException("HTTP " + code + " from " + request.url);
            }
            try (InputStream in = connection.getInputStream()) {
                if (request.streamOutput) {
                    in.transferTo(request.outputStream);
                }
            }
        } catch (IOException e) {
            request.error = e;
            listener.onStateChanged(request, HttpState.FAILED);
            throw e;
        }
        listener.onStateChanged(request, HttpState.DONE);
    }
}
