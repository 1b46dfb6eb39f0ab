// Replacement for the Tapsell SDK's network helper: request modes and whether the device is online.
package ir.tapsell.sdk.network.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class RemoteFunction {
    public enum RequestMode {GET, POST_JSON}

    private static final RemoteFunction INSTANCE = new RemoteFunction();

    public static RemoteFunction getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
