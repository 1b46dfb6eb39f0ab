/*
 * Mutable record passed from Logger to handlers. Its getters fill in defaults lazily, so handlers
 * never see a null level, message or argument array.
 */
package co.ronash.pushe.internal.log;

import java.util.IllegalFormatException;

public final class LogEntry {
    public String tag;
    public String message;
    public Throwable throwable;
    public long timestamp;
    public boolean handled;
    /**
     * Package-private so only Logger and ExceptionCatcher set it; a null level reads as INFO.
     */
    LogLevel level;
    Object[] args;
    public LogExtras extras;

    public final LogLevel getLevel() {
        if (level == null)
            level = LogLevel.INFO;
        return level;
    }

    public final String getMessage() {
        if (message == null)
            message = "";
        return message;
    }

    public final Object[] getArgs() {
        if (args == null)
            args = new Object[0];
        return args;
    }

    /**
     * If the arguments do not fit the message, for example "%d items" with the argument "x", the
     * IllegalFormatException is caught and the raw message is returned.
     */
    public final String getFormattedMessage() {
        try {
            return String.format(getMessage(), getArgs());
        } catch (IllegalFormatException e) {
            return getMessage();
        }
    }

}
