/* Replacement for the push SDK's fallback task runner: runs a due task by its tag, backs it off when it fails. */
package co.ronash.pushe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.ronash.pushe.task.TaskExecutor;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.scheduler.fallback.FallbackTaskManager;

public class FallbackGcmTaskRunner extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FallbackTaskManager manager = FallbackTaskManager.getInstance(getApplicationContext());
        FallbackTaskManager.Task task = manager.getTask(intent.getStringExtra("task_tag"));
        if (task != null) {
            TaskResult result = TaskExecutor.getInstance(this).runTask(task.tag);
            FallbackTaskManager.removePendingTaskFor(manager, task);
            if (result != TaskResult.SUCCESS || task.periodic) {
                task.backOffCount = result == TaskResult.SUCCESS ? 0 : task.backOffCount + 1;
                task.computeNextTryTime();
                FallbackTaskManager.addTaskFor(manager, task);
                FallbackTaskManager.scheduleAlarmFor(manager);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
