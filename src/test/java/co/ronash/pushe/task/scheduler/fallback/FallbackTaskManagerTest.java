/*
 * Tests that fallback tasks survive a process restart, get sent to the runner service when due,
 * back off after failure and wait for a network when they need one. A task is added through the
 * helpers, then restart() drops the manager, so the next getInstance call builds it again from the
 * database. Started runner services are read back through Robolectric's queue of started services,
 * by the "task_tag" extra. The executor's result field decides how the runner's run ends.
 */
package co.ronash.pushe.task.scheduler.fallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.ronash.pushe.internal.storage.TaskDbHelper;
import co.ronash.pushe.internal.storage.TaskTypes;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.task.TaskExecutor;
import co.ronash.pushe.task.TaskResult;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FallbackTaskManagerTest {
    /**
     * One application object serves the helpers and all tests, so services, alarms and permissions
     * all land on the same shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new manager, as in a new process: it loads its tasks from the database. */
    @Before
    public void restart() throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target; the next getInstance call then has no cached manager to return.
        Field instance = FallbackTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Adds one task with a fresh due time to the current manager and schedules its alarm, as a
     * caller in the app would.
     */
    private void add(String tag, boolean network) {
        FallbackTaskManager.Task task = new FallbackTaskManager.Task();
        task.tag = tag;
        task.networkRequired = network;
        // Sets nextTryTime before the task is handed over, so the manager has a due time to
        // compare against.
        task.computeNextTryTime();
        FallbackTaskManager manager = FallbackTaskManager.getInstance(app);
        FallbackTaskManager.addTaskFor(manager, task);
        FallbackTaskManager.scheduleAlarmFor(manager);
    }

    /**
     * Pops the next started service from the queue, so calling it twice checks both the first
     * start and that nothing else started; null means the queue is empty.
     */
    private String nextRunnerTag() {
        Intent run = shadowOf(app).getNextStartedService();
        return run == null ? null : run.getStringExtra("task_tag");
    }

    @Test
    public void storedTaskIsSentToTheRunnerWhenDueAndBackedOffOnFailure() throws Exception {
        add("sync", false);
        // The alarm and the run below come from a manager rebuilt after the add, so they only
        // happen if the task was stored.
        restart();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // The alarm's PendingIntent must be immutable; send() plus idling the main looper then
        // delivers it and starts the runner.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent run = shadowOf(app).getNextStartedService();
        assertEquals("sync", run.getStringExtra("task_tag"));

        // The executor is shared through getInstance, so FAIL set here is what the runner sees
        // when it runs the task.
        TaskExecutor.getInstance(app).result = TaskResult.FAIL;
        long now = System.currentTimeMillis();
        Robolectric.buildService(FallbackGcmTaskRunner.class, run).create().startCommand(0, 1);
        assertTrue(TaskExecutor.getInstance(app).ran.contains("sync"));
        TaskDbHelper db = new TaskDbHelper(app);
        db.database = db.openHelper.getReadableDatabase();
        List<FallbackTaskManager.Task> stored = db.getTasks(TaskTypes.TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue());
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).backOffCount);
        // 2 s + 2^1 s, stored in whole seconds
        long next = stored.get(0).nextTryTime;
        // 2 s plus 2^1 s gives 4 s; rounding to whole seconds can land a little under now + 4000,
        // so only now + 2000 is required below and the clock after the run bounds it above.
        assertTrue(next > now + 2000 && next <= System.currentTimeMillis() + 4000);
        restart();
        // A manager rebuilt from the database must not start the backed-off task, because it is
        // not due for about another 4 s.
        FallbackTaskManager.getInstance(app).checkTasks();
        assertNull(nextRunnerTag());
    }

    @Test
    public void networkTasksWaitForAConnection() throws Exception {
        // The grant lets the manager read the network state that the shadow below controls.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        add("upload", true);
        add("local", false);
        // With no active network, only the task that does not need one is started, and the queue
        // is empty after it.
        FallbackTaskManager.getInstance(app).checkTasks();
        assertEquals("local", nextRunnerTag());
        assertNull(nextRunnerTag());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // After connecting, a rebuilt manager reloads the stored tasks, and the network task is
        // the first one started.
        restart();
        FallbackTaskManager.getInstance(app).checkTasks();
        assertEquals("upload", nextRunnerTag());
    }

    @Test
    public void backOffGrowsPastTwentyOneFailures() {
        FallbackTaskManager.Task task = new FallbackTaskManager.Task();
        task.backOffCount = 22;
        task.computeNextTryTime();
        // 2 s + 2^22 s = 4,194,306 s = 4,194,306,000 ms, which is above 4,000,000,000 and also
        // above Integer.MAX_VALUE, so the bound fails if the delay wraps in int range.
        assertTrue(task.nextTryTime > System.currentTimeMillis() + 4_000_000_000L);
    }
}
