package net.melsafen.exception;

/**
 * Unchecked counterpart to the checked exceptions here, extending RuntimeException directly.
 */
public final class UncheckedException extends RuntimeException {

	/**
	 * Default Constructor
	 */
	public UncheckedException() {
		super();
	}
	
	/**
	 * 
	 * @param message message describing this Exception.
	 */
	public UncheckedException(String message) {
		super(message);
	}

}
