/* Replacement for Fabric's Kit: a component of the SDK, with the app's context. */
package io.fabric.sdk.android;

import android.content.Context;

public class i {
    public final Context context;

    public i(Context context) {
        this.context = context;
    }
}
