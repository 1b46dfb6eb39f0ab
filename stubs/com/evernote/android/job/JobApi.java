/* Replacement for Evernote android-job's JobApi: the system scheduling APIs. */
package com.evernote.android.job;

public enum JobApi {
    GCM
}
