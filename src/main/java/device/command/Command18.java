/*
 * Packet with opcode 18 that carries a StartClassBluetoothScanParam and is named by its simple
 * class name.
 */
package device.command;

import command.StartClassBluetoothScanParam;

import voice.BasePacket;

public final class Command18 extends BasePacket {
    public Command18(StartClassBluetoothScanParam cmdArgs) {
        super(18, Command18.class.getSimpleName(), cmdArgs);
    }

}
