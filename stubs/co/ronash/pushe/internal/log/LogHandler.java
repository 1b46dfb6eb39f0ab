/* Replacement for the push SDK's log handler: receives the log entries at or above its level. */
package co.ronash.pushe.internal.log;

public interface LogHandler {
    void onLog(LogEntry entry);
}
