// Stand-in for the SmartFoxServer 2X Java client's ExtensionRequest (not served by Maven Central).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest implements IRequest {
	private final String extCmd;
	private final ISFSObject params;

	public ExtensionRequest(String extCmd, ISFSObject params) {
		this.extCmd = extCmd;
		this.params = params;
	}

	public String getExtCmd() {
		return extCmd;
	}

	public ISFSObject getParams() {
		return params;
	}
}
