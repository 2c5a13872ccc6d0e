/*
 * Runs the FOTA control commands: audio channel query, file-system version reads, transaction
 * start, commit, detach/reset, DSP suspend and available-destination lookup, each sent either
 * directly or wrapped for relay. The two-argument constructor fills BaseTask's task name, packet
 * code, flag and relay codes from the mode. execute builds the packet, offers it to queue and, in
 * most modes, keeps it in pending under taskName. handleResponse later fetches that entry to set
 * its status and writes results into shared FotaManager fields. In the commit modes,
 * awaitDisconnect waits for the device's disconnect event.
 */
package fota.commands;

import ack.AckPacket;
import destination.DestinationInfo;
import lorvevel.fota.FotaEventListener;
import lorvevel.fota.FotaManager;
import log.LogUtil;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;
import model.BatteryStatus;
import task.BaseTask;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Task for FOTA control commands.
 *
 * <p>The mode selects the command:</p>
 * <ul>
 *   <li>0: GetAudioChannel, 6: GetAudioChannelRelay</li>
 *   <li>1: agent file system version, 8: partner file system version</li>
 *   <li>2: StartTransaction, 9: StartTransactionRelay</li>
 *   <li>3: Commit, 10: CommitRelay</li>
 *   <li>4: DetachReset, 11: DetachResetRelay</li>
 *   <li>5: SuspendDsp, 12 (default): SuspendDspRelay</li>
 *   <li>7: GetAvaDst</li>
 * </ul>
 *
 * @see BaseTask
 */
public final class FotaCommandTask extends BaseTask {

    /**
     * Chooses the constructor setup, the packet that execute builds, the wait in awaitDisconnect
     * and the parsing in handleResponse.
     */
    public final int mode;

    /**
     * Constructs a FOTA command task for the specified mode without any further setup.
     *
     * @param mgr The FOTA manager
     * @param mode The operation mode
     * @param dummy Unused
     */
    public FotaCommandTask(FotaManager mgr, int mode, boolean dummy) {
        // No mode switch runs here, so the task name, packet code, flag and relay fields keep
        // whatever values BaseTask starts them with.
        super(mgr);
        this.mode = mode;
    }

    /**
     * Constructs a FOTA command task for the specified mode.
     *
     * @param mgr The FOTA manager
     * @param mode The operation mode
     */
    public FotaCommandTask(FotaManager mgr, int mode) {
        super(mgr);
        this.mode = mode;

        switch (mode) {
            case 2:
                super.taskName = "01_StartTranscation";
                super.packetCode = 7178;
                super.packetFlag = 93;
                break;

            case 3:
                super.taskName = "05_Commit";
                super.packetCode = 7170;
                super.packetFlag = 91;
                break;

            // Modes 4 and 7 set no packetFlag, leaving BaseTask's value in place.
            case 4:
                super.taskName = "05_DetachReset";
                super.packetCode = 7173;
                break;

            case 5:
                super.taskName = "SuspendDsp";
                super.packetCode = 3585;
                super.packetFlag = 91;
                break;

            case 6:
                super.taskName = "00_GetAudioChannelRelay";
                super.packetCode = 3329;
                super.packetFlag = 93;
                super.relayCode1 = 2560;
                super.relayCode2 = 91;
                super.relayMode = true;
                break;

            case 7:
                super.taskName = "00_GetAvaDst";
                super.packetCode = 3328;
                super.timeoutMs = 3000;
                break;

            case 9:
                super.taskName = "01_StartTranscationRelay";
                super.packetCode = 3329;
                super.packetFlag = 93;
                super.relayCode1 = 7178;
                super.relayCode2 = 93;
                super.relayMode = true;
                break;

            case 10:
                super.taskName = "05_CommitRelay";
                super.packetCode = 3329;
                super.packetFlag = 91;
                super.relayCode1 = 7170;
                super.relayCode2 = 91;
                super.relayMode = true;
                break;

            case 11:
                super.taskName = "05_DetachResetRelay";
                super.packetCode = 3329;
                super.packetFlag = 91;
                super.relayCode1 = 7173;
                super.relayCode2 = 91;
                // This relay mode leaves relayMode false, while modes 6, 9, 10 and 12 set it true.
                super.relayMode = false;
                break;

            case 12:
                super.taskName = "SuspendDspRelay";
                super.packetCode = 3329;
                super.packetFlag = 93;
                super.relayCode1 = 3585;
                super.relayCode2 = 91;
                super.relayMode = true;
                break;

            // Modes 0, 1 and 8, and any unlisted value, fall through to here and so share the
            // GetAudioChannel name, packet code and flag.
            default:
                super.taskName = "00_GetAudioChannel";
                super.packetCode = 2560;
                super.packetFlag = 91;
                break;
        }
    }

