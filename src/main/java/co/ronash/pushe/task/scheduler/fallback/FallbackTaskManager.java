/*
 * Keeps scheduled tasks in three in-memory tables: network, non-network and pending. Each table is
 * keyed by tag and mirrored in the _task_table SQLite table, and due tasks are handed to
 * FallbackGcmTaskRunner. addTask files a task by its networkRequired flag. checkTasks runs at most
 * once per half second; it dispatches due non-network tasks on every accepted check and due
 * network tasks only when a connection is seen, moving each to the pending table before starting
 * the runner service. A repeating alarm aimed at FallbackGcmNetworkManagerReceiver is kept while
 * network or non-network tasks remain and cancelled once both are empty.
 */
package co.ronash.pushe.task.scheduler.fallback;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.TaskDbHelper;
import co.ronash.pushe.internal.storage.TaskTypes;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.util.DateFormatter;
import co.ronash.pushe.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FallbackTaskManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FallbackTaskManager instance;
    private Context context;
    /**
     * Wall-clock milliseconds of the last check that got past the 500 ms guard in checkTasks.
     */
    private long lastCheckTime;
    private TaskTable networkTasks;
    private TaskTable nonNetworkTasks;
    private TaskTable pendingTasks;
    /**
     * Non-null while this instance has the repeating alarm set; scheduleAlarm returns early on it,
     * and checkTasks clears it after cancelling.
     */
    private PendingIntent alarmIntent;
    private TaskDbHelper dbHelper;
    private AlarmManager alarmManager;

    /**
     * Loads all three tables from the database, so tasks stored earlier are picked up again when
     * the instance is built.
     */
    private FallbackTaskManager(Context context) {
        this.context = context;

        if (dbHelper == null) {
            dbHelper = new TaskDbHelper(this.context);
        }
        // Make sure the database is open before loading the stored tasks
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            dbHelper.database = dbHelper.openHelper.getWritableDatabase();
        }

        // Each table is filled from the rows of one task type; a later row with the same tag
        // replaces an earlier one in the table's map.
        networkTasks = new TaskTable(dbHelper.getTasks(TaskTypes.TaskType.DB_TASK_TYPE_NETWORK.getValue()));
        nonNetworkTasks =
                new TaskTable(dbHelper.getTasks(TaskTypes.TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()));
        pendingTasks = new TaskTable(dbHelper.getTasks(TaskTypes.TaskType.DB_TASK_TYPE_PENDING.getValue()));
    }

    /**
     * Only the first call builds the instance; later calls ignore their context and return the
     * instance made with the first one.
     */
    public static FallbackTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FallbackTaskManager.class) {
                if (instance == null) {
                    instance = new FallbackTaskManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * These static forwarders let outside code reach the private methods on a given instance.
     */
    public static void removePendingTaskFor(FallbackTaskManager instance,
                                            Task task) {
        instance.removePendingTask(task);
    }

    public static void addTaskFor(FallbackTaskManager instance, Task task) {
        instance.addTask(task);
    }

    public static void scheduleAlarmFor(FallbackTaskManager instance) {
        instance.scheduleAlarm();
    }

    /**
     * Returns the existing instance without creating one, so it is null until getInstance has run.
     */
    public static FallbackTaskManager peekInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Stamps the type that matches the target table, then persists the whole table, which inserts
     * this task as a new row when its id has no row yet; a task with the same tag replaces the old
     * one in memory.
     */
    private synchronized void addTask(Task task) {
        if (task.networkRequired) {
            task.taskType = TaskTypes.TaskType.DB_TASK_TYPE_NETWORK.getValue();
            networkTasks.addTask(task);
            networkTasks.persistTasks();
        } else {
            task.taskType = TaskTypes.TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue();
            nonNetworkTasks.addTask(task);
            nonNetworkTasks.persistTasks();
        }
    }

    /**
     * Removes the task from memory and deletes its row by id, without persisting the rest of the
     * table.
     */
    private synchronized void removeTask(Task task) {
        if (task.networkRequired) {
            networkTasks.removeTask(task);
        } else {
            nonNetworkTasks.removeTask(task);
        }
    }

    /**
     * A task is due when nextTryTime is at or before now, in milliseconds. Due tasks are collected
     * first because removeTask changes the map that the first loop iterates.
     */
    private synchronized void dispatchDueTasks(TaskTable tasks) {
        long now = new Date().getTime();
        List<Task> dueTasks = new ArrayList<>();
        for (Task task : tasks) {
            if (task.nextTryTime <= now) {
                dueTasks.add(task);
            }
        }

        for (Task task : dueTasks) {
            // removeTask deletes the row, so the persist in moveToPending finds no row for the old
            // id, inserts a fresh one and gives the task a new id.
            removeTask(task);
            moveToPending(task);
            Intent taskIntent = new Intent(context, FallbackGcmTaskRunner.class);
            taskIntent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            taskIntent.putExtra("task_tag", task.tag);
            // The runner receives only the task_tag extra; getTask resolves that tag against the
            // pending table, where the task now sits.
            context.startService(taskIntent);
        }
    }

    /**
     * The early return keeps this instance to one alarm at a time; a new one is set only after
     * checkTasks has cancelled the old one and cleared alarmIntent.
     */
    private void scheduleAlarm() {
        if (alarmIntent != null) {
            return;
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent intent = new Intent(context, FallbackGcmNetworkManagerReceiver.class);
        intent.setAction("co.ronash.pushe.CHECK_TASKS");
        alarmIntent = PendingIntent.getBroadcast(
                context, 51729, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME is the non-wakeup clock, so the alarm does not wake a sleeping device,
        // and inexact repeating lets the system batch the fifteen-minute runs.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
    }

    /**
     * Pending tasks stay here until removePendingTask, and they are not counted when checkTasks
     * decides whether to keep the alarm.
     */
    private synchronized void moveToPending(Task task) {
        task.taskType = TaskTypes.TaskType.DB_TASK_TYPE_PENDING.getValue();
        pendingTasks.addTask(task);
        pendingTasks.persistTasks();
    }

    private synchronized void removePendingTask(Task task) {
        pendingTasks.removeTask(task);
        pendingTasks.persistTasks();
    }

    /**
     * Looks only in the pending table, so it returns null for a tag that was never dispatched or
     * was already removed.
     */
    public final synchronized Task getTask(String tag) {
        return pendingTasks.tasks.get(tag);
    }

    public final synchronized void checkTasks() {
        long now = new Date().getTime();
        //Prevent searching through tasks multiple times in a 0.5 sec duration
        if (now - lastCheckTime < 500) {
            return;
        }

        lastCheckTime = now;

        dispatchDueTasks(nonNetworkTasks);
        // Rows that already exist are left as they are, so this writes only the remaining tasks
        // that have no stored row.
        nonNetworkTasks.persistTasks();
        boolean networkAvailable;
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } else {
            // Without the ACCESS_NETWORK_STATE permission the connection cannot be checked, so
            // network tasks are dispatched as if online.
            networkAvailable = true;
        }
        if (networkAvailable) {
            dispatchDueTasks(networkTasks);
            networkTasks.persistTasks();
        }

        // Only undispatched tasks are counted; pending ones do not keep the alarm alive.
        int count = networkTasks.count() + nonNetworkTasks.count();
        if (count > 0) {
            scheduleAlarm();
        } else if (alarmIntent != null) {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }

            // Cancels the stored PendingIntent; clearing the field afterwards lets scheduleAlarm
            // set a new alarm later.
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * Times are held in milliseconds in memory, while next_try_time and task_delay are written to
     * the database in seconds.
     */
    public static final class Task {
        public long id;
        public String tag;
        public boolean networkRequired;
        public long nextTryTime;
        public int backOffCount;
        public long taskDelay;
        public boolean periodic;
        public int taskType;

        /**
         * With no back-off the next try is now plus taskDelay; otherwise a fixed 2000 ms is added
         * to 2 to the power of backOffCount seconds.
         */
        public final void computeNextTryTime() {
            if (backOffCount == 0) {
                nextTryTime = new Date().getTime() + taskDelay;
            } else {
                long armBackOffBase = 2000L;
                long interval = 1000;
                // Example: backOffCount 3 gives 2000 + 8 * 1000 = 10000 ms from now.
                long backOffDelay = armBackOffBase + ((int) Math.pow(2, backOffCount)) * interval;
                nextTryTime = new Date().getTime() + backOffDelay;
            }
        }
    }

    private final class TaskTable implements Iterable<Task> {
        /**
         * Keyed by tag, so each table holds at most one task per tag.
         */
        Map<String, Task> tasks;

        public TaskTable(List<Task> taskList) {
            tasks = new HashMap<>();
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    addTask(taskList.get(i));
                }
            }
        }

        /**
         * For each task, a query by id decides whether a row exists; only missing tasks are
         * inserted, and the new row id is written back into task.id.
         */
        public final void persistTasks() {
            Collection<Task> values = tasks.values();
            for (Task task : values) {
                long id;
                if (task == null) {
                    Logger.error("The task passed to insertTask was null.");
                    id = 0L;
                } else {
                    // Tasks already stored keep their row, the others are inserted
                    String query = "SELECT * FROM _task_table t WHERE t._id = " + task.id;
                    Cursor cursor = dbHelper.database.rawQuery(query, null);
                    boolean exists = cursor.moveToFirst();
                    cursor.close();
                    if (exists) {
                        id = task.id;
                    } else {
                        ContentValues row = new ContentValues();
                        row.put("network_required", task.networkRequired);
                        row.put("is_periodic", task.periodic);
                        row.put("next_try_time", task.nextTryTime / 1000L);
                        row.put("back_off_count", task.backOffCount);
                        row.put("task_delay", task.taskDelay / 1000L);
                        row.put("tag", task.tag);
                        row.put("task_type", task.taskType);
                        row.put("created_at", DateFormatter.format(new Date(), "yyyy-MM-dd kk:mm:ss"));
                        id = dbHelper.database.insert("_task_table", null, row);
                        // SQLiteDatabase.insert returns -1 when the insert fails, and that value
                        // is still assigned to task.id below.
                        if (id == -1L) {
                            Logger.error("Inserting single task to android sqlite DB failed.");
                        }
                    }
                }
                task.id = id;
            }
        }

        public final void addTask(Task task) {
            tasks.put(task.tag, task);
        }

        public final int count() {
            return tasks.size();
        }

        /**
         * Removes the task from memory by tag and deletes its row by id; the debug log fires when
         * the delete affects anything other than exactly one row, for example when the id has no
         * row.
         */
        public final void removeTask(Task task) {
            tasks.remove(task.tag);
            String[] whereArgs = {String.valueOf(task.id)};
            if (dbHelper.database.delete("_task_table", "_id = ? ", whereArgs) != 1) {
                Logger.debug("Removing single task from android sqlite DB affected 0 row or more than 1 rows");
            }
        }

        @Override
        public final Iterator<Task> iterator() {
            return tasks.values().iterator();
        }
    }
}
