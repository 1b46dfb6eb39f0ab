/* Replacement for Evernote android-job's JobManager: runs each scheduled job on the main looper at its window's start (or every period), runs a one-off job that answers RESCHEDULE again after its back-off, and cancels by id. */
package com.evernote.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JobManager {
    private static JobManager instance;
    private final Context context;
    private final List<JobCreator> creators = new ArrayList<>();
    private final Map<Integer, Runnable> scheduled = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private JobManager(Context context) {
        this.context = context;
    }

    public static synchronized JobManager create(Context context) {
        if (instance == null) {
            instance = new JobManager(context.getApplicationContext());
        }
        return instance;
    }

    public static JobManager instance() {
        return instance;
    }

    public synchronized void a(JobCreator creator) {
        creators.add(creator);
    }

    public synchronized void c(int jobId) {
        Runnable run = scheduled.remove(jobId);
        if (run != null) {
            handler.removeCallbacks(run);
        }
    }

    /**
     * Jobs here are main-thread Handler callbacks that die with the process and ignore the network
     * type and other constraints; android-job persists them, schedules through system APIs and
     * runs them on a background thread.
     */
    synchronized void schedule(final JobRequest request) {
        final JobRequest.Builder b = request.builder;
        Runnable run = new Runnable() {
            int failures;

            @Override
            public void run() {
                synchronized (JobManager.this) {
                    if (b.g > 0) {
                        handler.postDelayed(this, b.g);
                    } else {
                        scheduled.remove(request.id);
                    }
                }
                if (runJob(b.tag) == Job.Result.RESCHEDULE && b.g <= 0) {
                    synchronized (JobManager.this) {
                        scheduled.put(request.id, this);
                        handler.postDelayed(this, b.start + Math.min((long) (b.backoffMs * Math.pow(2, failures++)), 5 * 60 * 60 * 1000L));
                    }
                }
            }
        };
        scheduled.put(request.id, run);
        handler.postDelayed(run, b.g > 0 ? b.g - b.h : b.start);
    }

    private Job.Result runJob(String tag) {
        for (JobCreator creator : new ArrayList<>(creators)) {
            Job job = creator.create(tag);
            if (job != null) {
                job.context = context;
                return job.a();
            }
        }
        return null;
    }
}
