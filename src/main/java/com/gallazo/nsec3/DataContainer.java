package com.gallazo.nsec3;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * NSEC3 data container
 */
public class DataContainer {
	private String name;

	/**
	 * @return Date/time last modified
	 */
	public LocalDateTime getModified() {
		return modified;
	}

	LocalDateTime modified;
	byte[] data;

	String path;

	/**
	 * @return Name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Data bytes
	 */
	public byte[] getData() {
		return data;
	}
	/**
	 * @return Full path of the item
	 */
	public String getPath() {
		String trimmed = path.trim();
		if (trimmed.endsWith("/")) { trimmed = trimmed.substring(0, trimmed.length() - 1); }

		return trimmed + "/" + name;
	}

	long offset, size;
	int directory;

	/**
	 * Constructor
	 * @param name Data name
	 * @param directory Data directory
	 * @param data Data bytes
	 */
	DataContainer(String name, String directory, byte[] data) {
		this.name = name;
		this.path = directory;
		this.data = data;
	}

	/**
	 * Output index for current item
	 * @param offset Output offset
	 * @return Item text
	 */
	String output(long offset) {
		return
				name + ";" +
				offset + ";" +
				size + ";" + modified.atZone(ZoneOffset.UTC).toEpochSecond() + ";" +
				directory;
	}

	/**
	 * Output index for current item
	 * @return Item text
	 */
	String output() {
		return
				name + ";" +
				offset + ";" +
				size + ";" + modified.atZone(ZoneOffset.UTC).toEpochSecond() + ";" +
				directory;
	}

	/**
	 * Import from text
	 * @param data Text data
	 * @return Item
	 */
	static DataContainer input(String data) {
		String[] values = data.split(";");
		if (values.length < 3) { return null; }

		String name;
		long offset, size, modified;
		int directory;

		name = values[0];
		offset = Long.parseLong(values[1]);
		size = Long.parseLong(values[2]);
		modified = values.length < 4 ? 0 : Long.parseLong(values[3]);
		directory = values.length < 5 ? 0 : Integer.parseInt(values[4]);

		LocalDateTime modifiedOut = LocalDateTime.ofInstant(Instant.ofEpochSecond(modified), ZoneOffset.UTC);

		DataContainer dc = new DataContainer(name, "", new byte[0]);
		dc.offset = offset;
		dc.size = size;
		dc.modified = modifiedOut;
		dc.directory = directory;

		return dc;
	}
}
