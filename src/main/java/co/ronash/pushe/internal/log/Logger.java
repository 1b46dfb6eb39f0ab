/*
 * Central logger singleton: entries from the static level methods, from logError/logWarning and
 * from ExceptionCatcher go through dispatch to LogHandler objects, each with its own level
 * threshold. The handlers come from a raw JSON resource loaded once by init(Context), which also
 * sets up crash capture and the error-reporting DSN. Until init has run with a non-null context,
 * enabled stays false and every entry is dropped. minLevel caches the lowest threshold, by
 * ordinal, so log can discard entries before building them.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import co.ronash.pushe.util.DateFormatter;
import co.ronash.pushe.internal.prefs.Preferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static Logger instance;

    private boolean configured = false;

    /**
     * Maps each handler object to its threshold. dispatch reads it, and so does ExceptionCatcher,
     * which is in the same package.
     */
    Map<LogHandler, LogLevel> handlers = new HashMap<>();

    /**
     * Starts at ERROR and is only ever lowered, by addHandler.
     */
    private LogLevel minLevel = LogLevel.ERROR;
    private boolean enabled;

    private Logger() { }

    /**
     * With no context this builds an unconfigured instance, so calls made before init(Context) get
     * a logger that drops everything.
     */
    public static Logger getInstance() {
        if (instance == null)
            init(null);
        return instance;
    }
    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new Logger();

        // Only the first call that has a context configures the logger. Later calls, and calls
        // with null, only make sure the instance exists.
        if (instance.configured || context == null)
            return;

        // Order matters: getInstance must run before setFallbackHandler, which writes through the
        // singleton. The current default handler is also captured before install replaces it, so
        // previousHandler is whatever was installed beforehand.
        ExceptionCatcher.getInstance(context);
        ExceptionCatcher.setFallbackHandler(Thread.getDefaultUncaughtExceptionHandler());

        // DSN lookup order: a user-set value, then the value cached from an earlier manifest read,
        // then the manifest itself. An empty string counts as missing at each step.
        String dsn = Preferences.getInstance(context).getString("user_sentry_report_dsn", null);
        if (dsn == null || dsn.isEmpty()) {
            dsn = Preferences.getInstance(context).getString("user_sentry_report_manifest_dsn", null);
            if (dsn == null || dsn.isEmpty()) {
                dsn = loadManifestDsn(context);
            }
        }

        SentryReporter.init(context, dsn);

        ExceptionCatcher.install(context);


        instance.loadLogHandlers(context);
        instance.configured = true;
    }

 
    /**
     * No args are passed, so a message containing a specifier such as %d fails to format and is
     * sent as raw text.
     */
    public static void debug(String message, LogExtras extras) {
        getInstance().log(LogLevel.DEBUG, extras, message);
    }

 
    public static void debug(String format, Object... args) {
        getInstance().log(LogLevel.DEBUG, null, format, args);
    }

    /**
     * Reads the co.ronash.pushe.cr meta-data entry; any failure, including a missing metaData
     * bundle, leaves the value empty. The result goes through DateFormatter.format and is stored
     * in Preferences, where init looks for it before reading the manifest again.
     */
    private static String loadManifestDsn(Context context) {
        String manifestDsn = null;
        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            manifestDsn = applicationInfo.metaData.getString("co.ronash.pushe.cr");

        } catch (Exception e) {

        }
        if (manifestDsn == null || manifestDsn.isEmpty()) {
            manifestDsn = "";
        }

        manifestDsn = DateFormatter.format(manifestDsn);
        Preferences.getInstance(context).putString("user_sentry_report_manifest_dsn", manifestDsn);
        return manifestDsn;
    }

    public static void error(String message, LogExtras extras) {
        getInstance().log(LogLevel.ERROR, extras, message);
    }

    public static void error(String format, Object... args) {
        getInstance().log(LogLevel.ERROR, null, format, args);
    }

    public static void info(String message, LogExtras extras) {
        getInstance().log(LogLevel.INFO, extras, message);
    }

    public static void info(String format, Object... args) {
        getInstance().log(LogLevel.INFO, null, format, args);
    }

    public static void warning(String message, LogExtras extras) {
        getInstance().log(LogLevel.WARNING, extras, message);
    }

    public static void warning(String format, Object... args) {
        getInstance().log(LogLevel.WARNING, null, format, args);
    }

    /**
     * Overrides the entry's level and skips the minLevel check in log. dispatch still applies the
     * enabled flag and each handler's threshold.
     */
    public static void logError(LogEntry logEntry) {
        Logger logger = getInstance();
        logEntry.level = LogLevel.ERROR;
        logger.dispatch(logEntry);
    }

    public static void logWarning(LogEntry logEntry) {
        Logger logger = getInstance();
        logEntry.level = LogLevel.WARNING;
        logger.dispatch(logEntry);
    }

    /**
     * A null threshold becomes ERROR. The map is keyed by the handler object, so adding the same
     * handler again replaces its threshold.
     */
    private synchronized void addHandler(LogHandler logHandler, LogLevel logLevel) {
        if (logLevel == null)
            logLevel = LogLevel.ERROR;

        if (logLevel.ordinal() < minLevel.ordinal())
            minLevel = logLevel;

        handlers.put(logHandler, logLevel);
    }

    private synchronized void addHandlerByName(LogHandler logHandler, String levelName) {

        // Names are matched after lowercasing and trimming, so " Error " maps to ERROR; an
        // unrecognised name keeps DEBUG.
        LogLevel logLevel = LogLevel.DEBUG;
        String normalizedLevelName = levelName.toLowerCase();
        normalizedLevelName = normalizedLevelName.trim();
        switch (normalizedLevelName) {
            case "debug":
                logLevel = LogLevel.DEBUG;
                break;
            case "error":
                logLevel = LogLevel.ERROR;
                break;
            case "fatal":
                logLevel = LogLevel.FATAL;
                break;
            case "info":
                logLevel = LogLevel.INFO;
                break;
            case "warning":
                logLevel = LogLevel.WARNING;
                break;
        }
        addHandler(logHandler, logLevel);
    }

 
    /**
     * An entry whose level ordinal is below minLevel is dropped before any object is built. A null
     * level passes this check and later reads as INFO.
     */
    private void log(LogLevel level, LogExtras extras, String message, Object... args) {
        if (!enabled) return;

        if (level != null && level.ordinal() < minLevel.ordinal())
            return;

        LogEntry entry = new LogEntry();
        entry.level = level;
        entry.message = message;
        entry.args = args;
        entry.extras = extras;
        entry.timestamp = (new Date()).getTime();

        // The MarkerException is created at this point, so its stack trace records the call path
        // of the error or warning even though nothing was thrown.
        if (level == LogLevel.ERROR || level == LogLevel.WARNING)
            entry.throwable = new MarkerException();

        dispatch(entry);
    }

 
    private synchronized void loadLogHandlers(Context context) {
        // Set before reading, so logging is on even if the resource cannot be read or parsed; it
        // then runs with whichever handlers were added.
        enabled = true;

        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            int resourceId = context.getResources().getIdentifier("log_handlers", "raw", context.getPackageName());
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            // Expected content is an object whose logHandlers array holds entries with
            // logHandlerClass and logLevel strings.
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);

            String line = reader.readLine();
            while (line != null) {
                result.append(line).append('\n');
                line = reader.readLine();
            }

            String configString = result.toString();
            if (!configString.isEmpty()) {
                JSONArray handlersList = new JSONObject(configString).getJSONArray("logHandlers");

                if (handlersList != null && handlersList.length() > 0) {
                    for (int i = 0; i < handlersList.length(); i++) {
                        JSONObject handlerConfig = handlersList.getJSONObject(i);

                        String className = handlerConfig.getString("logHandlerClass");
                        String logLevel = handlerConfig.getString("logLevel");

                        // Each class needs a public constructor that takes a Context. It is
                        // created by reflection and kept only if it is a LogHandler.
                        Class<?> handlerClass = Class.forName(className);

                        Constructor<?> ctor = handlerClass.getConstructor(Context.class);
                        Object handler = ctor.newInstance(context);

                        if (handler instanceof LogHandler) {
                            addHandlerByName((LogHandler) handler, logLevel);
                        } else {
                            Log.e("Pushe", className + ", used in log_handlers.json as a handler, is not a subClass of LogHandler");
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {

        } catch (ClassNotFoundException e) {
 
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {

        } catch (ClassCastException e) {

        } catch (NoSuchMethodException e) {

        } catch (InvocationTargetException e) {

        } finally {
            // The reader is closed even when a checked exception ends the loop early. Handlers
            // added before that point stay registered.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Example: a handler registered with a threshold of ordinal 2 receives entries whose level
     * ordinal is 2 or higher. Synchronized like addHandler, so the map cannot change during the
     * loop.
     */
    final synchronized void dispatch(LogEntry entry) {
        if (!enabled) return;

        for (LogHandler handler : handlers.keySet()) {
            LogLevel minLevel = handlers.get(handler);

            if (minLevel == null) continue;

            if (minLevel.ordinal() <= entry.getLevel().ordinal())
                handler.onLog(entry);
        }
    }


}
