/*
 * Checked exception that carries an optional message and nothing else.
 */
package co.ronash.pushe.internal.exception;

public final class InternalException extends Exception {
    public InternalException() {
    }

    public InternalException(String message) {
        super(message);
    }
}
