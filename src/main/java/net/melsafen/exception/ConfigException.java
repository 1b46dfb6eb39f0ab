package net.melsafen.exception;

/**
 * Checked exception for configuration problems; may be built with or without a message.
 */
public final class ConfigException extends ChainedException {

	/**
	 * Default Constructor.
	 * 
	 */
	public ConfigException() {
		super();
	}

	/**
	 * Constructor that initialises the Exception with the given message.
	 * 
	 * @param message describes the Exception.
	 */
	public ConfigException(String message) {
		super(message);
	}

}