    @Override
    public final void execute() {
        Packet pkt;
        AckPacket ack;
        ByteArrayOutputStream bos;
        byte[] dataBytes;

        // Each packet is stored in pending under taskName because handleResponse fetches it by
        // that key to set its status.
        switch (mode) {
            case 0:
                // The same two-byte body is passed to createPacket in modes 0 and 6; mode 6 wraps
                // it for relay.
                pkt = createPacket(new byte[]{(byte) 0xB5, (byte) 0xF2});
                queue.offer(pkt);
                pending.put(taskName, pkt);
                break;

            case 1:
                // The try is needed because write(byte[]) on a ByteArrayOutputStream is declared
                // to throw IOException. On failure the error is logged and nothing is queued or
                // stored.
                try {
                    bos = new ByteArrayOutputStream();
                    // The request body is a short -256 followed by the ints 0 and 256, in whatever
                    // byte layout ByteUtils produces.
                    bos.write(ByteUtils.shortToBytes((short) -256));
                    bos.write(ByteUtils.intToBytes(0));
                    bos.write(ByteUtils.intToBytes(256));
                    bos.close();
                    dataBytes = bos.toByteArray();

                    pkt = new Packet(null, Packet.TYPE_CMD, 7426);
                    pkt.setData(dataBytes);
                    queue.offer(pkt);
                    pending.put(taskName, pkt);
                } catch (Exception e) {
                    logger.e(e);
                }
                break;

            case 2:
                bos = new ByteArrayOutputStream();
                // The payload is one count byte (the low eight bits of the entry count) followed
                // by each block's type code, so three blocks give four bytes. Modes 3, 9 and 10
                // build the same body.
                bos.write(blockEntries.length);

                for (int i = 0; i < blockEntries.length; i++) {
                    bos.write(blockEntries[i].typeCode);
                }

                dataBytes = bos.toByteArray();
                // Here the payload goes straight into the Packet constructor, rather than through
                // setData as in mode 1.
                pkt = new Packet(dataBytes, Packet.TYPE_CMD, 7178);
                queue.offer(pkt);
                pending.put(taskName, pkt);
                break;

            case 3:
                bos = new ByteArrayOutputStream();
                bos.write(blockEntries.length);

                for (int i = 0; i < blockEntries.length; i++) {
                    bos.write(blockEntries[i].typeCode);
                }

                dataBytes = bos.toByteArray();
                pkt = new Packet(dataBytes, Packet.TYPE_CMD, 7170);
                queue.offer(pkt);
                pending.put(taskName, pkt);
                // commitDone is set as soon as the commit is queued, before any reply arrives;
                // handleResponse clears it again if the device rejects the commit.
                commitDone = true;
                break;

            case 4:
                // This packet is not stored in pending, and commitDone is set as soon as it is
                // queued.
                queue.offer(new Packet(null, Packet.TYPE_CMD, 7173));
                commitDone = true;
                break;

            case 5:
                ack = new AckPacket(1);
                queue.offer(ack);
                pending.put(taskName, ack);
                break;

            case 6:
                ack = wrapAck(createPacket(new byte[]{(byte) 0xB5, (byte) 0xF2}));
                queue.offer(ack);
                pending.put(taskName, ack);
                break;

            case 7:
                ack = new AckPacket(3);
                queue.offer(ack);
                pending.put(taskName, ack);
                break;

            case 8:
                try {
                    bos = new ByteArrayOutputStream();
                    bos.write(ByteUtils.shortToBytes((short) -256));
                    bos.write(ByteUtils.intToBytes(0));
                    bos.write(ByteUtils.intToBytes(256));
                    bos.close();
                    dataBytes = bos.toByteArray();

                    pkt = new Packet(null, Packet.TYPE_CMD, 7426);
                    pkt.setData(dataBytes);
                    // This is the same body as mode 1, but pending keeps the relay wrapper rather
                    // than the inner packet.
                    AckPacket ackResp = wrapAck(pkt);
                    queue.offer(ackResp);
                    pending.put(taskName, ackResp);
                } catch (Exception e) {
                    logger.e(e);
                }
                break;

            case 9:
                bos = new ByteArrayOutputStream();
                bos.write(blockEntries.length);

                for (int i = 0; i < blockEntries.length; i++) {
                    bos.write(blockEntries[i].typeCode);
                }

                dataBytes = bos.toByteArray();
                ack = wrapAck(new Packet(dataBytes, Packet.TYPE_CMD, 7178));
                queue.offer(ack);
                pending.put(taskName, ack);
                break;

            case 10:
                bos = new ByteArrayOutputStream();
                bos.write(blockEntries.length);

                for (int i = 0; i < blockEntries.length; i++) {
                    bos.write(blockEntries[i].typeCode);
                }

                dataBytes = bos.toByteArray();
                AckPacket commitPkt = wrapAck(new Packet(dataBytes, Packet.TYPE_CMD, 7170));
                queue.offer(commitPkt);
                pending.put(taskName, commitPkt);
                // As in mode 3, commitDone is raised at queue time and reset by handleResponse
                // when the result is rejected.
                commitDone = true;
                break;

            case 11:
                // Like mode 4, nothing is stored in pending and commitDone is set immediately.
                queue.offer(wrapAck(new Packet(null, Packet.TYPE_CMD, 7173)));
                commitDone = true;
                break;

            default:
                // Relay form of mode 5: the AckPacket(1) request is wrapped, and the wrapper is
                // what pending keeps.
                AckPacket suspendRelay = wrapAck(new AckPacket(1));
                queue.offer(suspendRelay);
                pending.put(taskName, suspendRelay);
                break;
        }
    }

