package net.melsafen.exception;

/**
 * state exception
 */
public final class StateException extends ChainedException {

	/**
	 * initialises state exception with the given message.
	 * 
	 * @param message message describing this exception.
	 */
	public StateException(String message) {
		// Checked exception for an operation attempted in the wrong state.
		super(message);
	}

}
