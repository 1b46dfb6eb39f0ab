/*
 * Runs one scheduled task, identified by its tag, when the job library starts the job, and turns
 * the task's result into a job result.
 */
package co.ronash.pushe.task.scheduler.job;

import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.TaskExecutor;
import co.ronash.pushe.task.TaskResult;

import com.evernote.android.job.Job;

/**
 * This Class executes any job for task has been scheduled
 **/
final class TaskJob extends Job {

    private String tag;

    public TaskJob(String tag) {
        this.tag = tag;
    }

    /**
     * Sets up logging and exception catching with the job's context, then runs the task by tag
     * through TaskExecutor and maps SUCCESS, FAIL and RESCHEDULE onto the matching job results.
     */
    @Override
    protected final Job.Result a() {
        Logger.init(getContext());
        ExceptionCatcher.install(getContext());
        TaskResult taskResult = TaskExecutor.getInstance(getContext()).runTask(tag);

        switch (taskResult) {
            case SUCCESS:
                return Job.Result.SUCCESS;
            case FAIL:
                return Job.Result.FAILURE;
            case RESCHEDULE:
                return Job.Result.RESCHEDULE;
        }
        // Any other result falls back to failure.
        return Job.Result.FAILURE;
    }
}
