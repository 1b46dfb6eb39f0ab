// Stand-in for the device's advertising-id service: this device has none, so the id is null.
package ir.tapsell.sdk.network.requestmodels;

import android.content.Context;

public final class AdInfoProvider {
    public static AdInfo getAdInfo(Context context) {
        return new AdInfo(null, true);
    }
}
