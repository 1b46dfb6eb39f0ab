/*
 * Robolectric tests that build a j around a fixed clock, a shared cache field and a settings URL.
 * They compare the g of what a() returns with the JSON read back through cache.a(). They cover a
 * first load, an unexpired entry, an expired entry, a broken URL with and without a stored entry,
 * and a call with SKIP_CACHE_LOOKUP.
 */
package io.fabric.sdk.android.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import io.fabric.sdk.android.a.b.k;
import io.fabric.sdk.android.a.e.e;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    /**
     * The clock always returns this value, so every expected expiry is exact: a fetched result is
     * expected at NOW + 7200000 ms, which is two hours later.
     */
    static final long NOW = 1_000_000_000L;
    /**
     * The failure test swaps apps for gone in this template to get a URL that cannot answer.
     */
    static final String URL = "https://settings.crashlytics.example/spi/v2/platforms/android/apps/%s/settings";

    @BeforeClass
    public static void standIn() {
        standin.StandIn.launch();
    }

    private final io.fabric.sdk.android.i kit = new io.fabric.sdk.android.i(RuntimeEnvironment.getApplication());
    private final i cache = new i(kit);
    private final k clock = new k() {
        @Override
        public long a() {
            return NOW;
        }
    };

    /**
     * Each call builds a new controller, so nothing carries between calls except what the shared
     * kit and cache objects hold.
     */
    private j controller(String url) {
        return new j(kit, new w("com.welmenex.irib", "804"), clock, new v(), cache, new x(kit, null, url, new e()));
    }

    @Test
    public void answersFreshCacheAndRefetchesExpired() throws Exception {
        // first load: no instance identifier stored yet, so the stand-in answers and the cache is written
        assertEquals(NOW + 7200_000L, controller(URL).a().g);
        JSONObject written = cache.a();
        assertEquals(NOW + 7200_000L, written.getLong("expires_at"));
        assertEquals("activated", written.getJSONObject("app").getString("status"));

        // An entry whose expiry NOW + 5000 is still ahead of NOW comes back as stored, without a
        // fetch replacing it.
        cache.a(NOW + 5000, new JSONObject().put("cache_duration", 1));
        assertEquals(NOW + 5000, controller(URL).a().g);

        // An expiry 1 ms before NOW counts as expired. The next load therefore returns a fetched
        // value and overwrites both expires_at and settings_version in the cache.
        cache.a(NOW - 1, new JSONObject().put("cache_duration", 1));
        assertEquals(NOW + 7200_000L, controller(URL).a().g);
        assertEquals(NOW + 7200_000L, cache.a().getLong("expires_at"));
        assertEquals(3, cache.a().getInt("settings_version"));
    }

    @Test
    public void serviceFailureFallsBackToExpiredCacheAndSkipLookupFetches() throws Exception {
        String broken = URL.replace("apps", "gone");
        // With the broken URL and nothing stored yet, a() returns null.
        assertNull(controller(broken).a());
        cache.a(NOW - 1, new JSONObject());
        // Against the broken URL an expired entry is returned rather than null.
        assertEquals(NOW - 1, controller(broken).a().g);

        controller(URL).a();
        cache.a(NOW + 5000, new JSONObject());
        // SKIP_CACHE_LOOKUP ignores the unexpired NOW + 5000 entry and returns the fetched NOW +
        // 7200000 instead.
        assertEquals(NOW + 7200_000L, controller(URL).a(r.SKIP_CACHE_LOOKUP).g);
    }
}
