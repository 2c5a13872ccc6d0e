/*
 * Runs one of several name and setting commands, chosen by the variant passed at construction;
 * handleResponse uses the same variant to pick the matching parser. Variants 0 to 3 send setting
 * plus the value 100 under id 2560 and report a decoded name. Variants 4 and 5 send only setting
 * and report the reply status as a state change. Variant 6 and the default send setting under id
 * 2563 and only update the packet status. send must run first, because each branch that accepts a
 * reply reads the packet stored under the tag.
 */
package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import packet.Packet;
import packet.PacketStatus;
import packet.ack.AckPacket;
import role.DeviceRole2;
import util.ByteUtils;
import log.LogUtil;
import text.LogHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DeviceNameStage extends MmiCommand {
    /**
     * The two-byte setting leads every payload; its bytes come from ByteUtils.shortToBytes.
     */
    public short setting;

    /**
     * Fixed at construction; negative values and values above 6 fall to the default branch in both
     * send and handleResponse.
     */
    public final int variant;

    public DeviceNameStage(MmiCommandExecutor executor, int variant) {
        super(executor);
        this.variant = variant;
    }

    /**
     * Returns the exclusive end index of the name bytes, which start at offset 8. The mask reads
     * length as unsigned, so (short) 0xFFFF counts as 65535, not -1. The end is clamped to the
     * bytes actually present: with a 20-byte array, length 5 gives 8 + min(5, 12) = 13 and length
     * 300 gives 8 + 12 = 20. Callers must ensure data holds at least 8 bytes, or the end falls
     * below the start.
     */
    private static int nameEnd(byte[] data, short length) {
        return 8 + Math.min(length & 0xFFFF, data.length - 8);
    }

    /**
     * Queues one packet per call and stores that same object under the tag for handleResponse.
     */
    @Override
    public final void send() {
        // Odd variants and the default wrap the packet via toAckPacket before queueing.
        switch (variant) {
            case 0: {
                // The four-byte payload is the two setting bytes, then the two bytes of the
                // constant 100. The fixed id 2560 is also what handleResponse checks for variants
                // 0 to 3.
                byte[] settingBytes = ByteUtils.shortToBytes(setting);
                byte[] value = ByteUtils.shortToBytes((short) 100);
                byte[] rawData = new byte[4];
                rawData[0] = settingBytes[0];
                rawData[1] = settingBytes[1];
                rawData[2] = value[0];
                rawData[3] = value[1];
                Packet packet = new Packet(rawData, Packet.TYPE_CMD, 2560);
                queue.offer(packet);
                packetMap.put(tag, packet);
                break;
            }
            case 1: {
                // Same payload as variant 0. The AckPacket wrapper, not the plain packet, is both
                // queued and stored, so handleResponse updates the wrapper's status.
                byte[] settingBytes = ByteUtils.shortToBytes(setting);
                byte[] value = ByteUtils.shortToBytes((short) 100);
                byte[] rawData = new byte[4];
                rawData[0] = settingBytes[0];
                rawData[1] = settingBytes[1];
                rawData[2] = value[0];
                rawData[3] = value[1];
                var packet = new Packet(rawData, Packet.TYPE_CMD, 2560);
                AckPacket ackPacket = toAckPacket(packet);
                queue.offer(ackPacket);
                packetMap.put(tag, ackPacket);
                break;
            }
            case 2: {
                // Identical to variant 0 when sending; only the response handling differs.
                byte[] settingBytes = ByteUtils.shortToBytes(setting);
                byte[] value = ByteUtils.shortToBytes((short) 100);
                byte[] rawData = new byte[4];
                rawData[0] = settingBytes[0];
                rawData[1] = settingBytes[1];
                rawData[2] = value[0];
                rawData[3] = value[1];
                Packet packet = new Packet(rawData, Packet.TYPE_CMD, 2560);
                queue.offer(packet);
                packetMap.put(tag, packet);
                break;
            }
            case 3: {
                // Identical to variant 1 when sending; handleResponse parses the reply the way
                // variant 2 does.
                byte[] settingBytes = ByteUtils.shortToBytes(setting);
                byte[] value = ByteUtils.shortToBytes((short) 100);
                byte[] rawData = new byte[4];
                rawData[0] = settingBytes[0];
                rawData[1] = settingBytes[1];
                rawData[2] = value[0];
                rawData[3] = value[1];
                var packet = new Packet(rawData, Packet.TYPE_CMD, 2560);
                AckPacket ackPacket = toAckPacket(packet);
                queue.offer(ackPacket);
                packetMap.put(tag, ackPacket);
                break;
            }
            case 4: {
                // Only the two setting bytes are sent, under this stage's commandId; variant 5
                // uses relayCommandId instead.
                byte[] rawData = ByteUtils.shortToBytes(setting);
                Packet packet = new Packet(rawData, Packet.TYPE_CMD, commandId);
                queue.offer(packet);
                packetMap.put(tag, packet);
                break;
            }
            case 5: {
                // The AckPacket wrapper is what handleResponse later finds under the tag.
                byte[] rawData = ByteUtils.shortToBytes(setting);
                var packet = new Packet(rawData, Packet.TYPE_CMD, relayCommandId);
                AckPacket ackPacket = toAckPacket(packet);
                queue.offer(ackPacket);
                packetMap.put(tag, ackPacket);
                break;
            }
            case 6: {
                byte[] rawData = ByteUtils.shortToBytes(setting);
                // The packet is built with no data, under the fixed id 2563, and gets the setting
                // bytes through setData.
                Packet packet = new Packet(null, Packet.TYPE_CMD, 2563);
                packet.setData(rawData);
                queue.offer(packet);
                packetMap.put(tag, packet);
                break;
            }
            default: {
                byte[] rawData = ByteUtils.shortToBytes(setting);
                // The same packet as variant 6, before wrapping.
                Packet packet = new Packet(null, Packet.TYPE_CMD, 2563);
                packet.setData(rawData);

                var ackPacket = toAckPacket(packet);
                queue.offer(ackPacket);
                packetMap.put(tag, ackPacket);
                break;
            }
        }
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        // Each branch matches the variant used by send, so a response is parsed the way its
        // request was built.
        switch (variant) {
            case 0: {
                logger.d(tag, LogUtil.appendBytes(
                        new StringBuilder().append("GetDefaultDeviceName "),
                        relay ? "Relay" : "", " resp packet: ",
                        data, ""));
                // Replies under another id, or shorter than eight bytes, are only logged; the
                // packet status and retries stay as they were.
                if (commandId == 2560 && data.length >= 8) {
                    var packet = packetMap.get(tag);
                    // The length comes from bytes 6 and 7, with byte 7 passed first to
                    // ByteUtils.bytesToShort.
                    short length = ByteUtils.bytesToShort(data[7], data[6]);
                    logger.d(tag, LogHelper.buildMessage(
                            new StringBuilder().append("GetDefaultDeviceName "),
                            relay ? "Relay" : "", " resp length: ",
                            length));
                    String name = "";
                    // A zero length leaves the name empty, and that empty name is still reported
                    // to listeners.
                    if (length != 0) {
                        byte[] nameData = Arrays.copyOfRange(data, 8, nameEnd(data, length));
                        name = ByteUtils.bytesToString(nameData);
                    }
                    // true marks the default name, while the user-name variants pass false.
                    // relay picks PARTNER or AGENT as the reported role.
                    listenerManager.notifyDeviceName((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), true, name);
                    // Success ends the stage: finished is set and the retry count is cleared.
                    packet.status = PacketStatus.Success;
                    finished = true;
                    retries = 0;
                }
                break;
            }
            case 1:  {
                logger.d(tag, LogUtil.appendBytes(
                        new StringBuilder().append("GetDefaultDeviceName "),
                        relay ? "Relay" : "", " resp packet: ",
                        data, ""));
                // Same parsing as variant 0; the packet found here is the AckPacket stored by
                // send.
                if (commandId == 2560 && data.length >= 8) {
                    var packet = packetMap.get(tag);
                    short length = ByteUtils.bytesToShort(data[7], data[6]);
                    logger.d(tag, LogHelper.buildMessage(
                            new StringBuilder().append("GetDefaultDeviceName "),
                            relay ? "Relay" : "", " resp length: ",
                            length));
                    String name = "";
                    if (length != 0) {
                        byte[] nameData = Arrays.copyOfRange(data, 8, nameEnd(data, length));
                        name = ByteUtils.bytesToString(nameData);
                    }
                    listenerManager.notifyDeviceName((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), true, name);
                    packet.status = PacketStatus.Success;
                    finished = true;
                    retries = 0;
                }
                break;
            }
            case 2:  {
                logger.d(tag, LogUtil.appendBytes(
                        new StringBuilder().append("GetUserDeviceName "),
                        relay ? "Relay" : "", " resp packet: ",
                        data, ""));
                // Same guard and length parsing as variant 0, but the name is decoded as UTF-8
                // first and reported with false.
                if (commandId == 2560 && data.length >= 8) {
                    short length = ByteUtils.bytesToShort(data[7], data[6]);
                    logger.d(tag,
                            LogHelper.buildMessage(new StringBuilder().append("GetUserDeviceName "),
                                    relay ? "Relay" : "", " resp length: ", length));
                    var packet = packetMap.get(tag);
                    String name = "";
                    if (length != 0) {
                        byte[] nameData = Arrays.copyOfRange(data, 8, nameEnd(data, length));
                        // If decoding throws, the error is logged and ByteUtils.bytesToString is
                        // used instead.
                        try {
                            name = new String(nameData, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            name = ByteUtils.bytesToString(nameData);
                        }
                    }

                    listenerManager.notifyDeviceName((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), false, name);
                    // Only the packet status and the retry count change here.
                    packet.status = PacketStatus.Success;
                    retries = 0;
                }
                break;
            }
            case 3:  {
                logger.d(tag, LogUtil.appendBytes(
                        new StringBuilder().append("GetUserDeviceName "),
                        relay ? "Relay" : "", " resp packet: ",
                        data, ""));
                // Same as variant 2; the packet updated is the AckPacket stored by send.
                if (commandId == 2560 && data.length >= 8) {
                    short length = ByteUtils.bytesToShort(data[7], data[6]);
                    logger.d(tag,
                            LogHelper.buildMessage(new StringBuilder().append("GetUserDeviceName "),
                                    relay ? "Relay" : "", " resp length: ", length));
                    var packet = packetMap.get(tag);
                    String name = "";
                    if (length != 0) {
                        byte[] nameData = Arrays.copyOfRange(data, 8, nameEnd(data, length));
                        try {
                            name = new String(nameData, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            name = ByteUtils.bytesToString(nameData);
                        }
                    }

                    listenerManager.notifyDeviceName((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), false, name);
                    packet.status = PacketStatus.Success;
                    retries = 0;
                }
                break;
            }
            case 4: {
                this.logger.d(tag, LogHelper.buildMessage(
                        new StringBuilder().append("MmiStageReloadNv "),
                        relay ? "Relay" : "", " resp status: ", status));
                var packet = packetMap.get(tag);
                // Listeners hear the status before it is checked, so they are told of failures as
                // well as successes.
                listenerManager.notifyStateChanged((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), status);
                // Status 0 finishes the stage; any other value marks the packet NotSend without
                // finishing it.
                if (status == 0) {
                    packet.status = PacketStatus.Success;
                    finished = true;
                    retries = 0;
                } else {
                    // A failing status leaves finished and retries unchanged.
                    packet.status = PacketStatus.NotSend;
                }
                break;
            }
            case 5: {
                this.logger.d(tag, LogHelper.buildMessage(
                        new StringBuilder().append("MmiStageReloadNv "),
                        relay ? "Relay" : "", " resp status: ", status));
                var packet = packetMap.get(tag);
                // Same as variant 4; here the stored packet is the AckPacket wrapper.
                listenerManager.notifyStateChanged((relay ? DeviceRole2.PARTNER : DeviceRole2.AGENT).getId(), status);
                if (status == 0) {
                    packet.status = PacketStatus.Success;
                    finished = true;
                    retries = 0;
                } else {
                    packet.status = PacketStatus.NotSend;
                }
                break;
            }
            case 6: {
                // Unlike variants 0 to 3, this branch ignores data and commandId and acts on
                // status alone.
                LogUtil.logStatus("RACE_NVKEY_RECLAIM resp status: ", status, this.logger, tag);
                var packet = packetMap.get(tag);
                if (status != 0) {
                    packet.status = PacketStatus.Success;
                    retries = 0;
                } else {
                    packet.status = PacketStatus.NotSend;
                }
                break;
            }
            default:
                LogUtil.logStatus("RACE_NVKEY_RECLAIM resp status: ", status, this.logger, tag);
                // Same handling as variant 6, applied to the wrapped packet.
                var packet = packetMap.get(tag);
                if (status != 0) {
                    packet.status = PacketStatus.Success;
                    retries = 0;
                } else {
                    packet.status = PacketStatus.NotSend;
                }
                break;
        }
    }
}
