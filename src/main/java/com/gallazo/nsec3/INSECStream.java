package com.gallazo.nsec3;

/**
 * Stream interface
 *
 */
interface INSECStream {
	/**
	 * Sets stream position
	 * @param position Position to set
	 */
	void setPosition(long position);

	/**
	 * @return Stream length
	 */
	long getLength();

	/**
	 * Reads data from stream
	 * @param buffer Buffer to read data to
	 * @param offset Offset in stream to read data from
	 * @param length Length to read
	 * @return Amount of read bytes
	 */
	int read(byte[] buffer, int offset, int length);

	/**
	 * Closes data stream
	 */
	void close();
}
