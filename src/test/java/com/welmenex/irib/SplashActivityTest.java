package com.welmenex.irib;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.network.ProfileRequest;
import com.welmenex.irib.profile.ProfileUtils;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void launch() {
        standin.StandIn.launch();
    }

    @After
    public void up() throws Exception {
        // Runs after every test, even a failing one, so the host is not left down for the next
        // test.
        TestSupport.down("media-api.example", false);
    }

    private static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by 1 s, so posts delayed up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static Intent opened(SplashActivity splash) {
        Intent[] next = new Intent[1];
        // Polls for the first activity the splash starts; the array lets the lambda keep it.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void failureShowsRetryAndRetryAsksAgain() throws Exception {
        // With the host marked down, the test expects the splash to show its error and retry
        // button.
        TestSupport.down("media-api.example", true);
        SplashActivity splash = start();
        assertTrue(await(() -> splash.findViewById(R.id.splash_retry_btn).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_error).getVisibility());

        TestSupport.down("media-api.example", false);
        splash.findViewById(R.id.splash_retry_btn).performClick();
        // Retry hides itself right on the click, before any answer comes back.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_retry_btn).getVisibility());
        assertEquals(ProviderActivity.class.getName(), opened(splash).getComponent().getClassName());
    }

    @Test
    public void guestIsSavedAndKnownTokenGetsSameUserBack() {
        SplashActivity first = start();
        assertEquals(ProviderActivity.class.getName(), opened(first).getComponent().getClassName());
        String id = ProfileUtils.getUserId(first);
        // "0" is the ID once logged out (see the last test), so a guest must get another one.
        assertNotEquals("0", id);
        assertTrue(ProfileUtils.getUserInfo(first).level < 10);

        SplashActivity second = start();
        opened(second);
        // The second launch sends the saved credentials and is expected to get back the same user
        // ID.
        assertEquals(id, ProfileUtils.getUserId(second));
    }

    @Test
    public void needLoginLogsOut() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // apply writes in the background, but the preferences in memory change at once, so the
        // request below sees ID 77 and the token.
        context.getSharedPreferences("user", 0).edit().putString("id", "77").putString("_token", "stale").apply();
        boolean[] needLogin = new boolean[1];
        // Auth params come from the preferences set above; only onNeedLogin records anything, and
        // the other failures are reported as handled.
        new ProfileRequest(context, ProfileUtils.addAuthParams(context, new HashMap<>()), 2, new ProfileRequest.ProfileCallback() {
            public void onSuccess(int type, JSONObject response) {}
            public boolean handleFailure(int type) { return true; }
            public void onNeedLogin(int type) { needLogin[0] = true; }
            public boolean handleConnectionError() { return true; }
        }).fetch(ir.yrajabi.BetterActivity.TAG);
        assertTrue(await(() -> needLogin[0]));
        // Logging out sets the stored user ID back to "0".
        assertEquals("0", ProfileUtils.getUserId(context));
    }
}
