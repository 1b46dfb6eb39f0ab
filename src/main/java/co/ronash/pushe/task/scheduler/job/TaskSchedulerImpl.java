/*
 * Schedules and cancels tasks through the Evernote Android job library. The constructor creates
 * the JobManager, applies JobConfig settings, one of them naming JobApi.GCM, and passes this
 * object to the manager. Its create method wraps each tag in a TaskJob. scheduleJob builds a
 * one-off or periodic request from TaskParams and stores the resulting job id in Preferences under
 * the tag, and cancelJob reads that id back to cancel the job.
 */
package co.ronash.pushe.task.scheduler.job;

import android.content.Context;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.prefs.Preferences;
import co.ronash.pushe.task.params.TaskParams;
import co.ronash.pushe.task.scheduler.TaskScheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

/**
 * Schedules tasks as jobs of the Evernote job library and remembers their job ids.
 **/
public class TaskSchedulerImpl implements TaskScheduler, JobCreator {
    public TaskSchedulerImpl(Context context) {
        JobManager.create(context);
        JobConfig.d();
        JobConfig.b();
        JobConfig.b(JobApi.GCM);
        JobManager.instance().a(this);
    }

    @Override
    public final Job create(String tag) {
        return new TaskJob(tag);
    }

    @Override
    public final void cancelJob(Context context, String tag) {
        int jobId;
        Preferences p = Preferences.getInstance(context);
        // A missing key yields 0, and only positive ids are cancelled, so 0 stands for no stored
        // job.
        jobId = p.preferences.contains(tag) ? p.getInt(tag, 0) : 0;
        if (jobId > 0) {
            JobManager.create(context).c(jobId);
            Logger.debug("Cancel job :" + jobId);
        }
    }

    @Override
    public final void scheduleJob(Context context, String tag, TaskParams taskParams) {
        // Java only checks assert statements when assertions are enabled, so a null period is not
        // stopped here otherwise.
        assert taskParams.period != null;
        int jobId;
        JobRequest job;
        // A zero or negative period makes a one-off job bounded by windowStart + 1 and windowEnd.
        if (taskParams.period <= 0) {
            JobRequest.Builder builder = new JobRequest.Builder(tag);
            applyParams(builder, taskParams);
            builder.a(taskParams.windowStart + 1, taskParams.windowEnd);
            job = builder.build();
        } else {
            // Periodic job, stretched by a random part of up to a quarter of the period
            long jitter = (int) (Math.random() * (taskParams.period / 4));
            JobRequest.Builder builder = new JobRequest.Builder(tag);
            applyParams(builder, taskParams);
            long interval = taskParams.period + jitter;
            // The same jittered interval is passed for both builder values below, each checked
            // against a JobRequest helper bound.
            builder.g = com.evernote.android.job.a.f.a(interval, JobRequest.a(), Long.MAX_VALUE, "intervalMs");
            builder.h = com.evernote.android.job.a.f.a(interval, JobRequest.b(), builder.g, "flexMs");
            job = builder.build();
        }
        jobId = job.f();
        // Storing the id under the tag overwrites any earlier id for the same tag, so cancelJob
        // reaches only the latest job.
        Preferences.getInstance(context).putInt(tag, jobId);
    }

    /**
     * Copies the persisted flag and maps networkRequired to CONNECTED, otherwise to ANY, onto the
     * builder used by both branches of scheduleJob.
     */
    private static void applyParams(JobRequest.Builder builder, TaskParams taskParams) {
        builder.r = taskParams.persisted;
        builder.o = taskParams.networkRequired ? JobRequest.NetworkType.CONNECTED : JobRequest.NetworkType.ANY;
    }
}
