package net.melsafen.exception;

/**
 * superclass for Checked Exceptions in this project.
 */
public class ChainedException extends Exception {

	/**
	 * Kept separately from Throwable's own cause so that getCause always reports this field.
	 */
	protected Throwable cause = null;

	/**
	 * Default Constructor.
	 */
	public ChainedException() {
		super();
	}

	/**
	 * Constructor that passes the message to the Super Constructor.
	 * 
	 * @param message message describing this Exception.
	 */
	public ChainedException(String message) {
		super(message);
	}

	public final void setCause(Throwable initCause) {
		// A self-cause would make the chain loop forever when walked, so it is ignored.
		if (initCause == this) {
			return;
		}

		cause = initCause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	@Override
	public Throwable initCause(Throwable cause) {
		// Throwable's own rules still apply here, so a second call throws IllegalStateException
		// before the field changes.
		super.initCause(cause);
		setCause(cause);
		return this;
	}

}
