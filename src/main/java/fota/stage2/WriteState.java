package fota.stage2;

import race.CommandPacket;

import fota.DeviceSession;

import fota.stage.FotaStage;

import logging.LogUtil;

/**
 * Sends the write-state command carrying a 16-bit value, selected by
 * {@link #mode}.
 *
 * mode 0:
 *   RACE id 1C06 (7174), value sent once, little-endian.
 *
 * other modes:
 *   RACE id 1C13 (7187), value sent twice, little-endian; the
 *   response is expected with race type 0x5D.
 */
public class WriteState extends FotaStage {

    public final int value;
    public final int mode;

    /**
     * @param upgradeHandler owner session
     * @param len value written into the command
     * @param flg 0 = single write; otherwise TWS write
     */
    public WriteState(DeviceSession upgradeHandler, int len, int flg) {
        super(upgradeHandler);
        // A flg other than 0 or 1 takes the default branch here but the 1C13 branch in
        // enqueueCommands, which then sets raceId.
        mode = flg;
        switch (flg) {
            case 1: {
                // raceId is not set here; enqueueCommands sets it to 0x1C13 for this mode.
                raceType = 0x5D;
                logTag = "FotaStageTwsWriteState";
                value = len;
                return;
            }
            default: {
                // RACE id 1C06 = 7174
                raceId = 0x1C06;
                value = len;
                logTag = "FotaStage_WriteState";
                return;
            }
        }
    }

    @Override
    public final void enqueueCommands() {
        switch (mode) {
            case 0: {
                // value as little-endian 16 bits
                byte[] packet = new byte[] {
                        (byte)((value) & 0xff),
                        (byte)((value >> 8) & 0xff)
                };
                CommandPacket cmd = new CommandPacket(
                        packet, (byte)0x5A, 0x1C06);
                cmdQueue.offer(cmd);
                // Keyed by logTag, so this stage tracks one command only.
                cmdMap.put(logTag, cmd);
                break;
            }
            default: {
                // value as little-endian 16 bits, sent twice
                byte b1 = (byte)(value & 0xff);
                byte b2 = (byte)((value >> 8) & 0xff);
                byte[] packet = new byte[] { b1,b2, b1, b2 };
                CommandPacket cmd = new CommandPacket(
                        packet, (byte)0x5A, 0x1C13);
                raceId = 0x1C13;
                cmdQueue.offer(cmd);
                cmdMap.put(logTag, cmd);
                break;
            }
        }
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int raceType) {
        switch (mode) {
            case 0: {
                // Mode 0 ignores raceType; only status 0 marks the command done, and a repeated
                // reply returns false.
                if (status != 0) {
                    return false;
                }
                CommandPacket flags = (CommandPacket) cmdMap.get(logTag);
                if (flags.isDone()) {
                    return false;
                }
                flags.markDone();
                return true;
            }
            default: {
                // Other modes need race type 0x5D and status 0; anything else returns false.
                if (raceType != 0x5D) {
                    LogUtil.logRaceType("state = raceType: ", raceType, logger, logTag);
                } else {
                    if (status == 0) {
                        CommandPacket flags = (CommandPacket) cmdMap.get(logTag);
                        if (flags.isDone()) {
                            return false;
                        }
                        flags.markDone();
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
}
