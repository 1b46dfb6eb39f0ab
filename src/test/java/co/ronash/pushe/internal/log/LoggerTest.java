/*
 * Tests Logger output and ExceptionCatcher crash handling under Robolectric, reading results from
 * ShadowLog. logged scans the captured logs for a priority and a message prefix. crash builds an
 * exception whose single stack frame names a chosen class, so each test can place the crash in the
 * app's package or in the library's. catcher swaps in a fresh ExceptionCatcher and a fallback
 * handler that records every throwable passed on. Each test can then check both what was logged
 * and what went on.
 */
package co.ronash.pushe.internal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import co.ronash.pushe.internal.prefs.Preferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Collects what the catcher hands to the fallback handler; an empty list means nothing was
     * passed on.
     */
    private final List<Throwable> passedOn = new ArrayList<>();

    private static boolean logged(int type, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == type && item.msg.startsWith(start)) return true;
        }
        return false;
    }

    private static RuntimeException crash(String message, String className) {
        RuntimeException e = new RuntimeException(message);
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "A.java", 1)});
        return e;
    }

    /** The app's start installed the catcher; a new one reads this test's preferences. */
    private ExceptionCatcher catcher() throws Exception {
        // The app's startup must already have installed a catcher as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCatcher);
        Field instance = ExceptionCatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static field makes getInstance build a new catcher from the current
        // preferences instead of returning the startup one.
        instance.set(null, null);
        ExceptionCatcher catcher = ExceptionCatcher.getInstance(RuntimeEnvironment.getApplication());
        ExceptionCatcher.setFallbackHandler((t, e) -> passedOn.add(e));
        return catcher;
    }

    @Test
    public void appStartSendsLogsAtOrAboveTheHandlersLevel() {
        Logger.info("shown %d", 1);
        // Debug is below the handler's level, so only the info line must appear, with its %d
        // filled in as 1.
        Logger.debug("hidden");
        assertTrue(logged(Log.INFO, "shown 1"));
        assertFalse(logged(Log.DEBUG, "hidden"));
    }

    @Test
    public void crashIsReportedAsFatalAndPassedOn() throws Exception {
        RuntimeException e = crash("boom", "com.welmenex.irib.App");
        catcher().uncaughtException(Thread.currentThread(), e);
        // The crash must appear at ASSERT priority, its message followed by the catcher's marker
        // text.
        assertTrue(logged(Log.ASSERT, "boom -- Pushe ExceptionCatcher -- "));
        assertEquals(List.of(e), passedOn);
    }

    @Test
    public void crashWhoseMessageEndsInAPercentSignIsReportedAsWrittenAndPassedOn() throws Exception {
        RuntimeException e = crash("upload stopped at 100%", "com.welmenex.irib.App");
        catcher().uncaughtException(Thread.currentThread(), e);
        // The percent sign must come through unchanged rather than be read as a format specifier.
        assertTrue(logged(Log.ASSERT, "upload stopped at 100% -- Pushe ExceptionCatcher -- "));
        assertEquals(List.of(e), passedOn);
    }

    @Test
    public void pusheCrashIsKeptAndUnsampledCrashStillPassedOn() throws Exception {
        ExceptionCatcher catcher = catcher();
        catcher.uncaughtException(Thread.currentThread(), crash("own", "co.ronash.pushe.task.TaskExecutor"));
        assertTrue(logged(Log.ASSERT, "own -- Pushe"));
        // A crash from the library's own package is logged but not passed on.
        assertTrue(passedOn.isEmpty());

        // After this preference write, an app crash is not logged at ASSERT but still reaches the
        // fallback handler.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putInt("", 0);
        RuntimeException e = crash("unsampled", "com.welmenex.irib.App");
        catcher.uncaughtException(Thread.currentThread(), e);
        assertFalse(logged(Log.ASSERT, "unsampled"));
        assertEquals(List.of(e), passedOn);
    }
}
