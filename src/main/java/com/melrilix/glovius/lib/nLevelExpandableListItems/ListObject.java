/*
 * Holds a single display name, readable directly or through getName.
 */
package com.melrilix.glovius.lib.nLevelExpandableListItems;

public class ListObject {

	public ListObject(String name) {
		this.name = name;
	}

	public String name;

	public String getName() {
		return name;
	}
}
