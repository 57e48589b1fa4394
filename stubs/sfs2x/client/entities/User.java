// Stand-in for the SmartFoxServer 2X Java client's User (not served by Maven Central): only the members this project calls.
package sfs2x.client.entities;

public class User {
	private final int id;
	private final String name;

	public User(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
