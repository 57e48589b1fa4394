package com.briradex.engine.orm;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of rooms; each group has one wall on the server.
 */
public class RoomGroupCG {

	String name;
	/**
	 * Filled directly by callers; nothing here stops a room being added twice.
	 */
	public List<RoomCG> rooms = new ArrayList<RoomCG>();

	public RoomGroupCG(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
