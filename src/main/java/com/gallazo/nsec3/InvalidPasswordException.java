package com.gallazo.nsec3;

/**
 * Indicates that password is not correct
 *
 */
public class InvalidPasswordException extends Exception {

	private static final long serialVersionUID = -7051514269982545970L;

	public InvalidPasswordException() {
		super("Invalid password");
	}
}
