package com.gallazo.nsec3;

/**
 * Name is invalid exception
 */
public class InvalidNameException extends Exception {

	private static final long serialVersionUID = 2334562832438652749L;

	/**
	 * Constructor
	 */
	public InvalidNameException() {
		super("Invalid name");
	}

	/**
	 * Constructor
	 * @param name Name
	 */
	public InvalidNameException(String name) {
		super("Invalid name: " + name);
	}
}
