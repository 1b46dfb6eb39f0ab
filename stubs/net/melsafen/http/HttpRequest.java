// Replacement for the store SDK's HTTP request: where it goes, its form, and what came of it.
package net.melsafen.http;

import java.io.OutputStream;
import java.util.HashMap;

public final class HttpRequest {
    public enum Method {
        GET, POST
    }

    public final String url;
    public final HashMap<String, HttpParam> params;
    public final Method method;
    public HashMap<String, String> headers;
    /** Where the answer's body is written when streamOutput is set. */
    public OutputStream outputStream;
    public boolean streamOutput;
    /** The HTTP status of a failed answer, 0 when none came. */
    public int errorCode;
    public Exception error;

    public HttpRequest(String url, HashMap<String, HttpParam> params, Method method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }
}
