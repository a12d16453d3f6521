/*
 * Holds a node's id, offset, name and visibility flag, all set by the constructor.
 */
package com.melrilix.parser;

public class Node {
	public int id;

	public int offset;

	public String name;

	public boolean visible;

	public Node(int id, int offset, String name, boolean visible) {
		this.id = id;
		this.offset = offset;
		this.name = name;
		this.visible = visible;
	}
}
