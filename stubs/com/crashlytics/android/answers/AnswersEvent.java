/* Replacement for Crashlytics Answers' event base: a named event whose attributes (d) are set with d.a(key, value). */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    public static final class Attributes {
        public final Map<String, String> values = new LinkedHashMap<>();

        public void a(String key, String value) { values.put(key, value); }
    }

    public final String type;
    public final Attributes d = new Attributes();

    AnswersEvent(String type) { this.type = type; }
}
