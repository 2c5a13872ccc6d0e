/*
 * A unit of transmit work: data, queue priority, and the key matching packets.
 */
package app.host;

import constant.Priority;

public interface TxPacket
{

	String getLockerKey();

	Priority getPriority();

	byte[] getData();
}
