/*
 * Reports installs of suggested apps: for stored suggestion records whose call-to-action type is
 * 1, it checks whether the named package is installed at the required version and, if so, posts
 * the record's ids to a remote endpoint. A successful post removes that suggestion from the cached
 * records. reportIfDue throttles runs, and each run hands its work from a new thread to
 * BackgroundExecutor.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import ir.tapsell.sdk.CacheManager;
import ir.tapsell.sdk.PreferenceStore;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.models.SuggestionRecord;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.RemoteRequests;
import ir.tapsell.sdk.utils.BackgroundExecutor;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TrackerInstallsReporter extends Thread {
    Context context;
    /**
     * Start time of the last launched run, in milliseconds; 0 means no run yet, so the first call
     * always passes this check.
     */
    private static Long lastRunStart = 0l;

    private TrackerInstallsReporter(Context context) {
        this.context = context;
    }

    /**
     * Two throttles: no run within 24 hours (86,400,000 ms) of the last completed pass, and none
     * within 5 minutes (300,000 ms) of the last start. Example: a pass at 10:00 blocks calls until
     * 10:00 next day; a start at 12:00 blocks until 12:05 even if that run failed.
     */
    public static synchronized void reportIfDue(Context context) {
        PreferenceStore.initialize();
        // Null when no pass has ever completed, which skips the 24-hour check.
        Long lastReport = PreferenceStore.getLong(context, "last-tracker-installs-report", null);
        if (lastReport != null && (new Date().getTime() < lastReport + 24 * 60 * 60 * 1000)) {
            return;
        }

        if (lastRunStart + 5 * 60 * 1000 > new Date().getTime())
            return;

        // Set under the lock before the run starts, so a second call at once sees the throttle.
        lastRunStart = new Date().getTime();
        (new TrackerInstallsReporter(context)).start();
    }

    @Override
    public void run() {
        super.run();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheManager.initialize();
                    SuggestionRecord[] records = CacheManager.getSuggestionRecords(context);

                    // Returns before the timestamp is written, so with no records only the
                    // 5-minute throttle applies to the next call.
                    if (records == null || records.length == 0) {
                        return;
                    }

                    // Only type-1 actions with both ids present are checked; others stay in the
                    // cache untouched.
                    for (SuggestionRecord record : records) {
                        if (record != null
                                && record.callToAction != null
                                && record.callToAction.type != null
                                && record.suggestionId != null
                                && record.callToActionId != null
                                && record.callToAction.type == 1) {
                            // A missing version code becomes 0, so any installed version of the
                            // package qualifies.
                            int installVersion = record.callToAction.versionCode == null ? 0 : record.callToAction.versionCode;
                            String packageName = record.callToAction.packageName;
                            final UUID suggestionId = record.suggestionId;
                            UUID callToActionId = record.callToActionId;

                            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                            for (PackageInfo packageInfo : packages) {
                                // An installed version below the required one is skipped, so the
                                // record stays for a later pass once the app updates.
                                if (packageInfo.packageName.equals(packageName)) {
                                    if (packageInfo.versionCode < installVersion)
                                        continue;
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("suggestionId", suggestionId);
                                    data.put("callToActionId", callToActionId);
                                    // One POST_JSON request per matching record, with the
                                    // suggestion and call-to-action ids as the body; the request
                                    // completes asynchronously through the listener.
                                    RemoteRequests.request(context,
                                            "https://api.adnetwork.example/v2/suggestions/tracker/done/",
                                            null,
                                            data,
                                            RemoteFunction.RequestMode.POST_JSON,
                                            String.class,
                                            new RemoteRequests.RequestListener() {
                                                @Override
                                                public void onStarted() {
                                                }

                                                @Override
                                                public void onSuccess(Object o) {
                                                    // Cache changes run on the background executor, away
                                                    // from the listener's thread.
                                                    BackgroundExecutor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // drop the reported suggestion from the stored records
                                                            CacheManager.initialize();
                                                            // Re-reads the cache instead of reusing the earlier
                                                            // array, so records stored since the scan are kept.
                                                            SuggestionRecord[] storedRecords = CacheManager.getSuggestionRecords(context);
                                                            if (storedRecords == null)
                                                                return;
                                                            List<SuggestionRecord> remaining = new ArrayList<>(Arrays.asList(storedRecords));
                                                            Iterator<SuggestionRecord> iterator = remaining.iterator();
                                                            while (iterator.hasNext()) {
                                                                SuggestionRecord storedRecord = iterator.next();
                                                                // Removes every record carrying the reported
                                                                // suggestion id, not only the one that was matched.
                                                                if (storedRecord.suggestionId != null && storedRecord.suggestionId.equals(suggestionId)) {
                                                                    iterator.remove();
                                                                }
                                                            }
                                                            SuggestionRecord[] remainingRecords = remaining.toArray(new SuggestionRecord[remaining.size()]);
                                                            // The remaining records are serialized with the
                                                            // custom Gson and written back under this cache key.
                                                            CacheManager.putString(context, "check-app-installation",
                                                                    GsonHelper.getCustomGson().toJson(remainingRecords));
                                                        }
                                                    });
                                                }

                                                // A failed request leaves the record in the cache,
                                                // so it is sent again on a later due pass.
                                                @Override
                                                public void onFailure(int statusCode, Throwable e) {
                                                }
                                            },
                                            false,
                                            true);
                                    // Stops scanning packages after sending one request for this
                                    // record.
                                    break;
                                }
                            }
                        }
                    }
                    // Written once the loop has issued its requests, without waiting for their
                    // results, so the 24-hour gap starts from the scan.
                    PreferenceStore.initialize();
                    PreferenceStore.putLong(context, "last-tracker-installs-report", new Date().getTime());
                } catch (Throwable e) {
                    Log.getStackTraceString(e);
                    ErrorReporter.report();
                }
            }
        });
    }
}
