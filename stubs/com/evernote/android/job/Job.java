/* Replacement for Evernote android-job's Job: a() runs the job. */
package com.evernote.android.job;

import android.content.Context;

public abstract class Job {
    Context context;

    protected final Context getContext() {
        return context;
    }

    protected abstract Result a();

    public enum Result {
        SUCCESS, FAILURE, RESCHEDULE
    }
}
