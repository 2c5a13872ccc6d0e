package relaystage;

import fota.DeviceSession;
import fota.stage.FotaStage;

import race.CommandPacket;

import role.DeviceRole2;

/**
 * Asks a bud to check the integrity of the image written to its FOTA partition (0x1C01, the
 * role in mode); a status other than 0 leaves the stage incomplete, so the manager retries and then
 * fails it.
 */
public final class IntegrityStage extends FotaStage {
    public byte mode;

    public IntegrityStage(DeviceSession device) {
        this(device, DeviceRole2.PARTNER.getId());
    }

    public IntegrityStage(DeviceSession device, byte role) {
        super(device);
        this.mode = role;
        raceId = 0x1C01;
        raceType = 0x5D;
        logTag = "FotaStage_04_CheckIntegrity_" + role;
    }

    @Override
    public final void enqueueCommands() {
        queueCommand(new byte[]{mode}, logTag);
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        CommandPacket cmd = (CommandPacket) cmdMap.get(logTag);
        if (cmd.isDone() || status != 0) {
            return false;
        }
        cmd.markDone();
        return true;
    }
}
