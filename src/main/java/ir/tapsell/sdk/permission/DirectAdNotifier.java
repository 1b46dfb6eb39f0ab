/*
 * Singleton that relays direct-ad events to the communication service from TapsellInjector, always
 * posting the call to the main thread's Handler. The events ad available, expiring and show
 * finished also update DirectAdCache when the service asks for caching. The small Runnable classes
 * in this package read communicationService and handler from this instance.
 */
package ir.tapsell.sdk.permission;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.tapsell.sdk.DirectAdCache;
import ir.tapsell.sdk.DirectCommunicationService;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellInjector;
import ir.tapsell.sdk.logging.ErrorReporter;

import java.util.concurrent.Semaphore;

public final class DirectAdNotifier {

    /**
     * Obtained once when the singleton is built; it may be null, and every posted task checks that
     * before calling it.
     */
    public final DirectCommunicationService communicationService = new TapsellInjector().getDirectCommunicationService();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread no matter which thread
     * reports the event.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private static DirectAdNotifier instance = null;
    private static final Semaphore instanceLock = new Semaphore(1);

    /**
     * Same double-checked creation as CallbackRegistry: the semaphore serializes the first
     * creation and later calls skip the lock.
     */
    public static DirectAdNotifier getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (Throwable e) {
                Log.getStackTraceString(e);
                ErrorReporter.report();
            }
            if (instance == null) {
                instance = new DirectAdNotifier();
            }
            instanceLock.release();
        }
        return instance;
    }

    private DirectAdNotifier() {
    }

    /**
     * An expiring ad is evicted from the cache first, when caching is on, so the listener never
     * finds it cached while being told it expired.
     */
    public void notifyAdExpiring(final TapsellAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (communicationService != null) {
                    if (communicationService.needsDirectAdCaching()) {
                        DirectAdCache.evictAd(ad);
                    }
                    communicationService.onDirectAdExpiring(ad.getZoneId(), ad);
                }
            }
        });
    }

    /**
     * Logs the call on the caller's thread, then on the main thread evicts the shown ad (when
     * caching is on) and reports whether the showing completed.
     */
    public void notifyAdShowFinished(final TapsellAd ad, final boolean completed) {
        ErrorReporter.log("notifyOnAdShowFinished");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (communicationService != null) {
                    if (communicationService.needsDirectAdCaching()) {
                        DirectAdCache.evictAd(ad);
                    }

                    communicationService.onDirectAdShowFinished(ad.getZoneId(), ad, completed);
                }
            }
        });
    }

    /**
     * Reports to the listener that a zone could not be served for lack of network.
     */
    public void notifyNoNetwork(final String zoneId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (communicationService != null) {
                    communicationService.onDirectNoNetwork(zoneId);
                }
            }
        });
    }

    /**
     * Caches the ad before telling the listener, so by the time onDirectAdAvailable runs the ad
     * can already be found in DirectAdCache.
     */
    public void notifyAdAvailable(final String zoneId, final TapsellAd tapsellAd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (communicationService != null) {

                    if (communicationService.needsDirectAdCaching()) {
                        DirectAdCache.cacheAd(tapsellAd);
                    }

                    communicationService.onDirectAdAvailable(zoneId, tapsellAd);
                }
            }
        });
    }

    /**
     * Passes the zone id and error message on unchanged.
     */
    public void notifyError(final String zoneId, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (communicationService != null) {
                    communicationService.onDirectError(zoneId, message);
                }
            }
        });
    }
}
