/*
 * Callbacks for received bytes and for a TxPacket handed back.
 */
package app.host;

public interface HostDataListener
{
	boolean onHostPacketReceived(byte[] rxData);
	void onHostScheduleTimeout(app.host.TxPacket txPacket);
}
