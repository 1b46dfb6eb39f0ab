/*
 * Checks that BaseNetworkTask.cancelRequests drops only the requests fetched under a given tag.
 * login() starts a ProfileRequest whose success, failure and connection-error callbacks all set
 * one flag, so the test can tell whether any answer came back for each tag.
 */
package com.welmenex.irib.network;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseNetworkTaskTest {
    /**
     * A one-element array lets the anonymous callback set the flag, since a local it captures must
     * be effectively final.
     */
    private static boolean[] login(Context context, String tag) {
        boolean[] answered = new boolean[1];
        new ProfileRequest(context, new HashMap<>(), new ProfileRequest.ProfileCallback() {
            public void onSuccess(int type, JSONObject response) { answered[0] = true; }
            // The assignment also returns true, which reports the failure as handled.
            public boolean handleFailure(int type) { return answered[0] = true; }
            public void onNeedLogin(int type) {}
            public boolean handleConnectionError() { return answered[0] = true; }
        }).fetch(tag);
        return answered;
    }

    @Test
    public void cancelRequestsCancelsTheQueueTheRequestsGoThrough() {
        StandIn.launch();
        Context context = RuntimeEnvironment.getApplication();
        boolean[] cancelled = login(context, "cancelled");
        boolean[] kept = login(context, "kept");
        BaseNetworkTask.cancelRequests(context, "cancelled");
        assertTrue(await(() -> kept[0]));
        // Checked after the kept request has answered: this await must end false, with no answer
        // for the cancelled one.
        assertFalse(await(() -> cancelled[0]));
    }
}
