/* Replacement for Crashlytics Answers' SearchEvent (obfuscated ab): the predefined "search" event, with its attributes in d. */
package com.crashlytics.android.answers;

public class ab extends AnswersEvent {
    public ab() { super("search"); }
}
