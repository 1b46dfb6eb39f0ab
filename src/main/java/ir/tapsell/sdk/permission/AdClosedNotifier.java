/*
 * A Runnable that, when run, tells the DirectAdNotifier's communication service that a direct ad
 * was closed, keyed by the ad's id, and does nothing while no service exists.
 */
package ir.tapsell.sdk.permission;

import ir.tapsell.sdk.TapsellAd;

public final class AdClosedNotifier implements Runnable {

    final DirectAdNotifier notifier;
    final TapsellAd ad;

    public AdClosedNotifier(DirectAdNotifier notifier, TapsellAd ad) {
        this.notifier = notifier;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (notifier.communicationService != null) {
            notifier.communicationService.onDirectAdClosed(ad.getId(), ad);
        }
    }
}
