// Stand-in for the SmartFoxServer 2X Java client's IEventListener (not served by Maven Central).
package sfs2x.client.core;

public interface IEventListener {
	void dispatch(BaseEvent event);
}
