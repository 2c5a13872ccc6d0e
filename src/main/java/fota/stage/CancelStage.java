/*
 * Sends one cancel command and finishes on its answer. enqueueCommands puts a single packet for
 * raceId 7171 in the queue and registers it in cmdMap under logTag. checkResponse looks it up
 * there under the same key, and the session is told USER_CANCELED only after the device confirms
 * with status 0. The cancelOnDevice flag only picks the second payload byte.
 */
package fota.stage;

import fota.DeviceSession;
import fota.FotaError;
import race.CommandPacket;

public final class CancelStage extends FotaStage {
    public final boolean cancelOnDevice;

    public CancelStage(DeviceSession device, boolean cancelOnDevice) {
        super(device);
        this.raceId = 7171;
        this.cancelOnDevice = cancelOnDevice;
        // Shorter than the 9000 ms default that FotaStage gives other stages.
        this.timeoutMs = 3000;
        this.logTag = "FotaStage_06_Cancel";
    }

    @Override
    public final void enqueueCommands() {
        logger.d("", "fota_step = FOTA Cancel");

        // cancelOnDevice true gives 3 and false gives 1; the value goes in the middle of the
        // three-byte payload.
        int target;
        if (this.cancelOnDevice) {
            target = 3;
        } else {
            target = 1;
        }

        byte[] payload = new byte[]{(byte) 7, (byte) target, (byte) 0};

        CommandPacket bean = new CommandPacket(payload, (byte) 0x5a, 7171);
        this.cmdQueue.offer(bean);
        // Keyed by logTag because this stage has exactly one command, and checkResponse fetches it
        // back with the same key.
        this.cmdMap.put(this.logTag, bean);
    }

    @Override
    public final boolean checkResponse(byte[] respData, byte memory_desc, int respType) {
        // Only the first status-0 response is accepted. It finishes the command, clears
        // CommandPacket.active and aborts the session with USER_CANCELED. Any other response returns
        // false and keeps its slot outstanding.
        if (memory_desc == 0) {
            CommandPacket cmd = (CommandPacket) this.cmdMap.get(this.logTag);
            if (!cmd.isDone()) {
                CommandPacket.active = false;
                cmd.markDone();
                this.device.notifyErrorCode(FotaError.USER_CANCELED);
                return true;
            }
        }

        return false;
    }
}
