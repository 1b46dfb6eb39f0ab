package net.melsafen.exception;

/**
 * Checked exception for input that fails validation; carries only a message.
 */
public final class ValidationException extends ChainedException {

	/**
	 * initialises the Exception with the given message
	 * 
	 * @param message message describing this Exception.
	 */
	public ValidationException(String message) {
		super(message);
	}

}
