// Replacement for the store SDK's HTTP state listener.
package net.melsafen.http;

public interface HttpListener {
    void onStateChanged(HttpRequest httpRequest, HttpState httpState);
}
