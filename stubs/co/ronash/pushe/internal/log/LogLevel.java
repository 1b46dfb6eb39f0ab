/* Replacement for the push SDK's log levels, lowest first. */
package co.ronash.pushe.internal.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
