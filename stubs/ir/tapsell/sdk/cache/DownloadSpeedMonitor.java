// Replacement for the Tapsell SDK's download speed monitor: the measured totals shared by downloads.
package ir.tapsell.sdk.cache;

final class DownloadSpeedMonitor {
    private static final DownloadSpeedMonitor INSTANCE = new DownloadSpeedMonitor();
    volatile boolean active;
    long totalBytes;
    long totalWaitMillis;
    long totalMillis;
    /** Bytes per second. */
    volatile long downloadSpeed;

    static DownloadSpeedMonitor getInstance() {
        return INSTANCE;
    }
}
