/*
 * Base for board and screen objects, tagging each with a fixed kind set at construction.
 */
package com.elvotia.flock.SupportObjects;

public class MyObject {
	public enum ObjectType {
		SPACE,
		PIECE,
		ROCK,
		WATER,
		BUTTON
	}
	
	protected ObjectType type_;
	
	public MyObject(ObjectType type) {
		type_ = type;
	}
	
	public ObjectType getType() {
		return type_;
	}
}
