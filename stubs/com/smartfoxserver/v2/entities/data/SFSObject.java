// Stand-in for the SmartFoxServer 2X Java client's SFSObject (not served by Maven Central): a typed map over a HashMap.
package com.smartfoxserver.v2.entities.data;

import java.util.HashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
	private final Map<String, Object> data = new HashMap<>();

	public SFSObject() {
	}

	public Integer getInt(String key) {
		return (Integer) data.get(key);
	}

	public Long getLong(String key) {
		return (Long) data.get(key);
	}

	public Boolean getBool(String key) {
		return (Boolean) data.get(key);
	}

	public String getUtfString(String key) {
		return (String) data.get(key);
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public void putInt(String key, int value) {
		data.put(key, value);
	}

	public void putLong(String key, long value) {
		data.put(key, value);
	}

	public void putBool(String key, boolean value) {
		data.put(key, value);
	}

	public void putUtfString(String key, String value) {
		data.put(key, value);
	}
}
