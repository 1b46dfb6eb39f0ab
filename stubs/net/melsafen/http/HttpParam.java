// Replacement for the store SDK's HTTP form parameter.
package net.melsafen.http;

public final class HttpParam {
    public final String value;

    public HttpParam(String value) {
        this.value = value;
    }
}
