package tws;

import fota.DeviceSession;
import fota.stage.FotaStage;

import java.util.concurrent.atomic.AtomicInteger;

import race.CommandPacket;

/**
 * Keeps the link alive during a long update (0x1C1B: 1, mode; mode 1 for both buds). Each ping
 * sent without an answer counts in pingCounter; an answer clears it.
 */
public final class PingCommand extends FotaStage {
    public static final AtomicInteger pingCounter = new AtomicInteger();
    public final byte mode;

    public PingCommand(DeviceSession device, byte mode) {
        super(device);
        this.mode = mode;
        raceId = 0x1C1B;
        timeoutMs = 3000;
        logTag = "FotaStageTwsPing";
    }

    @Override
    public final void enqueueCommands() {
        queueCommand(new byte[]{1, mode}, logTag);
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        CommandPacket cmd = (CommandPacket) cmdMap.get(logTag);
        if (cmd.isDone() || status != 0) {
            return false;
        }
        pingCounter.set(0);
        cmd.markDone();
        return true;
    }
}
