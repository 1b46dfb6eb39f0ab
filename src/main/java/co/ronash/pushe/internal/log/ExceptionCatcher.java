/*
 * Acts as the process-wide default uncaught-exception handler: it turns each crash into a FATAL
 * LogEntry sent through Logger, then decides whether to pass the crash on to the handler installed
 * before it. Logger.init sets it up in order: getInstance creates the singleton,
 * setFallbackHandler records the current default handler, and install replaces that default. A
 * stored report rate decides whether a crash is logged. Whether any frame falls under
 * co.ronash.pushe. or com.evernote.android.job. decides whether the previous handler is called.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.prefs.Preferences;

import java.util.Date;
import java.util.Random;

public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {
   
    /**
     * Built from the application context, so the process-lifetime singleton never holds on to an
     * Activity.
     */
    private static volatile ExceptionCatcher instance;
    private Context appContext;
    /**
     * The default handler from before install. Crashes with no frames under the library prefixes
     * are forwarded to it so the app's normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler previousHandler;


    public static ExceptionCatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionCatcher.class) {
                if (instance == null) {
                    instance = new ExceptionCatcher(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first frame outside Android, Java, Dalvik and this logging package, so the tag
     * points at the code that threw. When every frame is filtered out it falls back to the top
     * frame, and it returns null only for an empty trace.
     */
    private static StackTraceElement findAppElement(StackTraceElement[] stackTraceElements) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement element = stackTraceElements[i];

            String clazz = element.getClassName();
            if (clazz.startsWith("android.") || clazz.startsWith("java.") || clazz.startsWith("dalvik.") || clazz.startsWith("com.android.")) {
                continue;
            }

            if (clazz.startsWith("co.ronash.pushe.internal.log.")) {
                continue;
            }

            return element;
        }

        if (stackTraceElements.length > 0) {
            return stackTraceElements[0];
        } else {
            return null;
        }
    }

    /**
     * The singleton must already exist because this writes through instance; Logger.init calls
     * getInstance first. An ExceptionCatcher argument is ignored so the catcher never forwards to
     * itself.
     */
    public static void setFallbackHandler(Thread.UncaughtExceptionHandler previousHandler) {
        if (!(previousHandler instanceof ExceptionCatcher)) {
            instance.previousHandler = previousHandler;
        }
    }

    /**
     * Skips the swap when the default handler is already an ExceptionCatcher, so repeated installs
     * leave a single catcher in place.
     */
    public static void install(Context context) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCatcher)) {
            Thread.setDefaultUncaughtExceptionHandler(getInstance(context));
        }
    }

    private ExceptionCatcher(Context context) {
        appContext = context;
    }


    /**
     * Returns true as soon as any frame matches, not only the top one, so a library call deep in
     * the trace still counts.
     */
    private static boolean isPusheStackTrace(StackTraceElement[] stackTraceElements) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement element = stackTraceElements[i];

            String clazz = element.getClassName();


            if (clazz.startsWith("co.ronash.pushe.") || clazz.startsWith("com.evernote.android.job.")) {
                return true;
            }
        }
        return false;
    }


    public final void reportException(Throwable ex, boolean relatedToPushe) {
        new StringBuilder("Exception caught ").append(Logger.getInstance().handlers.keySet().size());

        Log.wtf("Pushe", "Exception caught ", ex);

        // Runs first so handlers are loaded and logging is enabled even when the crash comes
        // before normal setup; otherwise dispatch would drop the entry.
        Logger.init(appContext);
        // This is non-null whenever the trace is non-empty, because findAppElement falls back to
        // the first frame.
        StackTraceElement topAppStackTraceElement = findAppElement(ex.getStackTrace());
        String tag = ex.getClass().getSimpleName();
        if (ex.getStackTrace().length > 0) {
            tag += String.format("", topAppStackTraceElement.getFileName(), topAppStackTraceElement.getLineNumber());
        }

        String message;
        if (ex.getMessage() != null) {
            message = ex.getMessage();
        } else {
            message = ex.getClass().getName();
            if (topAppStackTraceElement != null) {
                message += String.format("", topAppStackTraceElement.getClassName(), topAppStackTraceElement.getMethodName());
            }
        }

        LogEntry entry = new LogEntry();
        entry.tag = tag;
        entry.message = message + " -- Pushe ExceptionCatcher -- ";
        entry.throwable = ex;
        entry.timestamp = new Date().getTime();
        // handled records whether the crash involved library frames, which is also the case where
        // the previous handler is not called.
        entry.handled = relatedToPushe;

        // Crashes are always FATAL, so every handler whose threshold allows FATAL receives them.
        entry.level = LogLevel.FATAL;
        Logger.getInstance().dispatch(entry);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
     
        // The rate defaults to 100 when nothing is stored, and 100 means every crash is reported.
        int reportRate = Preferences.getInstance(appContext).getInt(Constants.getString(""), 100);

        boolean mustReport = false;

        // Report rate is a percentage: rates between 1 and 99 are sampled, 100 always reports
        if (reportRate > 0 && reportRate != 100) {
            // Example: a rate of 30 reports when nextInt(100) returns 0 to 29, about three crashes
            // in ten. A rate above 100 passes every time, and zero or a negative rate never
            // reports.
            mustReport = new Random(System.currentTimeMillis()).nextInt(100) < reportRate;
        }

        if (mustReport || reportRate == 100) {
            // For crashes with library frames the previous handler is not invoked, here or in the
            // unreported branch below, so the app's own crash path does not run for them.
            if (isPusheStackTrace(e.getStackTrace())) {
 
                reportException(e, true);
                Logger.debug("exception is related to pushe, sending it with pushe tag");
            } else {
 
                reportException(e, false);
                Logger.debug("exception is NOT related to pushe.");
                previousHandler.uncaughtException(t, e);
            }
        } else {
            Logger.debug("Report rate is set to " + reportRate + " . This error log will not send to server.");
            if (!isPusheStackTrace(e.getStackTrace())) {
                previousHandler.uncaughtException(t, e);
            }
        }

    }
}
