package com.gallazo.nsec3;

/**
 * Where data or directory with that name exists exception
 */
public class DataExistsException extends Exception {
	private static final long serialVersionUID = -7517351361872090256L;

	/**
	 * Constructor
	 */
	public DataExistsException() {
		super("Data or directory with that name exists");
	}

	/**
	 * Constructor
	 * @param name Name
	 */
	public DataExistsException(String name) {
		super("Data or directory with that name exists: " + name);
	}
}
