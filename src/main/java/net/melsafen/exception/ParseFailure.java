package net.melsafen.exception;

/**
 * Checked exception for input that cannot be parsed.
 */
public final class ParseFailure extends ChainedException {

	/**
	 * Default Constructor
	 */
	public ParseFailure() {
		super();
	}

	/**
	 * 
	 * @param message message describing this Exception.
	 */
	public ParseFailure(String message) {
		super(message);
	}

}
