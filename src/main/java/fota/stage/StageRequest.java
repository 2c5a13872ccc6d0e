package fota.stage;

import fota.DeviceSession;

import java.util.Arrays;

import race.CommandPacket;

import role.DeviceRole2;

/**
 * The single-command stages of the AB1568 update, by kind:
 * 0 reads the FOTA partition (0x1C00) and keeps its start address for both buds;
 * 2 reads the bud's FOTA state (0x1C04) and 9 both buds' (0x1C12), and the manager then picks the
 * next action; 3 and 10 unlock the agent's and the partner's flash (0x0430);
 * 4 commits a single bud's new firmware and 6 both buds' (0x1C02);
 * 5 hands the agent role over (0x0CD7, as the AB155x role switch); 7 suspends the DSP before the transfer (0x0E01);
 * 8 reads the audio channel (NV key 0xF2B5 with 0x0A00), which tells whether the agent is right.
 */
public class StageRequest extends FotaStage {
    public final int kind;
    public String stageName;

    public StageRequest(DeviceSession device, int kind) {
        super(device);
        this.kind = kind;
        switch (kind) {
            case 0:
                raceId = 0x1C00;
                raceType = 0x5D;
                break;
            case 2:
                raceId = 0x1C04;
                break;
            case 3:
            case 10:
                raceId = 0x0430;
                raceType = 0x5D;
                break;
            case 4:
            case 6:
                raceId = 0x1C02;
                break;
            case 5:
                raceId = 0x0CD7;
                break;
            case 7:
                raceId = 0x0E01;
                break;
            case 8:
                raceId = 0x0A00;
                break;
            default:
                raceId = 0x1C12;
                raceType = 0x5D;
                break;
        }
        logTag = "FotaStage_Request_" + kind;
        stageName = logTag;
    }

    @Override
    public final void enqueueCommands() {
        byte[] payload;
        switch (kind) {
            case 0:
                payload = new byte[]{1, (byte) 0xFF, 0};
                break;
            case 3:
                payload = new byte[]{DeviceRole2.AGENT.getId()};
                break;
            case 10:
                payload = new byte[]{DeviceRole2.PARTNER.getId()};
                break;
            case 6:
                payload = new byte[]{DeviceRole2.BOTH.getId()};
                break;
            case 8:
                payload = new byte[]{(byte) 0xB5, (byte) 0xF2};
                break;
            default:
                payload = new byte[]{DeviceRole2.AGENT.getId()};
                break;
        }
        queueCommand(payload, logTag);
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        CommandPacket cmd = (CommandPacket) cmdMap.get(logTag);
        if (cmd == null || cmd.isDone() || status != 0) {
            return false;
        }
        switch (kind) {
            case 0:
                // Count at 7, then per entry type, flag, slot, address and length.
                if (data.length < 19) {
                    return false;
                }
                int address = (data[11] & 0xFF) | (data[12] & 0xFF) << 8 | (data[13] & 0xFF) << 16 | (data[14] & 0xFF) << 24;
                device.setStartAddresses(address, address);
                break;
            case 2:
                if (data.length < 9) {
                    return false;
                }
                device.handleQueriedStates2(Arrays.copyOfRange(data, 7, 9));
                break;
            case 8:
                if (data.length > 9) {
                    device.setAgentIsRight(data[9] == 2);
                }
                break;
            case 9:
                if (data.length < 11) {
                    return false;
                }
                device.handleTwsQueriedStates2(Arrays.copyOfRange(data, 7, 9), Arrays.copyOfRange(data, 9, 11));
                break;
            default:
                break;
        }
        cmd.markDone();
        return true;
    }
}
