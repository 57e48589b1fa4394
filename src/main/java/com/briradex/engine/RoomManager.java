/*
 * Tracks the server's rooms grouped by group name, and the room joined with the chat received in
 * it. Switching to a room with another id empties the chat, while rejoining the same id keeps it.
 */
package com.briradex.engine;

import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's rooms by group, the room joined and its chat so far.
 */
public class RoomManager {

	EngineController engine;
	RoomCG currentRoom;
	List<ChatMessage> currentChats = new ArrayList<ChatMessage>();
	/**
	 * Insertion-ordered, so groups come out in the order getRoomGroup first made them.
	 */
	public Map<String, RoomGroupCG> roomGroups = new LinkedHashMap<String, RoomGroupCG>();

	public RoomManager(EngineController engine) {
		this.engine = engine;
	}

	public RoomCG getCurrentRoom() {
		return currentRoom;
	}

	public void setCurrentRoom(RoomCG room) {
		// Compared by id, because every join wraps the room in a new RoomCG.
		if(currentRoom == null || room.getId() != currentRoom.getId()) {
			currentChats.clear();
		}
		currentRoom = room;
	}

	public boolean inValidRoom() {
		return currentRoom != null && engine.netManager.isConnected();
	}

	public List<ChatMessage> getCurrentChats() {
		return currentChats;
	}

	public RoomGroupCG getRoomGroup(String name) {
		RoomGroupCG group = roomGroups.get(name);
		// An unknown name makes an empty group on its first lookup.
		if(group == null) {
			group = new RoomGroupCG(name);
			roomGroups.put(name, group);
		}
		return group;
	}
}
