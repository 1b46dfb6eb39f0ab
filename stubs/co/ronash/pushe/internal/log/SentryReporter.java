/* Stand-in for the push SDK's crash-report service client: keeps the DSN it is started with and sends nothing. */
package co.ronash.pushe.internal.log;

import android.content.Context;

final class SentryReporter {
    static String dsn;

    static void init(Context context, String dsn) {
        SentryReporter.dsn = dsn;
    }
}
