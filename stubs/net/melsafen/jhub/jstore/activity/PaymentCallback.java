// Replacement for the store SDK's PaymentCallback: what a purchase screen does when the network is back.
package net.melsafen.jhub.jstore.activity;

public interface PaymentCallback {
    default void startPayment() {
        reload();
    }

    default void reload() {
    }
}
