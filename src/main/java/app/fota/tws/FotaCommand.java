package app.fota.tws;

import fota.DeviceSession;
import fota.FotaError;
import fota.stage.FotaStage;

import java.util.Arrays;

import race.CommandPacket;

/**
 * Per-bud query stage of the AB1568 update. Kind 0 reads the bud's firmware version (0x1C07: role,
 * count, text) and reports it as the agent's or the partner's data; kind 1 reads its battery
 * (0x0CD6: role, level) and stops the update when the level is under the threshold.
 */
public class FotaCommand extends FotaStage {
    public final byte role;
    public final int kind;

    public FotaCommand(DeviceSession device, byte role, int kind) {
        super(device);
        this.role = role;
        this.kind = kind;
        raceId = kind == 1 ? 0x0CD6 : 0x1C07;
        raceType = 0x5D;
        logTag = (kind == 1 ? "FotaStage_GetBattery_" : "FotaStage_GetVersion_") + role;
    }

    @Override
    public final void enqueueCommands() {
        queueCommand(new byte[]{role}, logTag);
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        CommandPacket cmd = (CommandPacket) cmdMap.get(logTag);
        if (cmd.isDone() || status != 0 || data.length < 9 || data[7] != role) {
            return false;
        }
        if (kind == 1) {
            int level = data[8] & 0xFF;
            device.setBatteryLevel(level);
            device.notifyBatteryStatus2(status, level);
            if (level < device.getBatteryThreshold()) {
                cmd.markDone();
                device.notifyErrorCode(FotaError.BATTERY_LOW);
                return true;
            }
        } else {
            int size = data[8] & 0xFF;
            if (size > data.length - 9) {
                return false;
            }
            byte[] version = Arrays.copyOfRange(data, 9, 9 + size);
            if (role == 0) {
                device.notifyAgentData(version);
            } else {
                device.notifyPartnerData(version);
            }
        }
        cmd.markDone();
        return true;
    }
}
