/*
 * Sends command 0x0900 with two zero bytes followed by cmd. The stage finishes only on a matching
 * reply whose byte 8 is zero.
 */
package peq.stage;

import log.LogUtil;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import util.ByteUtils;

public final class PeqStageSendCmd extends PeqStage {
    public final byte cmd;

    public PeqStageSendCmd(LorvevelPeqSettings settings, byte cmd) {
        super(settings);
        this.cmd = cmd;
        commandId = 0x0900;
    }

    @Override
    public final Packet buildCommand() {
        Packet packet = new Packet(null, (byte) 90, commandId);
        byte[] data = ByteUtils.shortToBytes((short)0);
        byte[] payload = new byte[]{data[0], data[1], cmd};
        packet.setData(payload);
        LogUtil.logBytes(payload, "", new StringBuilder("cmd: "), logger, tag);
        return packet;
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);
        // Replies to other commands return silently, leaving the stage pending.
        if (commandId != 0x0900) return;
        // A nonzero byte 8 is logged but sets neither done nor failed, so the stage keeps waiting.
        if (data[8] != 0) {
            logger.d(this.tag, "status is not success");
            return;
        }
        done = true;
    }
}
