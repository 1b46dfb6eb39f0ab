/* Replacement for Crashlytics Answers' LoginEvent (obfuscated w): the predefined "login" event, with its attributes in d. */
package com.crashlytics.android.answers;

public class w extends AnswersEvent {
    public w() { super("login"); }
}
