/*
 * Downloads URLs into files on disk through one shared instance and a pool of four worker threads.
 * download first claims the URL in the tracker, so a second call for the same URL spins until the
 * first finishes. It then either returns the existing file or submits a task that streams the
 * response into a "Temp"-prefixed file and renames it over the target. While reading, each task
 * adds to the shared DownloadSpeedMonitor totals and may sleep to pace itself against
 * BandwidthProbe's connection info. Results go to the listener when one is given; without one the
 * caller blocks and gets the file back.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import ir.tapsell.sdk.cache.DiskCache.CacheConfig;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.network.remote.RemoteFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public final class FileDownloader {
    /**
     * Guards creation of the single instance in getInstance; its one permit makes it a mutex.
     */
    final private static Semaphore lock = new Semaphore(1);
    private static FileDownloader instance = null;
    /**
     * Holds the URLs in progress: download adds a URL under tracker.lock, and markFinished removes
     * it, which frees any caller spinning on the same URL.
     */
    private DownloadTracker tracker = new DownloadTracker();
    /**
     * Four threads run download tasks, so at most four files stream at once and further
     * submissions queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);

    private FileDownloader() {
    }

    /**
     * The null check outside the semaphore skips locking once the instance exists, and the check
     * inside stops two threads that both saw null from building two instances. If acquire is
     * interrupted the error is reported, creation goes ahead and release still runs.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
                ErrorReporter.report();
            }
            if (instance == null) {
                instance = new FileDownloader();
            }
            lock.release();
        }
        return instance;
    }

    /**
     * Returns the absolute path only when isCached finds the file; otherwise, including a null
     * context or name, it returns null.
     */
    public static String getFilePath(Context context, CacheConfig cacheConfig, String fileName) {
        if (isCached(context, cacheConfig, fileName)) {
            return new File(cacheConfig.cacheDir, fileName).getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Only checks that a file of that name exists in cacheConfig.cacheDir; the context serves only
     * as a null guard, and cacheConfig is dereferenced without a check.
     */
    public static boolean isCached(Context context, CacheConfig cacheConfig, String fileName) {
        if (context == null || fileName == null)
            return false;

        File cacheFile = new File(cacheConfig.cacheDir, fileName);
        return cacheFile.exists();
    }

    /**
     * Never asks for a remote check, so an already cached file is returned as is, and cleanup uses
     * the config's maxFileCount, where 0 means no cleaning.
     */
    public final void downloadWithConfig(Context context, String url, CacheConfig cacheConfig, String targetFileName,
                                         DownloadListener listener) {
        this.download(context, url, targetFileName, cacheConfig.cacheDir, false, cacheConfig.maxFileCount, listener);
    }

    /**
     * Returns the file when it is already present, or when listener is null and the download
     * succeeds; with a listener a new download returns null at once and reports through the
     * callbacks. needsCheckingRemote makes an existing file be fetched again whenever
     * RemoteFunction reports availability.
     */
    final File download(final Context context, final String url, final String targetFileName,
                        final File directory, boolean needsCheckingRemote, final int maxFileCount,
                        final DownloadListener listener) {
        // Invalid arguments fail before the URL is claimed, so nothing has to be released from the
        // tracker.
        if (context == null || url == null || targetFileName == null || directory == null) {
            if (listener != null)
                listener.onFailed(url);
            return null;
        }

        // Preventing simultaneous download requests
        try {
            tracker.lock.acquire();
            // The lock is dropped while yielding so the owner can call markFinished, then retaken
            // to recheck. Example: two callers for one URL; the second loops until the first task
            // removes the URL, then finds the finished file and takes the cached branch.
            while (tracker.activeUrls.contains(url)) {
                tracker.lock.release();
                Thread.yield();
                tracker.lock.acquire();
            }
            tracker.activeUrls.add(url);
            tracker.lock.release();
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
            ErrorReporter.report();
        }

        // The mkdirs result is ignored; a failure surfaces when the temp file cannot be opened,
        // which counts as a failed attempt.
        if (!directory.exists()) directory.mkdirs();
        final File file = new File(directory, targetFileName);

        // Downloads when the file is missing, or when a refresh is asked for and remote is
        // available; otherwise the existing file is handed back.
        if (!file.exists() || (needsCheckingRemote && RemoteFunction.getInstance().isAvailable(context))) {
            // Reached for a missing file with no remote available; the URL is released before
            // onUnavailable, so a later call is not blocked.
            if (!RemoteFunction.getInstance().isAvailable(context)) {
                tracker.markFinished(url);

                if (listener != null)
                    listener.onUnavailable();

                return null;
            }
            // Writing under a separate name keeps a half-written download from appearing under the
            // target name that isCached checks.
            final File tmpFile = new File(directory, "Temp" + targetFileName);
            // Clears a stale temp file left by an earlier attempt.
            if (tmpFile.isFile()) tmpFile.delete();
            // The retry loop and both streams live inside the task, so each attempt reopens the
            // connection and rewrites the temp file from its start.
            final Future<File> future = executor.submit(new Callable<File>() {
                private File downloadFile() {
                    InputStream in = null;
                    FileOutputStream out = null;

                    // Retrying download request for 3 times, in case of error
                    for (int retryCount = 0; retryCount < 3; retryCount++) {
                        Throwable error;
                        try {

                            // Establish a connection with server
                            URLConnection urlConnection = new URL(url).openConnection();
                            // Four minutes to connect and one hour between reads before a timeout
                            // ends the attempt.
                            urlConnection.setConnectTimeout(240_000);
                            urlConnection.setReadTimeout(3_600_000);
                            urlConnection.setRequestProperty("connection", "close");
                            urlConnection.connect();

                            // Get request stream and open output file
                            in = urlConnection.getInputStream();
                            // Opening the stream truncates the temp file, so a retry overwrites
                            // what a failed attempt wrote.
                            out = new FileOutputStream(tmpFile);

                            byte[] buffer = new byte[2 * 1024];
                            int readBytes;
                            long lastFetchMillis = SystemClock.elapsedRealtime();
                            long sliceStartMillis = lastFetchMillis, nowMillis;
                            long offsetWaitMillis;
                            int lastFetchLength = 0;
                            int totalRead = 0;
                            // Speed totals are updated each time more than 51,200 bytes (50 *
                            // 1024) have been read since the last update.
                            long speedUpdateFrequency = 50 * 1024; // in bytes
                            long additionalWaitMillis = 0L;
                            // Length of a pacing slice: the throttle check runs once more than 100
                            // ms have passed since the slice began.
                            long constantSleepStackLengthMillis = 100L;

                            // The totals below are only added while this flag is true.
                            DownloadSpeedMonitor.getInstance().active = true;

                            // One chunk is read before the loop, and each pass writes the current
                            // chunk and then reads the next, so the loop ends when read returns
                            // -1.
                            readBytes = in.read(buffer);
                            totalRead += readBytes;

                            while (readBytes >= 0) {
                                // An interrupted worker closes both streams and stops without
                                // trying again.
                                if (Thread.currentThread().isInterrupted()) {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (Throwable e) {
                                            Log.getStackTraceString(e);
                                            ErrorReporter.report();
                                        }
                                        in = null;
                                    }
                                    try {
                                        out.close();
                                    } catch (Throwable e) {
                                        Log.getStackTraceString(e);
                                        ErrorReporter.report();
                                    }
                                    out = null;

                                    listener.onFailed(url);

                                    return null;
                                }

                                out.write(buffer, 0, readBytes);

                                readBytes = in.read(buffer);
                                totalRead += readBytes;

                                // Update current download speed in download speed monitor
                                if (totalRead - lastFetchLength > speedUpdateFrequency) {
                                    DownloadSpeedMonitor monitor = DownloadSpeedMonitor.getInstance();
                                    // elapsedMillis spans everything since the last update,
                                    // including throttling sleeps, which additionalWaitMillis
                                    // carries so they can be subtracted.
                                    long elapsedMillis = SystemClock.elapsedRealtime() - lastFetchMillis;
                                    // The totals are shared by the four worker threads.
                                    synchronized (monitor) {
                                        if (monitor.active) {
                                            // downloadSpeed is bytes per second of active time:
                                            // 512,000 bytes over 2,000 ms with 400 ms asleep gives
                                            // 512000 * 1000 / 1600 = 320,000.
                                            monitor.totalBytes += totalRead - lastFetchLength;
                                            monitor.totalWaitMillis += additionalWaitMillis;
                                            monitor.totalMillis += elapsedMillis;
                                            // Active time under a millisecond counts as one.
                                            monitor.downloadSpeed = monitor.totalBytes * 1000L
                                                    / Math.max(1L, monitor.totalMillis - monitor.totalWaitMillis);
                                        }
                                    }
                                    // Resets the window so the next update counts only bytes, time
                                    // and sleep after this point.
                                    lastFetchLength = totalRead;
                                    lastFetchMillis = SystemClock.elapsedRealtime();
                                    additionalWaitMillis = 0L;
                                }

                                // Check if passed logical time from last check exceeds a constant value
                                if ((nowMillis = SystemClock.elapsedRealtime()) - sliceStartMillis > constantSleepStackLengthMillis) {

                                    // Get last detected download speed from download speed monitor
                                    long downloadSpeed =
                                            DownloadSpeedMonitor.getInstance().downloadSpeed;

                                    // No wait if there was no info about download speed
                                    if (downloadSpeed > 0) {
                                        Pair<Integer, Long> sessionInfo =
                                                BandwidthProbe.getConnectionInfo(context);

                                        // No wait if there was no info about current internet connection
                                        if (sessionInfo != null && sessionInfo.first != null
                                                && sessionInfo.first != 0) {

                                            // first == 2 takes second directly as the percent;
                                            // first == 1 treats second as a speed and divides the
                                            // smaller of it and the measured speed by the measured
                                            // speed. Any other value keeps -1, which the clamp
                                            // raises to 10. Example: second 200, speed 1,000 gives
                                            // 200 * 100 / 1000 = 20.
                                            long speedPercent = -1L; // Relative connection speed in percent
                                            if (sessionInfo.first == 2) {
                                                speedPercent = sessionInfo.second;
                                            } else if (sessionInfo.first == 1) {
                                                speedPercent = sessionInfo.second > downloadSpeed ?
                                                        downloadSpeed : sessionInfo.second;
                                                speedPercent = speedPercent * 100 / downloadSpeed;
                                            }
                                            // The clamp to 10..100 caps the wait at nine times the
                                            // slice and keeps the division below from seeing zero.
                                            if (speedPercent < 10L) speedPercent = 10L;
                                            else if (speedPercent > 100L) speedPercent = 100L;

                                            // No wait if current connection speed is 100%
                                            if (speedPercent < 100L) {
                                                offsetWaitMillis = nowMillis - sliceStartMillis;
                                                // Sleeps so that the slice ends up as speedPercent
                                                // of the total time: a 150 ms slice at 40 percent
                                                // waits (100 - 40) * 150 / 40 = 225 ms, making 150
                                                // of 375 ms active.
                                                offsetWaitMillis = (100L - speedPercent) * offsetWaitMillis / speedPercent;
                                                additionalWaitMillis += offsetWaitMillis;

                                                try {
                                                    Thread.sleep(offsetWaitMillis);
                                                } catch (Throwable e) {
                                                    Log.getStackTraceString(e);
                                                    ErrorReporter.report();
                                                }
                                            }
                                        }
                                    }

                                    // The next slice starts after the sleep, so sleep time is not
                                    // counted as slice time.
                                    sliceStartMillis = SystemClock.elapsedRealtime();
                                }
                            }

                            // The output is flushed and closed before the rename so every byte is
                            // written under the temp name first.
                            try {
                                out.flush();
                                out.close();
                            } catch (Throwable e) {
                                Log.getStackTraceString(e);
                                ErrorReporter.report();
                            }

                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Throwable e) {
                                    Log.getStackTraceString(e);
                                    ErrorReporter.report();
                                }
                                in = null;
                            }

                            // The rename replaces a target already on disk, as in a refresh.
                            if (tmpFile.renameTo(file)) {
                                // Mark downloaded url as finished downloading
                                tracker.markFinished(url);

                                // With a listener, cleaning runs here before onDownloaded; without
                                // one, download cleans after future.get instead.
                                if (listener != null) {
                                    // Clean cache dir if needed
                                    if (maxFileCount != 0)
                                        FileCleaner.clean(directory, maxFileCount);

                                    // Notifying successful download
                                    listener.onDownloaded(file);
                                }

                                return file;
                            } else {
                                // A failed rename is handled like any other error: caught below,
                                // the temp file deleted and the next attempt made.
                                throw new RuntimeException("Cannot rename temp downloaded file to target file.");
                            }
                        } catch (Throwable e) {
                            // Any failure falls through to cleanup and the next of the three
                            // attempts; the streams may still be open if the error came
                            // mid-transfer.
                            error = e;
                            Log.getStackTraceString(e);
                            ErrorReporter.report();
                        }

                        // Deletes the partial temp file so the next attempt or a later call starts
                        // from nothing.
                        try {
                            tmpFile.delete();
                        } catch (Throwable e) {
                            Log.getStackTraceString(e);
                            ErrorReporter.report();
                        }

                        if (in != null) {
                            try {
                                in.close();
                            } catch (Throwable e) {
                                Log.getStackTraceString(e);
                                ErrorReporter.report();
                            }
                            in = null;
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (Throwable e) {
                                Log.getStackTraceString(e);
                                ErrorReporter.report();
                            }
                            out = null;
                        }

                        Log.getStackTraceString(error);
                        ErrorReporter.report();
                    }

                    // After three failed attempts the URL is released before onFailed, so a new
                    // call made from the callback is not held up by the tracker.
                    if (tracker != null) {
                        tracker.markFinished(url);
                    }

                    if (listener != null)
                        listener.onFailed(url);

                    return null;
                }

                @Override
                public File call() {
                    return downloadFile();
                }
            });

            if (listener == null) {
                // The task clears the URL from the tracker when it ends, so another call for the
                // same URL waits until then.
                File resultFile = null;
                try {
                    // An interrupted wait or a task exception yields null, while the task may keep
                    // running and release the URL later.
                    resultFile = future.get();
                } catch (InterruptedException | ExecutionException e) {
                    Log.getStackTraceString(e);
                    ErrorReporter.report();
                }
                // Cleaning runs only after a successful download, and a maxFileCount of 0 turns it
                // off.
                if (resultFile != null && maxFileCount != 0)
                    FileCleaner.clean(directory, maxFileCount);

                return resultFile;
            } else {
                // With a listener the result arrives by callback, so this returns null right away.
                return null;
            }
        } else {
            // Existing file with no refresh needed: the URL is released and the file handed back
            // without touching the network.
            tracker.markFinished(url);

            if (listener != null)
                listener.onDownloaded(file);

            return file;
        }
    }

    /**
     * onDownloaded is called for a fresh or cached file; onFailed gets the URL for bad arguments,
     * interruption or three failed attempts; onUnavailable is called when a missing file cannot be
     * fetched because remote is unavailable.
     */
    public interface DownloadListener {
        void onDownloaded(File file);

        void onFailed(String url);

        void onUnavailable();
    }
}
