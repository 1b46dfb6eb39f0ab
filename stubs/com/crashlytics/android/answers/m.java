/* Replacement for Crashlytics Answers' CustomEvent (obfuscated m): a named event with custom attributes. */
package com.crashlytics.android.answers;

public class m extends AnswersEvent {
    public m(String eventName) { super(eventName); }

    public m a(String key, String value) {
        d.a(key, value);
        return this;
    }
}
