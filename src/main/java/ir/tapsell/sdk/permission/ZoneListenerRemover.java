/*
 * A Runnable that, when run, asks the DirectAdNotifier's service to remove the zone's listener
 * after the direct ad was shown, if a service exists.
 */
package ir.tapsell.sdk.permission;

public final class ZoneListenerRemover implements Runnable {

    final DirectAdNotifier notifier;
    final String zoneId;

    public ZoneListenerRemover(DirectAdNotifier notifier, String zoneId) {
        this.notifier = notifier;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        if (notifier.communicationService != null) {
            notifier.communicationService.removeZoneListenerAfterDirectAdShowingWasCalled(zoneId);
        }
    }
}
