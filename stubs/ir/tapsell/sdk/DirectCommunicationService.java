// Replacement for the Tapsell SDK's direct-ad service interface: the events DirectAdNotifier delivers.
package ir.tapsell.sdk;

public interface DirectCommunicationService {
    boolean needsDirectAdCaching();

    void onDirectAdAvailable(String zoneId, TapsellAd ad);

    void onDirectNoAdAvailable(String zoneId);

    void onDirectNoNetwork(String zoneId);

    void onDirectError(String zoneId, String message);

    void onDirectAdExpiring(String zoneId, TapsellAd ad);

    void onDirectAdOpened(String adId, TapsellAd ad);

    void onDirectAdClosed(String adId, TapsellAd ad);

    void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed);

    void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId);
}
