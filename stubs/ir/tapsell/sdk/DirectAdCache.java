// Replacement for the Tapsell SDK's direct-ad cache: ads kept in memory by id.
package ir.tapsell.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DirectAdCache {
    static final Map<String, TapsellAd> ADS = new ConcurrentHashMap<>();

    public static void cacheAd(TapsellAd ad) {
        ADS.put(ad.getId(), ad);
    }

    public static void evictAd(TapsellAd ad) {
        ADS.remove(ad.getId());
    }
}
