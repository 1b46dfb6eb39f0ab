/* Stand-in for the push service's task executor: runs no push task, records each tag asked for and answers the set result. */
package co.ronash.pushe.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    public final List<String> ran = new ArrayList<>();
    public TaskResult result = TaskResult.SUCCESS;

    public static TaskExecutor getInstance(Context context) {
        return instance;
    }

    public synchronized TaskResult runTask(String tag) {
        ran.add(tag);
        return result;
    }
}
