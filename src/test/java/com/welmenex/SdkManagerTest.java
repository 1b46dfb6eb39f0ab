package com.welmenex;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.welmenex.b.a.UpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    @Test
    public void registerSendsInstallationAndUpdateCheckTellsBothAnswersForItsAppKey() {
        standin.StandIn.launch();
        com.welmenex.irib.TestSupport.freshQueue();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.register(activity, "irib-studio", "pid-1");
        assertTrue(await(() -> get("http://service.example/test/kept?key=installation%20pid-1") != null));

        // A one-element array lets the anonymous listener write the answer: -1 means nothing heard
        // yet, 0 means no update, and otherwise the version code.
        int[] heard = {-1};
        UpdateListener listener = new UpdateListener() {
            public void onUpdateAvailable(int latestVersionCode) { heard[0] = latestVersionCode; }
            public void onNoUpdate() { heard[0] = 0; }
        };
        SdkManager.checkForUpdates(activity, listener);
        assertTrue(await(() -> heard[0] == 0));

        get("http://service.example/test/latest?app_key=irib-studio&version_code=805");
        try {
            SdkManager.checkForUpdates(activity, listener);
            assertTrue(await(() -> heard[0] == 805));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the click's work, which is expected to start a view of the store page
            // for the app's package.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://play.google.com/store/apps/details?id=com.welmenex.irib",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            get("http://service.example/test/latest?app_key=irib-studio&version_code=804");
        }
    }
}
