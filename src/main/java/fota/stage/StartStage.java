/*
 * Sends the single start command (raceId 7176) and accepts the first answer to it. enqueueCommands
 * takes the mode value from the agent or the partner stage, depending on startOnDevice, and sets
 * CommandPacket.active when queuing. checkResponse finishes the command on status 0. A non-zero
 * status clears active and is still accepted, but the command stays not done, so isCompleted
 * remains false.
 */
package fota.stage;

import fota.DeviceSession;
import race.CommandPacket;

public final class StartStage extends FotaStage {
    public final boolean startOnDevice;

    public StartStage(DeviceSession device, boolean startOnDevice) {
        super(device);
        this.raceId = 7176;
        this.startOnDevice = startOnDevice;
        // Replaces the 0x5B default; handleResponse matches answers against this type.
        this.raceType = (byte) 0x5d;
        this.logTag = "FotaStage_00_Start";
    }

    @Override
    public final void enqueueCommands() {
        logger.d("", "fota_step = FOTA Start");
        byte code;
        int resp;

        if (this.startOnDevice) {
            code = (byte) device.getAgentStage().mode.getValue();
            resp = 3;
        } else {
            code = (byte) device.getPartnerStage().mode.getValue();
            resp = 1;
        }

        // startOnDevice picks both bytes together: 3 with the agent's mode or 1 with the partner's
        // mode.
        byte[] payload = new byte[]{(byte) resp, code};

        CommandPacket bean = new CommandPacket(payload, (byte) 0x5a, 7176);
        CommandPacket.active = true;
        this.cmdQueue.offer(bean);
        this.cmdMap.put(this.logTag, bean);
    }

    @Override
    public final boolean checkResponse(byte[] respData, byte memory_desc, int respType) {
        CommandPacket cmd = (CommandPacket) this.cmdMap.get(this.logTag);
        // Once done, later answers return false and handleResponse leaves waitingRespCount alone.
        if (cmd.isDone()) {
            return false;
        } else {
            if (memory_desc == 0) {
                cmd.markDone();
                return true;
            } else {
                CommandPacket.active = false;
                return true;
            }
        }
    }
}
