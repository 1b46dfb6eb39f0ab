/*
 * A Runnable that, when run, tells the DirectAdNotifier's service that no ad is available for the
 * given zone, if a service exists.
 */
package ir.tapsell.sdk.permission;

public final class NoAdNotifier implements Runnable {

    final DirectAdNotifier notifier;
    final String zoneId;

    public NoAdNotifier(DirectAdNotifier notifier, String zoneId) {
        this.notifier = notifier;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        if (notifier.communicationService != null) {
            notifier.communicationService.onDirectNoAdAvailable(zoneId);
        }
    }
}
