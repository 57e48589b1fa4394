// Stand-in for the SmartFoxServer 2X Java client's PublicMessageRequest (not served by Maven Central).
package sfs2x.client.requests;

public class PublicMessageRequest implements IRequest {
	private final String message;

	public PublicMessageRequest(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
