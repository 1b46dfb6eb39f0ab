/* Replacement for Crashlytics Answers' ShareEvent (obfuscated ak): the predefined "share" event, with its attributes in d. */
package com.crashlytics.android.answers;

public class ak extends AnswersEvent {
    public ak() { super("share"); }
}
