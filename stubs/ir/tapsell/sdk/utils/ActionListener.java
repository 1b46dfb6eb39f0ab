// Replacement for the Tapsell SDK's action listener: the outcome of a reported action.
package ir.tapsell.sdk.utils;

public interface ActionListener {
    void onSuccess();

    void onFailure();

    void onNotSent();
}
