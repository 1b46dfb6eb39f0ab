/* Replacement for Fabric's Kit: a component of the SDK, with the app's context. */
package io.fabric.sdk.android;

import android.content.Context;

public class i {
    public final Context g_3;

    public i(Context context) {
        g_3 = context;
    }
}
