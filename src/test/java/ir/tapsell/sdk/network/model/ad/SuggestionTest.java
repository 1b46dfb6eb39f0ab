/*
 * Tests that suggestion event reports survive a failed send. The first report is made to fail and
 * must then sit in tapsell/events.json under the files directory. It must go out together with the
 * next report, after which the file holds an empty JSON array. HTTP calls to /test endpoints set
 * up the failure and read back which events arrived, and waitFor gives the asynchronous reports
 * time to finish.
 */
package ir.tapsell.sdk.network.model.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /**
     * Calls a /test path on the ad API host with the given method and returns the body. IO errors
     * become unchecked, so the helper can be called inside lambdas.
     */
    static String standIn(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.adnetwork.example" + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time
        // so posted work runs. It fails if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void failedEventIsStoredAndSentWithTheNextOne() throws Exception {
        standin.StandIn.launch();
        Context context = RuntimeEnvironment.getApplication();
        String first = "e7e7e7e7-0000-4000-8000-000000000001", second = "e7e7e7e7-0000-4000-8000-000000000002";
        StaticSuggestion filled = new Gson().fromJson("{\"suggestionId\":\"" + first + "\"}", StaticSuggestion.class);
        StaticSuggestion doing = new Gson().fromJson("{\"suggestionId\":\"" + second + "\"}", StaticSuggestion.class);
        // Makes the service refuse the next event it receives, so the filled report below fails.
        standIn("POST", "/test/fail-next-event");
        filled.reportFilled(context);
        File stored = new File(context.getFilesDir(), "tapsell/events.json");
        waitFor(() -> read(stored).contains(first));
        // The refused event must be stored locally but must not be among the events the service
        // recorded.
        assertFalse(standIn("GET", "/test/events").contains(first));

        // This report's send must carry the stored event along with its own.
        doing.reportDoing(context);
        waitFor(() -> {
            String events = standIn("GET", "/test/events");
            return events.contains(first) && events.contains(second);
        });
        // After both events arrive, the stored file is emptied to [] rather than deleted.
        assertEquals("[]", read(stored));
    }

    /**
     * Returns an empty string for a missing file, so waitFor can poll before the file has been
     * written.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