    @Override
    public boolean awaitDisconnect() {
        switch (mode) {
            case 3:
            case 10:
                // Commit modes wait for the disconnect event with a 15 second timeout
                if (!disconnected) {
                    logger.d(taskName, "wait for disconnected event with timeout 15 sec");
                    manager.waitForEvent(15000);
                }
                return disconnected;

            default:
                return super.awaitDisconnect();
        }
    }

    @Override
    public PacketStatus handleResponse(byte[] data, byte resultCode, int value) {
        Packet pkt;

        switch (mode) {
            case 0:
                LogUtil.logValue("resp status: ", resultCode, logger, taskName);

                // The pending entry is cast to Packet, so it must be what execute stored under
                // taskName for this mode.
                pkt = (Packet) pending.get(taskName);
                // Replies of 13 or more bytes carry the channel at index 9, and isAudioChannelTwo
                // is true only when that byte equals 2. Shorter replies reset audioChannel to -1.
                // Both paths report Success with resultState 0, so a short reply does not fail the
                // task.
                if (data.length >= 13) {
                    if ((manager.audioChannel = data[9]) == 2) {
                        manager.isAudioChannelTwo = true;
                    } else {
                        manager.isAudioChannelTwo = false;
                    }
                    // relayMode is false in mode 0, so storePayload receives true here; mode 6
                    // passes false.
                    manager.storePayload(!relayMode, data);
                    pkt.status = PacketStatus.Success;
                    resultState = 0;
                } else {
                    manager.audioChannel = -1;
                    manager.isAudioChannelTwo = false;
                    pkt.status = PacketStatus.Success;
                    resultState = 0;
                }
                return pkt.status;

            case 1: {
                logger.d(taskName, "resp status: " + (int) resultCode);

                // Version bytes start at index 7 and end at the first 0x00 or 0xFF
                LinkedList<Byte> tempList = new LinkedList<>();
                // Bytes are collected only when resultCode is 0; any other code leaves the list
                // empty and the version becomes "Empty". Example: 0x41 0x42 0xFF from index 7
                // yields two bytes.
                if (resultCode == 0) {
                    for (int i = 7; i < data.length; i++) {
                        byte currentByte = data[i];
                        if (currentByte == 0 || currentByte == -1) {
                            break;
                        }
                        tempList.add(Byte.valueOf(currentByte));
                    }
                }
                resultState = 0;

                Object[] valArray = tempList.toArray();
                byte[] buffer = null;

                try {
                    buffer = new byte[valArray.length];

                    for (int i = 0; i < valArray.length; i++) {
                        buffer[i] = (Byte) valArray[i];
                    }
                } catch (Exception e) {
                    logger.e(e);
                }

                if (buffer.length == 0) {
                    manager.agentFsVersion = "Empty";
                } else {
                    // The collected bytes become a hex string with the spaces stripped, then go
                    // back through hexToString to form the stored version text.
                    manager.agentFsVersion = ByteUtils.hexToString(ByteUtils.toHexString("", buffer).replace(" ", ""));
                }
                manager.logger.d("Airoha1562FotaMgr", "mAgentFsVersion= " + manager.agentFsVersion);

                String version = manager.agentFsVersion;
                // Null entries in the dispatcher's listener map are skipped; every other listener
                // receives the agent's version.
                for (FotaEventListener listener : (Collection<FotaEventListener>) manager.dispatcher.listeners.values()) {
                    if (listener != null) {
                        listener.onFileSystemVersionReceived(DeviceRole2.AGENT, version);
                    }
                }
                // Completes with code 0 whatever resultCode the device sent.
                return completeWith((byte) 0);
            }

            case 3:
            case 10:
                LogUtil.logValue("resp status: ", resultCode, logger, taskName);

                pkt = (Packet) pending.get(taskName);
                // As signed bytes, 0, -48 (0xD0) and -47 (0xD1) count as success. Any other code
                // marks the packet Error and clears the commitDone that execute set.
                if (resultCode != 0 && resultCode != -48 && resultCode != -47) {
                    pkt.status = PacketStatus.Error;
                    commitDone = false;

                    // Code 21 also records BATTERY_LOW and sets disconnected, which makes
                    // awaitDisconnect return true without waiting.
                    if (resultCode == 21) {
                        disconnected = true;
                        batteryStatus = BatteryStatus.BATTERY_LOW;
                    }
                } else {
                    pkt.status = PacketStatus.Success;
                }
                return pkt.status;

            case 6:
                LogUtil.logValue("resp status: ", resultCode, logger, taskName);

                pkt = (Packet) pending.get(taskName);
                // Uses the same length check as mode 0, but manager.audioChannel and
                // isAudioChannelTwo are left untouched. Only the payload is stored, and
                // storePayload receives false because relayMode is true in this mode.
                if (data.length >= 13) {
                    byte channel = data[9];
                    manager.storePayload(!relayMode, data);
                    pkt.status = PacketStatus.Success;
                    resultState = 0;
                } else {
                    pkt.status = PacketStatus.Success;
                    resultState = 0;
                }
                return pkt.status;

            case 7: {
                // Destinations come as (type, id) pairs starting at index 6
                ArrayList<DestinationInfo> destinations = new ArrayList<>();
                // Pairs are read from index 6 while a second byte remains. An 11-byte reply gives
                // pairs at 6 and 8 and ignores byte 10; a reply of 7 bytes or fewer yields no
                // pairs.
                for (int i = 6; i < data.length - 1; i += 2) {
                    DestinationInfo info = new DestinationInfo();
                    info.type = data[i];
                    info.id = data[i + 1];
                    destinations.add(info);
                }

                DestinationInfo partner = null;
                for (DestinationInfo info : destinations) {
                    // The first entry whose type is 5 is taken as the partner and stored in
                    // manager.partnerDestination.
                    if (info.type == 5) {
                        partner = info;
                        break;
                    }
                }

                pkt = (Packet) pending.get(taskName);
                // Without a type-5 entry the task reports PARTNER_NOT_FOUND with resultState -1
                // and marks the pending packet Error.
                if (partner == null) {
                    batteryStatus = BatteryStatus.PARTNER_NOT_FOUND;
                    resultState = -1;
                    pkt.status = PacketStatus.Error;
                } else {
                    manager.partnerDestination = partner;
                    pkt.status = PacketStatus.Success;
                    resultState = 0;
                }
                return pkt.status;
            }

            case 8: {
                logger.d(taskName, "resp status: " + (int) resultCode);

                // Version bytes start at index 7 and end at the first 0x00 or 0xFF
                LinkedList<Byte> tempList = new LinkedList<>();
                // Parsed exactly like mode 1, except that the result goes to
                // manager.partnerFsVersion, no version log line is written, and listeners are told
                // it belongs to the partner.
                if (resultCode == 0) {
                    for (int i = 7; i < data.length; i++) {
                        byte currentByte = data[i];
                        if (currentByte == 0 || currentByte == -1) {
                            break;
                        }
                        tempList.add(Byte.valueOf(currentByte));
                    }
                }
                resultState = 0;

                Object[] valArray = tempList.toArray();
                byte[] buffer = null;

                try {
                    buffer = new byte[valArray.length];

                    for (int i = 0; i < valArray.length; i++) {
                        buffer[i] = (Byte) valArray[i];
                    }
                } catch (Exception e) {
                    logger.e(e);
                }

                if (buffer.length == 0) {
                    manager.partnerFsVersion = "Empty";
                } else {
                    manager.partnerFsVersion = ByteUtils.hexToString(ByteUtils.toHexString("", buffer).replace(" ", ""));
                }

                String version = manager.partnerFsVersion;
                for (FotaEventListener listener : (Collection<FotaEventListener>) manager.dispatcher.listeners.values()) {
                    if (listener != null) {
                        listener.onFileSystemVersionReceived(DeviceRole2.PARTNER, version);
                    }
                }
                return completeWith((byte) 0);
            }

            default:
                // Modes 2, 4, 5, 9, 11 and 12, and any unlisted value, rely on BaseTask's response
                // handling.
                return super.handleResponse(data, resultCode, value);
        }
    }
}
