/* Replacement for the support library's ActivityCompat: starts an activity with options, on the framework's Activity. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {
    /**
     * Needs API 16, unlike the library's.
     */
    public static void startActivity(Activity activity, Intent intent, Bundle options) { activity.startActivity(intent, options); }
}
