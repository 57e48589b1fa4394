// Stand-in for the SmartFoxServer 2X Java client's JoinRoomRequest (not served by Maven Central): by Integer id or String name.
package sfs2x.client.requests;

public class JoinRoomRequest implements IRequest {
	private final Object id;

	public JoinRoomRequest(Object id) {
		this.id = id;
	}

	public Object getId() {
		return id;
	}
}
