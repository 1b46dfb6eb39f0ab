/* Replacement for Crashlytics Answers' SignUpEvent (obfuscated al): the predefined "signUp" event, with its attributes in d. */
package com.crashlytics.android.answers;

public class al extends AnswersEvent {
    public al() { super("signUp"); }
}
