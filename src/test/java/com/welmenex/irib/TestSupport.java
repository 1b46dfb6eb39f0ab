package com.welmenex.irib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** What the tests share: waiting on the paused main looper, and the stand-in's test switches. */
public final class TestSupport {
    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep make the ten seconds. Idling comes before the check, so a
        // condition met by already queued work returns without any sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked failure, so callers need no throws clause for
                // it.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Takes a stand-in host down (it answers 503) or brings it back. */
    public static void down(String host, boolean on) throws Exception {
        // The server is launched first so the request to the host has something to answer it.
        StandIn.launch();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/standin/down?on=" + on).openConnection();
        // HttpURLConnection sends nothing until a response is asked for, so the request happens on
        // this line.
        connection.getResponseCode();
        connection.disconnect();
    }

    /** GETs a stand-in path (e.g. a test-only one); the body, or null when it answers 404. */
    public static String get(String url) {
        StandIn.launch();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // getInputStream throws for an error status, so 404 is checked first. Any other
                // error status ends as an IllegalStateException.
                return connection.getResponseCode() == 404 ? null : new String(connection.getInputStream().readAllBytes(), "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the app's request queue singleton, which outlives each test in the sandbox: a request
     * whose answer was still on an ended test's looper would hold back later ones with its cache key.
     */
    public static void freshQueue() {
        try {
            java.lang.reflect.Field queue = com.welmenex.irib.network.ApiClient.class.getDeclaredField("instance");
            queue.setAccessible(true);
            // The field is static, so the target object is null.
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
