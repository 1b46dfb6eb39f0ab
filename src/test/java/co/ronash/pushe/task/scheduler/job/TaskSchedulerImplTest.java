/*
 * Tests the job scheduler by advancing the main looper's clock and reading which tags the shared
 * executor ran. The first test checks that a one-off job runs inside its window and that a
 * cancelled job never runs. The second test checks that a RESCHEDULE answer brings the job back
 * after a growing back-off, and that SUCCESS ends it.
 */
package co.ronash.pushe.task.scheduler.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.ronash.pushe.task.TaskExecutor;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.params.TaskParams;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerImplTest {
    @Test
    public void scheduledJobRunsInItsWindowAndCancelledOneDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        TaskSchedulerImpl scheduler = new TaskSchedulerImpl(app);
        TaskParams params = new TaskParams();
        // With period 0 and this window, the job is expected to run once, between 60 s and 120 s
        // after scheduling.
        params.period = 0L;
        params.windowStart = 60_000;
        params.windowEnd = 120_000;
        scheduler.scheduleJob(app, "job-run", params);
        scheduler.scheduleJob(app, "job-cancelled", params);
        // Cancelled right after scheduling; it shares the same params, so only the cancel keeps it
        // from running in the window.
        scheduler.cancelJob(app, "job-cancelled");

        List<String> ran = TaskExecutor.getInstance(app).ran;
        // 59 s is still before the 60 s window start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(ran.contains("job-run"));
        // 59 s + 2 s = 61 s, inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ran.contains("job-run"));
        assertFalse(ran.contains("job-cancelled"));
    }

    @Test
    public void jobAnsweringRescheduleRunsAgainAfterItsBackOff() {
        Application app = RuntimeEnvironment.getApplication();
        TaskSchedulerImpl scheduler = new TaskSchedulerImpl(app);
        TaskExecutor executor = TaskExecutor.getInstance(app);
        TaskParams params = new TaskParams();
        params.period = 0L;
        // The executor is shared by getInstance, so the finally block puts SUCCESS back for any
        // later test.
        executor.result = TaskResult.RESCHEDULE;
        try {
            scheduler.scheduleJob(app, "job-again", params);
            // With no window set, the first run comes within 29 s, and the back-off has not yet
            // passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertEquals(1, Collections.frequency(executor.ran, "job-again"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the 30 s back-off
            assertEquals(2, Collections.frequency(executor.ran, "job-again"));
            executor.result = TaskResult.SUCCESS;
            // The third run comes 60 s after the second; SUCCESS then ends the job, so the count
            // stays at 3 for the rest of the 10 minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // then 60 s, and done
            assertEquals(3, Collections.frequency(executor.ran, "job-again"));
        } finally {
            executor.result = TaskResult.SUCCESS;
        }
    }
}
