/* Replacement for Crashlytics Answers (obfuscated b): a stand-in analytics service that keeps the events it gets in memory (analyticsManager.events); a disables it. */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {
    public static final class Recorder {
        public final List<AnswersEvent> events = Collections.synchronizedList(new ArrayList<>());

        public void a(AnswersEvent event) { events.add(event); }
    }

    private static final b INSTANCE = new b();
    public boolean a;
    public Recorder analyticsManager = new Recorder();

    public static b c() { return INSTANCE; }

    /** Notes a call that was dropped because Answers is disabled. */
    public static void a(String method) { Log.w("Answers", "Answers is disabled; dropped " + method); }

    public void a(m event) {
        if (a) a("logCustom");
        else if (analyticsManager != null) analyticsManager.a(event);
    }
}
