package com.briradex.engine.orm;

import sfs2x.client.entities.Room;

/**
 * A chat room, wrapping the server's room object.
 */
public class RoomCG {

	Room roomSfs;

	public RoomCG(Room roomSfs) {
		this.roomSfs = roomSfs;
	}

	public Room getRoomSfs() {
		return roomSfs;
	}

	public String getName() {
		return roomSfs.getName();
	}

	public int getId() {
		return roomSfs.getId();
	}

	/**
	 * The users in the room; without includeSelf the logged-in user is not counted.
	 */
	public int getUserCount(boolean includeSelf) {
		// Subtracts one for the logged-in user, so a room of 3 reads 2.
		return includeSelf ? roomSfs.getUserCount() : roomSfs.getUserCount() - 1;
	}
}
