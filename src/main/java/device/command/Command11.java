/*
 * Packet with opcode 11 that carries a CommunicationWayParam and is named by its simple class
 * name.
 */
package device.command;

import command.CommunicationWayParam;

import voice.BasePacket;

public final class Command11 extends BasePacket {
    public Command11(CommunicationWayParam communicationWayParam) {
        super(11, Command11.class.getSimpleName(), communicationWayParam);
    }

}
