// Stand-in for the SmartFoxServer 2X Java client's Room (not served by Maven Central): only the members this project calls.
package sfs2x.client.entities;

import java.util.List;

public class Room {
	private final int id, capacity;
	private final String name, groupId;
	private final List<User> users;

	/** users: the live member list, owned (and changed) by the stand-in server; should be thread-safe. */
	public Room(int id, String name, String groupId, int capacity, List<User> users) {
		this.id = id;
		this.name = name;
		this.groupId = groupId;
		this.capacity = capacity;
		this.users = users;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getUserCount() {
		return users.size();
	}
}
