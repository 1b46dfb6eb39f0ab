// Replacement for the store SDK's HTTP request states.
package net.melsafen.http;

public enum HttpState {
    STARTED, DONE, FAILED
}
