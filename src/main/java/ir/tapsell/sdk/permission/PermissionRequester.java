/*
 * Entry point for permission requests: it registers the caller's callback under its request code
 * and, if no request with that code is pending, adds a PermissionDialogFragment to the activity to
 * carry it out. Later callers with the same code join the pending request and receive the same
 * outcome.
 */
package ir.tapsell.sdk.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public final class PermissionRequester {

    @SuppressLint("NewApi")
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions,
                                          final Integer requestCode,
                                          final PermissionCallback callback) {

        // A null activity or request code, or a finishing or destroyed activity, makes the call do
        // nothing, and the callback is never registered or told.
        if (activity != null && requestCode != null && !activity.isFinishing()) {
            if (!activity.isDestroyed()) {
                CallbackRegistry registry = CallbackRegistry.getInstance();
                // A non-empty callback list means a dialog for this code is still running, because
                // every outcome removes the entry.
                boolean requested = registry.listeners != null && registry.listeners.containsKey(requestCode) && registry.listeners.get(requestCode) != null && registry.listeners.get(requestCode).size() > 0;
                if (!requested) {
                    CallbackRegistry.getInstance().addListener(requestCode, callback);

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    // The five fixed strings are, in order, the rationale message, positive
                    // button, negative button, settings message and settings button texts.
                    PermissionDialogFragment fragment = PermissionDialogFragment.newInstance(
                            permissions,
                            requestCode,
                            "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f",
                            "\u0628\u0627\u0634\u0647",
                            "\u0628\u06cc\u062e\u06cc\u0627\u0644",
                            "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f. \u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0628\u0627\u06cc\u062f \u0628\u0647 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0631 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0628\u0631\u0648\u06cc\u062f.",
                            "\u0628\u0631\u0648 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a");

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(fragment, "TapsellPermissionFragment");
                    // Commits even after the activity's state was saved, instead of throwing, at
                    // the cost that the fragment may be lost on recreation.
                    transaction.commitAllowingStateLoss();
                } else {
                    // Only joins the waiting list; no second dialog is shown for the same code.
                    CallbackRegistry.getInstance().addListener(requestCode, callback);
                }
            }
        }
    }
}
