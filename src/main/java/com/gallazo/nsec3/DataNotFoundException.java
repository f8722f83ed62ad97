package com.gallazo.nsec3;

/**
 * Where data is not found exception
 */
public class DataNotFoundException extends Exception {
	private static final long serialVersionUID = 8002544797816713706L;

	/**
	 * Constructor
	 */
	public DataNotFoundException() {
		super("Data not found");
	}

	/**
	 * Constructor
	 * @param name Data name
	 */
	public DataNotFoundException(String name) {
		super("Data not found: " + name);
	}
}
