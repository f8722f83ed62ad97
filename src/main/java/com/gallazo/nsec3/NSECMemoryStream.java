package com.gallazo.nsec3;

/**
 * Memory-based stream
 *
 */
public class NSECMemoryStream implements INSECStream {
	private byte[] data;
	private long position;

	/**
	 * Constructor
	 * @param bytes Data bytes
	 */
	public NSECMemoryStream(byte[] bytes) {
		this.data = bytes;
		this.position = 0;
	}

	/**
	 * Sets stream position
	 * @param position Position to set
	 */
	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * @return Stream length
	 */
	public long getLength() {
		return this.data.length;
	}

	/**
	 * Reads data from stream
	 * @param buffer Buffer to read data to
	 * @param offset Offset in stream to read data from
	 * @param length Length to read
	 * @return Amount of read bytes
	 */
	public int read(byte[] buffer, int offset, int length) {
		int count = 0;

		for(int a = (int)(this.position + offset); a < this.position + length && a < this.data.length; a++) {
			buffer[count] = this.data[a];
			count++;
		}

		this.position += count;

		return count;
	}

	/**
	 * Closes memory stream
	 */
	public void close() {
		this.data = null;
		this.position = 0;
	}

}
