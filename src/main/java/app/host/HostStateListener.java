/*
 * Callbacks for host errors with a status and for link changes.
 */
package app.host;

public interface HostStateListener
{
	void onHostError(int status);
	void onHostWaitingConnectable();
	void onHostConnected();
	void onHostInitialized();
	void onHostDisconnected();
}
