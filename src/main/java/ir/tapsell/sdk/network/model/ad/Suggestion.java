/*
 * Base for one ad suggestion parsed from JSON, holding its ids, texts, creative, tracker and
 * eligibility rule. isEligible decides from the rule and the installed packages whether the
 * suggestion may be shown, and SuggestionResponse.removeIneligible calls it for each entry.
 * reportFilled, reportDoing and reportDone each send one event to the server once per instance.
 * When the send fails or is not sent, the event is stored locally. reportDoing and reportDone also
 * save a tracker record in the background when the tracker type is 1.
 */
package ir.tapsell.sdk.network.model.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import ir.tapsell.sdk.CacheManager;
import ir.tapsell.sdk.models.SuggestionRecord;
import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.network.remote.EventReporter;
import ir.tapsell.sdk.network.remote.RemoteRequests;
import ir.tapsell.sdk.permission.TrackerInstallsReporter;
import ir.tapsell.sdk.utils.ActionListener;
import ir.tapsell.sdk.utils.AdEventLogger;
import ir.tapsell.sdk.utils.BackgroundExecutor;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public abstract class Suggestion<T extends Creative> implements Serializable {
    @SerializedName("suggestionId")
    public UUID suggestionId;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("callToActionId")
    public UUID callToActionId;

    @SerializedName("expirationTimeInMillis")
    public Long expirationTimeInMillis;
    @SerializedName("suggestionValidationRule")
    private ValidationRule validationRule;
    @SerializedName("tracker")
    public Tracker tracker;
    @SerializedName("creative")
    public T creative;

    /**
     * Once-only guards for the three report methods. They are set before the request goes out, so
     * calling a method again never retries a failed send. Because they are mapped with
     * SerializedName, they are written and read with the rest of the object.
     */
    @SerializedName("filledIsReported")
    private boolean filledIsReported = false;
    @SerializedName("doingIsReported")
    private boolean doingIsReported = false;
    @SerializedName("doneIsReported")
    private boolean doneIsReported = false;

    /**
     * A missing rule or rule type, types 1 and 4, and any unknown type all mean eligible; only
     * types 2 and 3 look at installed packages.
     */
    public final boolean isEligible(Context context) {
        if (validationRule == null || validationRule.type == null)
            return true;
        switch (validationRule.type) {
            case 1:
            case 4:
                return true;
            // Type 2 requires the package to be installed, and at least minVersion when that is
            // set. Example: minVersion 10 with an installed versionCode of 9 returns false, and a
            // package that is not installed also returns false.
            case 2:
                if (validationRule.packageName == null) {
                    return true;
                }
                PackageManager packageManager = context.getPackageManager();
                // Scans every installed application for an exact package name match. Case 3 reuses
                // these manager and list variables because switch cases share one scope.
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo appInfo : packages) {
                    if (validationRule.packageName.equals(appInfo.packageName)) {
                        try {
                            if (validationRule.minVersion != null) {
                                PackageInfo pInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                                return pInfo.versionCode >= validationRule.minVersion;
                            } else {
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the version lookup fails after the package matched, the error is
                            // logged and the break leads to return false.
                            ErrorLogger.log(e);
                        }
                        break;
                    }
                }
                return false;
            // Type 3 is the inverse: eligible when the package is absent or older than minVersion.
            // A null packageName matches no package, so it counts as eligible. A null or -1
            // minVersion makes any installed version ineligible.
            case 3:
                packageManager = context.getPackageManager();
                packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo appInfo : packages) {
                    if (appInfo.packageName.equals(validationRule.packageName)) {
                        try {
                            if (validationRule.minVersion != null && validationRule.minVersion != -1) {
                                PackageInfo pInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                                return pInfo.versionCode < validationRule.minVersion;
                            } else {
                                return false;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A failed version lookup logs the error, breaks out and falls through
                            // to return true, the opposite of case 2.
                            ErrorLogger.log(e);
                        }
                        break;
                    }
                }
                return true;
            default:
                return true;
        }
    }


    /**
     * Sends event code 4 and, for ad suggestions, logs ad event 3; the listener, which may be
     * null, hears the server outcome. Unlike in reportDoing, the tracker save below runs even when
     * suggestionId is null.
     */
    public final void reportDone(final Context context, final ActionListener listener) {
        if (!doneIsReported) {
            // The flag is set first, so any later call does nothing.
            doneIsReported = true;
            if (this.suggestionId != null) {
                if (this instanceof AdSuggestion)
                    AdEventLogger.logEvent(context.getApplicationContext(), 3);
                RemoteRequests.sendEvent(context, suggestionId, 4, new RemoteRequests.RequestListener() {
                    @Override
                    public void onFailure(int responseCode, Throwable error) {
                        Log.getStackTraceString(error);
                        ErrorReporter.report();
                        // A failed send is stored with the application context under the
                        // suggestion id and event code, so the event is kept; onNotSent does the
                        // same.
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 4);
                        if (listener != null)
                            listener.onFailure();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (listener != null)
                            listener.onSuccess();
                    }

                    @Override
                    public void onNotSent() {
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 4);
                        if (listener != null)
                            listener.onNotSent();
                    }
                });
            }
            // For tracker type 1, builds a record from this suggestion off the calling thread,
            // saves it, and asks TrackerInstallsReporter to report if due.
            if (this.tracker != null && tracker.type != null && tracker.type == 1) {
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        SuggestionRecord record = SuggestionRecord.fromSuggestion(Suggestion.this);
                        CacheManager.getInstance();
                        CacheManager.save(context.getApplicationContext(), record);
                        TrackerInstallsReporter.reportIfDue(context.getApplicationContext());
                    }
                });
            }
        }
    }

    /**
     * Sends event code 5 once, without a listener; success is ignored, and a failure or not-sent
     * result stores the event locally, as in reportDone.
     */
    public final void reportFilled(final Context context) {

        if (!filledIsReported) {
            filledIsReported = true;
            if (this.suggestionId != null) {
                RemoteRequests.sendEvent(context, suggestionId, 5, new RemoteRequests.RequestListener() {
                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onFailure(int responseCode, Throwable error) {
                        Log.getStackTraceString(error);
                        ErrorReporter.report();
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 5);
                    }

                    @Override
                    public void onNotSent() {
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 5);
                    }
                });
            }
        }
    }

    /**
     * Sends event code 2 once and logs ad event 2 for ad suggestions; everything here, including
     * the tracker save, needs a non-null suggestionId.
     */
    public final void reportDoing(final Context context) {
        if (!doingIsReported) {
            doingIsReported = true;
            if (this.suggestionId != null) {
                if (this instanceof AdSuggestion)
                    AdEventLogger.logEvent(context.getApplicationContext(), 2);
                // The background save is queued before the request, so it does not wait for the
                // server result.
                if (this.tracker != null && tracker.type != null && tracker.type == 1) {
                    BackgroundExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            SuggestionRecord record = SuggestionRecord.fromSuggestion(Suggestion.this);
                            CacheManager.getInstance();
                            CacheManager.save(context.getApplicationContext(), record);
                            TrackerInstallsReporter.reportIfDue(context.getApplicationContext());
                        }
                    });
                }
                RemoteRequests.sendEvent(context, suggestionId, 2, new RemoteRequests.RequestListener() {
                    @Override
                    public void onFailure(int responseCode, Throwable error) {
                        Log.getStackTraceString(error);
                        ErrorReporter.report();
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 2);
                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onNotSent() {
                        EventReporter.storeEvent(context.getApplicationContext(), suggestionId.toString(), 2);
                    }
                });
            }
        }
    }
}
