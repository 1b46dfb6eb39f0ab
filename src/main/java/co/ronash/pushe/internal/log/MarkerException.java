/*
 * Empty exception whose stack trace records where Logger logged an entry.
 */
package co.ronash.pushe.internal.log;

public final class MarkerException extends Exception {
    public MarkerException() {
    }
}
