/* Replacement for Evernote android-job's JobRequest: a job's tag, window or period and back-off (the library's default, 30 s doubling); f() schedules it and gives its id. */
package com.evernote.android.job;

public final class JobRequest {
    private static int lastId;
    final int id;
    final Builder builder;

    private JobRequest(Builder builder) {
        synchronized (JobRequest.class) {
            id = ++lastId;
        }
        this.builder = builder;
    }

    public static long a() {
        return 15 * 60 * 1000L;
    }

    public static long b() {
        return 5 * 60 * 1000L;
    }

    public int f() {
        JobManager.instance().schedule(this);
        return id;
    }

    public enum NetworkType {
        ANY, CONNECTED
    }

    public static final class Builder {
        final String tag;
        long start;
        long end;
        long backoffMs = 30_000L;
        public long g;
        public long h;
        public NetworkType o = NetworkType.ANY;
        public boolean r;

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder a(long start, long end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public JobRequest build() {
            // No argument checks here; android-job's build() throws on invalid windows or periods.
            return new JobRequest(this);
        }
    }
}
