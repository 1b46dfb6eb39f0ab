/*
 * Tests delivery of video renderer events and a frame timing helper. A proxy listener records each
 * callback with the name of its thread, so the order and the thread can both be checked. The
 * second test reads the timing fields after a() runs, checks two drift cases and starts and stops
 * vsync sampling through handler messages, polling for the sampled time to change.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    /**
     * Long.MIN_VALUE + 1, compared against to tell whether a vsync time has been sampled.
     */
    static final long UNSET = -9223372036854775807L;

    @Test
    public void deliversEachEventOnTheHandlersThread() throws Exception {
        HandlerThread thread = new HandlerThread("player-events");
        thread.start();
        // Callbacks append on the handler thread while the test thread reads, hence a thread-safe
        // list; the latch counts the five expected calls.
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(5);
        // Each listener method called goes through this handler and is recorded as method@thread;
        // returning null suits the void callbacks.
        VideoRendererEventListener listener = (VideoRendererEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{VideoRendererEventListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + "@" + Thread.currentThread().getName());
                    done.countDown();
                    return null;
                });
        VideoRendererEventListener.EventDispatcher dispatcher =
                new VideoRendererEventListener.EventDispatcher(new Handler(thread.getLooper()), listener);
        com.google.android.exoplayer2.c.d counters = new com.google.android.exoplayer2.c.d();
        dispatcher.b(counters);
        dispatcher.a(640, 360, 0, 1f);
        dispatcher.a((Surface) null);
        dispatcher.a(3, 1000L);
        dispatcher.a(counters);
        // The timeout turns a lost event into a failure instead of a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The order is the order in which the five calls were posted, because one looper runs them
        // one after another.
        assertEquals(List.of("onVideoEnabled@player-events", "onVideoSizeChanged@player-events",
                "onRenderedFirstFrame@player-events", "onDroppedFrames@player-events",
                "onVideoDisabled@player-events"), calls);
        thread.quit();
        new VideoRendererEventListener.EventDispatcher(null, null).b(counters); // no listener: nothing posted
    }

    @Test
    public void frameTimingFollowsTheDisplayAndSamplesVsync() throws Exception {
        d timing = new d(RuntimeEnvironment.getApplication());
        timing.a();
        // 16666666 is 1e9 / 60 truncated; 13333332 is 80 % of it, 13333332.8, truncated.
        assertEquals(16666666L, timing.vsyncDurationNs);
        assertEquals(13333332L, timing.vsyncOffsetNs);
        timing.syncReleaseTimeNs = 50_000_000L;
        timing.syncFramePresentationTimeNs = 0;
        // With release at 50 ms for presentation 0, the two calls differ only in their first
        // argument: 25 ms is expected to count as too much drift, 40 ms not.
        assertTrue(timing.isDriftTooLarge(25_000_000L, 100_000_000L));
        assertFalse(timing.isDriftTooLarge(40_000_000L, 100_000_000L));
        timing.vsyncSampler.handler.sendEmptyMessage(1); // start sampling vsync
        // The sample is taken on the sampler's own thread, so this polls for up to 100 × 20 ms = 2
        // s.
        for (int i = 0; i < 100 && timing.vsyncSampler.sampledVsyncTimeNs == UNSET; i++) {
            Thread.sleep(20);
        }
        assertNotEquals(UNSET, timing.vsyncSampler.sampledVsyncTimeNs);
        timing.vsyncSampler.handler.sendEmptyMessage(2); // stop
        // After the stop message, the sample is expected to go back to UNSET.
        for (int i = 0; i < 100 && timing.vsyncSampler.sampledVsyncTimeNs != UNSET; i++) {
            Thread.sleep(20);
        }
        assertEquals(UNSET, timing.vsyncSampler.sampledVsyncTimeNs);
    }
}
