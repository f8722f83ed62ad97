/*
 * Holds one archive directory and converts it to and from a semicolon-separated line of id, name
 * and child ids; parent and path are not written, so input leaves them for the caller to rebuild.
 */
package com.gallazo.nsec3;

import java.util.ArrayList;

/**
 * Directory data
 */
class DirectoryData {
	public int id;
	public String name;
	public int parent;
	public ArrayList<Integer> childs = new ArrayList<Integer>();

	public String path;

	public DirectoryData() {

	}

	public String output() {
		String s = id + ";" + name;
		for (int v : childs) {
			s += ";" + v;
		}
		return s;
	}

	/**
	 * Import from text
	 * @param value Text data
	 * @return Item
	 */
	public static DirectoryData input(String value) {
		String[] values = value.split(";");

		int id;
		String name;
		ArrayList<Integer> childs = new ArrayList<Integer>();

		id = Integer.parseInt(values[0]);
		name = values[1];

		// Every field after the first two is a child id, so "3;docs;5;7" gives childs [5, 7].
		for (int i = 2; i < values.length; i++) {
			childs.add(Integer.parseInt(values[i]));
		}


		DirectoryData dd = new DirectoryData();
		dd.id = id;
		dd.name = name;
		dd.childs = childs;

		return dd;
	}

}
