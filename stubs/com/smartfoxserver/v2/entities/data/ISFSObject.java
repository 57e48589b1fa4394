// Stand-in for the SmartFoxServer 2X Java client's ISFSObject (not served by Maven Central): only the members this project calls.
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
	Integer getInt(String key);

	Long getLong(String key);

	Boolean getBool(String key);

	String getUtfString(String key);

	boolean containsKey(String key);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putBool(String key, boolean value);

	void putUtfString(String key, String value);
}
