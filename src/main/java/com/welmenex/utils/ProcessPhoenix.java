/*
 * Offers a single static call, triggerRebirth, and cannot be instantiated.
 */
package com.welmenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app from its launcher activity in a new, cleared task.
 */
public final class ProcessPhoenix {

    private ProcessPhoenix() {
    }

    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent for the package nothing happens.
        if (intent == null)
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // An Activity caller is finished too; any other context only starts the new task.
        if (context instanceof Activity)
            ((Activity) context).finish();
    }
}
