package app.mmi;

import java.util.Arrays;

import app.callback.MmiManager;
import packet.PacketStatus;
import role.DeviceRole2;
import util.ByteUtils;

/**
 * Reads the device info NV key (lengthValue) of the side target: two 20-byte strings, vendor and
 * product, reported as its ids. Variant 1 is relayed to the partner.
 */
public final class DeviceInfoCommand extends MmiCommand {
    public final int variant;
    public int lengthValue;
    public DeviceRole2 target = DeviceRole2.AGENT;

    public DeviceInfoCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
        commandId = 0x0A00;
        packetType = 0x5B;
    }

    @Override
    protected byte[] body() {
        return nvRead(lengthValue);
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        // Length at 6..7 with no status byte, then the two fields.
        if (data.length < 48) {
            packetMap.get(tag).status = PacketStatus.NotSend;
            return;
        }
        final String vendor = ByteUtils.bytesToString(Arrays.copyOfRange(data, 8, 28));
        final String product = ByteUtils.bytesToString(Arrays.copyOfRange(data, 28, 48));
        packetMap.get(tag).status = PacketStatus.Success;
        final byte side = target.getId();
        each(listener -> listener.onNamedText(side, vendor, product));
    }
}
