package com.briradex.engine;

import com.briradex.engine.orm.UserCG;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one UserCG per server user id, and which of them is the logged-in user.
 */
public class Initializer {

	EngineController engine;
	Map<Integer, UserCG> users = new HashMap<Integer, UserCG>();
	UserCG self;

	public Initializer(EngineController engine) {
		this.engine = engine;
		// Until login, self is an id -1 user kept outside the map.
		self = new UserCG(engine, -1);
	}

	/**
	 * The same id always gives the same object, so a flag such as isBlocked set on it shows
	 * wherever that user appears.
	 */
	public synchronized UserCG getUser(int id) {
		UserCG user = users.get(id);
		if(user == null) {
			user = new UserCG(engine, id);
			users.put(id, user);
		}
		return user;
	}

	public UserCG getSelf() {
		return self;
	}

	public void setSelf(int id, String name) {
		// Login makes self the shared object of that id.
		self = getUser(id);
		self.setUsername(name);
	}
}
