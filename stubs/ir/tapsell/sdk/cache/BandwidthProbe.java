// Replacement for the Tapsell SDK's bandwidth probe: the active network's downstream speed (type 1, bytes/s).
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Pair;

final class BandwidthProbe {
    static Pair<Integer, Long> getConnectionInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (caps == null || caps.getLinkDownstreamBandwidthKbps() <= 0)
            return null;
        return Pair.create(1, caps.getLinkDownstreamBandwidthKbps() * 125L);
    }
}
