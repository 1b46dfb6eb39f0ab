// Replacement for the Tapsell SDK's download tracker: the URLs being downloaded, under a lock.
package ir.tapsell.sdk.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

final class DownloadTracker {
    final Semaphore lock = new Semaphore(1);
    final Set<String> activeUrls = new HashSet<>();

    void markFinished(String url) {
        lock.acquireUninterruptibly();
        activeUrls.remove(url);
        lock.release();
    }
}
