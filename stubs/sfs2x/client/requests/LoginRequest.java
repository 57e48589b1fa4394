// Stand-in for the SmartFoxServer 2X Java client's LoginRequest (not served by Maven Central).
package sfs2x.client.requests;

public class LoginRequest implements IRequest {
	private final String userName, zoneName;

	/**
	 * The password is dropped here; the real request sends it.
	 */
	public LoginRequest(String userName, String password, String zoneName) {
		this.userName = userName;
		this.zoneName = zoneName;
	}

	public String getUserName() {
		return userName;
	}

	public String getZoneName() {
		return zoneName;
	}
}
