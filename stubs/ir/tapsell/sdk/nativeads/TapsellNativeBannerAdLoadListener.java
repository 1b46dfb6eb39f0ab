// Replacement for the Tapsell SDK's native banner listener: how a banner request ended.
package ir.tapsell.sdk.nativeads;

public interface TapsellNativeBannerAdLoadListener {
    void onRequestFilled(TapsellNativeBannerAd banner);

    void onNoAdAvailable();

    void onNoNetwork();

    void onError(String error);
}
