package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the client knows it; Initializer keeps one per server id.
 */
public class UserCG {

	public int id;
	public String username;
	public Avatar avatar;
	public boolean isBlocked;
	/** Users this user blocked; kept for the logged-in user only. */
	public List<UserCG> blocked;

	public UserCG(EngineController engine, int id) {
		this.id = id;
		// Empty rather than null until the server sends a name.
		username = "";
		avatar = new Avatar(engine);
		blocked = new ArrayList<UserCG>();
	}

	public int getId() {
		return id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTrimmedUsername() {
		// Shortened to 16 characters for display; username keeps the full name.
		return Utils.shortenStringSafely(username, 16, true);
	}

	public void updateAvatarInfo(String iconName, long time) {
		// Avatar ignores a null icon name and keeps the old picture.
		avatar.update(iconName, time);
	}

	public void setIsBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}
}
