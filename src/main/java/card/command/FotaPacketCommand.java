/*
 * Builds a packet of type 90 under the connector's command id. Its 10-byte payload is the header,
 * the sub-command, four address bytes and four length bytes.
 */
package card.command;

import command.BaseCommand;
import packet.Packet;

public final class FotaPacketCommand extends Packet {
    public final byte subCommand;
    public final byte[] addressBytes;


    public FotaPacketCommand(BaseCommand bleConnector, byte subCommand, byte header, byte[] addressBytes, byte[] lengthBytes) {
        super(null, (byte)90, bleConnector.commandId);

        this.subCommand = subCommand;
        byte[] payload = new byte[10];
        payload[0] = header;
        payload[1] = this.subCommand;

        // Each source array needs at least four bytes, or arraycopy throws.
        System.arraycopy(addressBytes, 0, payload, 2, 4);
        System.arraycopy(lengthBytes, 0, payload, 6, 4);

        setPayload(payload);

        this.addressBytes = addressBytes;
    }
}
