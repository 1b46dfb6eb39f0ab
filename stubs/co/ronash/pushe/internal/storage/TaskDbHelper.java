/* Replacement for the push SDK's task database: the table _task_table, times in seconds. */
package co.ronash.pushe.internal.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ronash.pushe.task.scheduler.fallback.FallbackTaskManager.Task;

import java.util.ArrayList;
import java.util.List;

public final class TaskDbHelper {
    public SQLiteDatabase database;
    public final SQLiteOpenHelper openHelper;

    public TaskDbHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, "pushe_tasks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE _task_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, network_required INTEGER,"
                        + " is_periodic INTEGER, next_try_time INTEGER, back_off_count INTEGER, task_delay INTEGER,"
                        + " tag TEXT, task_type INTEGER, created_at TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public List<Task> getTasks(int taskType) {
        List<Task> tasks = new ArrayList<>();
        Cursor c = database.query("_task_table", null, "task_type = ?", new String[]{String.valueOf(taskType)},
                null, null, null);
        while (c.moveToNext()) {
            Task task = new Task();
            task.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            task.networkRequired = c.getInt(c.getColumnIndexOrThrow("network_required")) != 0;
            task.periodic = c.getInt(c.getColumnIndexOrThrow("is_periodic")) != 0;
            task.nextTryTime = c.getLong(c.getColumnIndexOrThrow("next_try_time")) * 1000L;
            task.backOffCount = c.getInt(c.getColumnIndexOrThrow("back_off_count"));
            task.taskDelay = c.getLong(c.getColumnIndexOrThrow("task_delay")) * 1000L;
            task.tag = c.getString(c.getColumnIndexOrThrow("tag"));
            task.taskType = taskType;
            tasks.add(task);
        }
        c.close();
        return tasks;
    }
}
