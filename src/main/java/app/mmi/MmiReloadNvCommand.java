package app.mmi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.callback.MmiManager;
import packet.PacketStatus;
import util.ByteUtils;

/**
 * NV key stages of the MmiManager by variant: 0 to 3 read a device name key (value; 0 and 1 the
 * default name, 2 and 3 the user name, odd ones relayed) and report it, 4 and 5 make the device
 * reload key value, 6 and 7 reclaim NV space of value bytes (the answer is the key handed out).
 */
public final class MmiReloadNvCommand extends MmiCommand {
    public final int variant;
    public short value;
    public boolean retryEnabled;

    public MmiReloadNvCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    /** Reload of NV key value: 4 on the agent, 5 relayed to the partner. */
    public MmiReloadNvCommand(MmiManager manager, short value, int variant) {
        this(manager, variant);
        this.value = value;
        name = variant == 5 ? "MmiStageReloadNvRelay" : "MmiStageReloadNv";
        if (variant == 5) {
            commandId = 0x0D01;
            packetType = 0x5D;
            relayCommandId = 0x0A09;
            relayPacketType = 0x5B;
            relay = true;
        } else {
            commandId = 0x0A09;
            packetType = 0x5B;
        }
    }

    @Override
    protected byte[] body() {
        if (variant <= 3) {
            return nvRead(value);
        }
        return ByteUtils.shortToBytes(value);
    }

    @Override
    public void start() {
        retryCount = retryEnabled ? 3 : 0;
        super.start();
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        if (variant > 5) {
            // A reclaim answers with the NV key it freed; a non-zero first byte is success.
            packetMap.get(tag).status = status != 0 ? PacketStatus.Success : PacketStatus.NotSend;
            return;
        }
        if (variant > 3) {
            super.handleResponse(commandId, data, status, connHandle);
            if (variant <= 5) {
                final boolean done = status == 0;
                each(listener -> listener.onBoolByte(done, side()));
            }
            return;
        }
        // Length at 6..7, then the name.
        if (data.length < 8) {
            packetMap.get(tag).status = PacketStatus.NotSend;
            return;
        }
        int length = ByteUtils.bytesToShort(data[7], data[6]) & 0xFFFF;
        final String text = new String(Arrays.copyOfRange(data, 8, 8 + Math.min(length, data.length - 8)),
                StandardCharsets.UTF_8);
        final boolean isDefault = variant <= 1;
        packetMap.get(tag).status = PacketStatus.Success;
        each(listener -> listener.onFlagString(side(), isDefault, text));
    }
}
