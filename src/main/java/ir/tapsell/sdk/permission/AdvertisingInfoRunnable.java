/*
 * Reads the device's advertising info and, when an advertising id is present, stores that id and
 * the limit-ad-tracking flag in PreferenceStore for later use.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;

import ir.tapsell.sdk.PreferenceStore;
import ir.tapsell.sdk.network.requestmodels.AdInfo;
import ir.tapsell.sdk.network.requestmodels.AdInfoProvider;

public final class AdvertisingInfoRunnable implements Runnable {

    final Context context;

    public AdvertisingInfoRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Any failure, including one thrown while reading the info, is swallowed, so nothing is
        // stored and nothing reaches the caller.
        try {
            AdInfo adInfo = AdInfoProvider.getAdInfo(context);

            // Both values are written only together, so a missing id leaves any earlier stored
            // pair unchanged.
            if (adInfo.getAdvertisingId() != null) {
                PreferenceStore.initialize();
                PreferenceStore.putString(context, "advertising-client-id", adInfo.getAdvertisingId());
                PreferenceStore.initialize();
                PreferenceStore.putBoolean(context, "limit-ad-tracking-enabled", adInfo.getLimitAdTrackingEnabled());
            }
        } catch (Throwable ignored) {
        }
    }
}
