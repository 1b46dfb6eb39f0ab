/*
 * A Runnable that, when run, tells the DirectAdNotifier's communication service that a direct ad
 * was opened, keyed by the ad's id, and does nothing while no service exists.
 */
package ir.tapsell.sdk.permission;

import ir.tapsell.sdk.TapsellAd;

public final class AdOpenedNotifier implements Runnable {

    final DirectAdNotifier notifier;
    final TapsellAd ad;

    public AdOpenedNotifier(DirectAdNotifier notifier, TapsellAd ad) {
        this.notifier = notifier;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (notifier.communicationService != null) {
            notifier.communicationService.onDirectAdOpened(ad.getId(), ad);
        }
    }
}
