package net.melsafen.exception;

/**
 * Checked exception for network failures, built from a message only.
 */
public final class NetworkException extends ChainedException {

	/**
	 * constructor that initialises the Exception with the given message.
	 * 
	 * @param message message describing this Exception.
	 */
	public NetworkException(String message) {
		super(message);
	}

}
