/*
 * Builds each read request in send() from variant and value, then parses the answer in
 * handleResponse and hands the result to the matching listener call. Variant 3 learns the
 * partner's id and stores it on the executor, where later relayed stages take it as their
 * destination. Variant 14 parses a fixed-layout firmware info block. All other variants require
 * status 0 and at least 7 bytes, then read bytes 7 to 9 as their data.
 */
package mmi.stage;

import java.util.Arrays;

import app.lorvevel.mmi.MmiCommandExecutor;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;
import role.EarbudRole;
import util.ByteUtils;

/**
 * Read stages of the AB1562 controls, one per variant. The request carries value (an NV key or a
 * role byte) when the variant has one; the answer is [status][data] and the data goes to the
 * listener the variant reports to. The no-argument form lists the device's destinations (0x0D00)
 * to learn whether a partner earbud is there.
 */
public final class MmiGetCommand extends MmiCommand {
    public final int variant;
    /**
     * Kept apart from the superclass's private copy so variant 3 can write partnerId back; it may
     * be null, and then the partner id is dropped.
     */
    private final MmiCommandExecutor executor;
    public int value;
    /**
     * Only variant 14 reads this, to choose which side the firmware info is reported for.
     */
    public EarbudRole role = EarbudRole.AGENT;

    public MmiGetCommand(MmiCommandExecutor executor, int variant) {
        super(executor);
        this.executor = executor;
        this.variant = variant;
    }

    public MmiGetCommand(MmiCommandExecutor executor) {
        this(executor, 3);
        name = "MmiStageGetAvaDst";
        commandId = 0x0D00;
        packetType = 0x5B;
    }

    @Override
    public final void send() {
        byte[] payload;
        switch (variant) {
            case 3:
                payload = null;
                break;
            case 2:
            case 13:
                // Variants 2 and 13 send value as a single byte, so only its low 8 bits survive
                // the cast.
                payload = new byte[]{(byte) value};
                break;
            case 5:
            case 6:
            case 11:
            case 12:
            case 14:
            case 15:
                // NV-key variants send a 4-byte read: the key, then a maximum length of 1000.
                payload = nvRead(value);
                break;
            default:
                // Other variants send value as one byte, or no body at all when it is 0.
                payload = value == 0 ? null : new byte[]{(byte) value};
                break;
        }
        queueRequest(tag, payload);
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        Packet packet = packetMap.get(tag);
        byte side = side();
        switch (variant) {
            case 3: {
                // (type, id) pairs from byte 6, type 5 being the partner; there is no status.
                boolean partner = false;
                // i + 1 < data.length keeps each pair whole: a 10-byte answer reads pairs at 6 and
                // 8, while one under 8 bytes reports no partner. Only the first type-5 pair is
                // taken.
                for (int i = 6; i + 1 < data.length; i += 2) {
                    if (data[i] == 0x05) {
                        partner = true;
                        if (executor != null) {
                            executor.partnerId = data[i + 1];
                        }
                        break;
                    }
                }
                // Marked done whatever was found, so a missing partner is a result rather than a
                // reason to retry.
                packet.status = PacketStatus.Success;
                listenerManager.notifyPartnerIsExisting(partner);
                return;
            }
            case 14: {
                // Length at 6..7, then two 20-byte strings.
                if (data.length >= 48) {
                    String first = ByteUtils.bytesToString(Arrays.copyOfRange(data, 8, 28));
                    String second = ByteUtils.bytesToString(Arrays.copyOfRange(data, 28, 48));
                    packet.status = PacketStatus.Success;
                    listenerManager.notifyFwInfo(role == EarbudRole.PARTNER ? DeviceRole2.PARTNER : DeviceRole2.AGENT,
                            first, second);
                } else {
                    packet.status = PacketStatus.NotSend;
                }
                return;
            }
            default:
                break;
        }
        // Bytes 7 and 8 default to 0 when missing, so a 7-byte answer still reports zeros.
        if (status != 0 || data.length < 7) {
            packet.status = PacketStatus.NotSend;
            return;
        }
        packet.status = PacketStatus.Success;
        byte first = data.length > 7 ? data[7] : 0;
        byte second = data.length > 8 ? data[8] : 0;
        switch (variant) {
            case 2:
                // [status][role][level]
                listenerManager.notifyBatteryStatus(first, second);
                break;
            case 4:
                listenerManager.notifyGameModeStateChanged(first != 0);
                break;
            case 8:
                listenerManager.notifyPairingModeState(first);
                break;
            case 10:
                listenerManager.notifyShareModeState(first);
                break;
            case 16:
            case 15:
                listenerManager.notifyTouchOnOff(first);
                break;
            case 0:
            case 1:
            case 9:
                // Byte 7 is the ANC status; bytes 9 and 8 are passed in that order to
                // bytesToShort, and byte 9 counts as 0 when absent.
                listenerManager.notifyAncStatus(first, ByteUtils.bytesToShort(data.length > 9 ? data[9] : 0, second));
                break;
            case 5:
            case 6:
                // Only the side is reported; the answer's data is not passed on.
                listenerManager.notifyGetKeyMap(side);
                break;
            case 11:
            case 12:
                listenerManager.notifyGetVaIndex(side, true, first);
                break;
            case 13: {
                // [status][role][length][version]
                String version = new String(Arrays.copyOfRange(data, Math.min(9, data.length), Math.min(data.length, 9 + (second & 0xFF))),
                        java.nio.charset.StandardCharsets.UTF_8);
                // The version goes straight to each registered listener, cast to StageSession,
                // rather than through a listenerManager notify method.
                for (Object listener : listenerManager.listeners.values()) {
                    ((app.lorvevel.mmi.StageSession) listener).notifyFwVersion(first, version);
                }
                break;
            }
            default:
                break;
        }
    }
}
