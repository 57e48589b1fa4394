// Stand-in for the SmartFoxServer 2X Java client's IRequest (not served by Maven Central): a marker for what SmartFox.send takes.
package sfs2x.client.requests;

public interface IRequest {
}
