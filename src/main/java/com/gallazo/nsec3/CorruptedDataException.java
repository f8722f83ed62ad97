package com.gallazo.nsec3;

/**
 * Archive data is corrupted or invalid exception
 */
public class CorruptedDataException extends Exception {
	private static final long serialVersionUID = 5611167482635938202L;

	/**
	 * Constructor
	 */
	public CorruptedDataException() {
		super("Corrupted data");
	}

	/**
	 * Constructor
	 * @param name Additional information
	 */
	public CorruptedDataException(String name) {
		super("Corrupted data: " + name);
	}
}
