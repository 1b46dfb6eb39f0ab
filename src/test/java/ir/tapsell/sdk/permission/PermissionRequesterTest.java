/*
 * Robolectric tests of the camera permission flow. requestPermissions adds a
 * PermissionDialogFragment under the tag TapsellPermissionFragment. The tests drive it by calling
 * onRequestPermissionsResult or clicking dialog buttons, and record each callback event in a list.
 * CallbackRegistry keeps callbacks per request code, so two requests with one code share a dialog
 * and both hear its outcome, and a code is dropped once its flow ends.
 */
package ir.tapsell.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback appends one word, so the tests can assert the exact order and number of
     * outcomes.
     */
    private final PermissionCallback callback = new PermissionCallback() {
        public void onGranted() { heard.add("granted"); }
        public void onDenied() { heard.add("denied"); }
        public void onDismissed() { heard.add("dismissed"); }
    };

    /**
     * Idling the main looper lets the fragment transaction commit, so the fragment can be found by
     * its tag.
     */
    private PermissionDialogFragment request(int requestCode) {
        PermissionRequester.requestPermissions(activity, CAMERA, requestCode, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return (PermissionDialogFragment) activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment");
    }

    @Test
    public void systemPromptGrantReachesTheCallback() {
        PermissionDialogFragment dialog = request(7);
        // The result arrives with code 123 rather than the caller's 7, and the callback must still
        // hear granted.
        dialog.onRequestPermissionsResult(123, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), heard);
    }

    @Test
    public void refusingTheExplanationDismissesEveryWaitingCallback() {
        // With a rationale required, the flow shows an explanation dialog whose negative button
        // refuses it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        PermissionDialogFragment dialog = request(8);
        // A second request with the same code joins the dialog already showing.
        PermissionRequester.requestPermissions(activity, CAMERA, 8, callback);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both callbacks registered under code 8 are told dismissed, one for each request.
        assertEquals(List.of("dismissed", "dismissed"), heard);
    }

    @Test
    public void goingToSettingsAfterAPermanentDenialReleasesTheCode() {
        // commit() writes the state synchronously, so the fragment created by the next request
        // already reads it.
        activity.getSharedPreferences("tapsell-preferences", Context.MODE_PRIVATE).edit().putInt("state", 2).commit();
        PermissionDialogFragment dialog = request(9);
        dialog.onRequestPermissionsResult(123, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // The positive button of the alert shown after the denial ends the flow. The callback
        // hears dismissed and code 9 is removed from the registry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismissed"), heard);
        assertFalse(CallbackRegistry.getInstance().listeners.containsKey(9));
    }

    @Test
    public void callbacksOfACodeOutsideTheSmallIntegersOutliveACollection() throws InterruptedException {
        // Integer.valueOf caches only -128 to 127, so code 1000 boxes to a fresh object each time.
        // The repeated System.gc calls check that the callback stays registered and is still told
        // dismissed when removed.
        CallbackRegistry.getInstance().addListener(1000, callback);
        for (int i = 0; i < 5; i++) {
            System.gc();
            Thread.sleep(20);
        }
        CallbackRegistry.getInstance().removeListeners(1000);
        assertEquals(List.of("dismissed"), heard);
    }
}
