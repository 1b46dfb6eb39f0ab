/*
 * Tests FileDownloader.download against an HttpServer started for each test on a free port. One
 * test checks that a refresh overwrites an existing file and leaves no temp file behind. The other
 * checks that two blocking calls for the same URL share a single request. The server counts every
 * request in a shared counter and uses a latch, so the first /slow request can stall until another
 * request arrives or two seconds pass.
 */
package ir.tapsell.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getCacheDir(), "downloads");
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Released by any request other than the first /slow one. If the downloader sent a second
     * request, that request would end the first one's wait early and the count would reach 2.
     */
    private final CountDownLatch secondRequest = new CountDownLatch(1);
    private HttpServer server;

    /** Answers "new data"; the first request to /slow waits up to two seconds for a second one. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; the host comes from the standin.ip system
        // property and defaults to 127.0.0.1.
        server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // incrementAndGet counts before the check, so only the very first request of a test
            // can wait; every later request counts the latch down.
            if (requests.incrementAndGet() == 1 && exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    // The wait is capped at two seconds so that a downloader which never sends a
                    // second request does not hang the test.
                    secondRequest.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                secondRequest.countDown();
            }
            byte[] body = "new data".getBytes(StandardCharsets.UTF_8);
            // Sending the exact length lets the client read the body to its end.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void refreshReplacesTheFileOnDisk() throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "art").toPath(), "old data".getBytes(StandardCharsets.UTF_8));

        // This call passes true where the other test's calls pass false, and it must replace "old
        // data" even though a file named art already exists.
        File file = FileDownloader.getInstance().download(context, url("/art"), "art", dir, true, 0, null);

        assertEquals("new data", read(file));
        // No file named Temp followed by the file name may be left in the directory.
        assertFalse(new File(dir, "Tempart").exists());
    }

    @Test
    public void secondBlockingCallForTheSameUrlWaitsForTheFirst() throws Exception {
        ExecutorService callers = Executors.newFixedThreadPool(2);
        Future<File> first = callers.submit(() -> FileDownloader.getInstance().download(context, url("/slow"), "slow", dir, false, 0, null));
        // Waiting until the server has counted the first request ensures the second call starts
        // while the first download is still stalled on the latch.
        while (requests.get() == 0)
            Thread.sleep(10);
        Future<File> second = callers.submit(() -> FileDownloader.getInstance().download(context, url("/slow"), "slow", dir, false, 0, null));

        assertEquals("new data", read(first.get()));
        assertEquals("new data", read(second.get()));
        // One request proves the second call waited for the first download. Had it fetched on its
        // own, its request would have released the latch and raised the count to 2.
        assertEquals(1, requests.get());
        callers.shutdown();
    }
}
