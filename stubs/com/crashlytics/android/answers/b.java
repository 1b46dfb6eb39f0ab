/* Replacement for Crashlytics Answers (obfuscated b): a stand-in analytics service that keeps the events it gets in memory (b_3.events); a disables it. */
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
    public Recorder b_3 = new Recorder();

    public static b c() { return INSTANCE; }

    /** Notes a call that was dropped because Answers is disabled. */
    public static void a(String method) { Log.w("Answers", "Answers is disabled; dropped " + method); }

    public void a(m event) {
        if (a) a("logCustom");
        else if (b_3 != null) b_3.a(event);
    }
}
