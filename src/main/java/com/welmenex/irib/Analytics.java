/*
 * Reports user actions to the analytics library. logShare, logSearch, logLogin and logSignUp each
 * build a typed event and fill its attributes through d.a. If flag a of b.c() is set, they pass
 * the method name to b.a and stop; otherwise they hand the event to analyticsManager, but only
 * when that field is non-null. logFeaturedClick, logRequestOtp and logLoginOtp instead build an m
 * named after the action, chain attributes onto it and pass it to b.c().a.
 */
package com.welmenex.irib;

import com.crashlytics.android.answers.ab;
import com.crashlytics.android.answers.ak;
import com.crashlytics.android.answers.al;
import com.crashlytics.android.answers.b;
import com.crashlytics.android.answers.m;
import com.crashlytics.android.answers.w;

public final class Analytics {
    public static void logShare(String contentType, String contentName, String contentId) {
        b answers = b.c();
        ak shareEvent = new ak();
        shareEvent.d.a("contentName", contentName);
        shareEvent.d.a("contentType", contentType);
        shareEvent.d.a("contentId", contentId);

        // When this flag is set, the event is built but never sent.
        if (answers.a) {
            b.a("logShare");
            return;
        }

        // Forwarding is skipped when analyticsManager is null.
        if (answers.analyticsManager != null) {
            answers.analyticsManager.a(shareEvent);
        }
    }

    public static void logSearch(String query) {
        b answers = b.c();
        ab searchEvent = new ab();
        searchEvent.d.a("query", query);
        if (answers.a) {
            b.a("logSearch");
            return;
        }
        if (answers.analyticsManager != null) {
            answers.analyticsManager.a(searchEvent);
        }
    }

    public static void logFeaturedClick(String target, boolean learningPage) {
        // Page is "Learning" when learningPage is true and "Movies" otherwise.
        b.c().a((new m("FeaturedClick")).a("Target", target).a("Page", learningPage ? "Learning" : "Movies"));
    }

    public static void logRequestOtp(String method, boolean success) {
        // Success is sent as the text "true" or "false" through String.valueOf.
        b.c().a((new m("RequestOtp")).a("Method", method).a("Success", String.valueOf(success)));
    }

    public static void logLoginOtp(String method, boolean success) {
        b.c().a((new m("LoginOtp")).a("Method", method).a("Success", String.valueOf(success)));
    }

    public static void logLogin(boolean success) {
        b answers = b.c();
        w loginEvent = new w();
        // The concatenation yields the fixed method value "Vendor_Account", the same value
        // logSignUp sends.
        loginEvent.d.a("method", "Vendor" + "_Account");
        loginEvent.d.a("success", Boolean.toString(success));
        if (answers.a) {
            b.a("logLogin");
        } else if (answers.analyticsManager != null) {
            answers.analyticsManager.a(loginEvent);
        }
    }

    public static void logSignUp(boolean success) {
        b answers = b.c();
        al signUpEvent = new al();
        signUpEvent.d.a("method", "Vendor" + "_Account");
        signUpEvent.d.a("success", Boolean.toString(success));
        if (answers.a) {
            b.a("logSignUp");
        } else if (answers.analyticsManager != null) {
            answers.analyticsManager.a(signUpEvent);
        }
    }
}
