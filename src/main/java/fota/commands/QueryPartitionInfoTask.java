/*
 * Asks the device for information about a list of partitions and checks the reply against the
 * session's file system image. The query payload is a count byte, then the pair 0xFF and the
 * partition code for each partition. Variant 0 queues the plain command. Any other variant wraps
 * it with wrapAck, but only variant 1 also switches the names and codes to the relay set. The
 * reply is parsed into blockEntries, sets the file system update flag, and can turn the status
 * into a size failure.
 */
package fota.commands;

import logging.LogUtil;
import lorvevel.fota.FotaManager;
import packet.Packet;
import packet.PacketStatus;
import app.relay.BlockEntry;
import app.relay.Opcode;
import ack.AckPacket;
import model.BatteryStatus;
import task.BaseTask;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class QueryPartitionInfoTask extends BaseTask {
    public final Opcode[] partitions;
    public final int variant;
    /**
     * The session is kept so that handleResponse can read fileSystemBinSize.
     */
    public final FotaManager session;

    public QueryPartitionInfoTask(FotaManager session, Opcode[] partitions, int variant) {
        super(session);
        this.variant = variant;
        if (variant != 1) {
            this.taskName   = "00_QueryPartitionInfo";
            this.packetCode    = 0x1C00;
            this.packetFlag     = 0x5D;
        } else {
            this.taskName   = "00_QueryPartitionInfoRelay";
            this.packetCode    = 0x0D01;
            this.packetFlag     = 0x5D;
            this.relayCode1 = 0x1C00;
            this.relayCode2     = 0x5D;
            this.relayMode        = true;
        }
        this.partitions = partitions;
        this.session    = session;
    }

    @Override
    public final void execute() {
        Packet pkt;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(partitions.length);
            for (int i = 0; i < partitions.length; i++) {
                baos.write(new byte[]{(byte) 0xFF, partitions[i].code});
            }
            byte[] payload = baos.toByteArray();
            pkt = new Packet(payload, Packet.TYPE_CMD, 0x1C00);
            // This test uses variant 0, while the constructor tests for variant 1. A variant of 2
            // therefore gets the direct task name but is still sent wrapped.
            if (variant == 0) {
                queue.offer(pkt);
                pending.put(taskName, pkt);
            } else {
                // the relayed query sends the same packet wrapped for the partner device
                AckPacket ack = wrapAck(pkt);
                queue.offer(ack);
                pending.put(taskName, ack);
            }
        } catch (IOException e) { e.printStackTrace(); return; }
    }

    @Override
    public final PacketStatus handleResponse(byte[] data, byte status, int deviceRole) {
        LogUtil.logStatus("resp status: ", status, logger, taskName);
        blockEntries = BlockEntry.parseEntries(data);
        // The update flag is set only when exactly two entries come back. It is true when both
        // have type code -1 and their data decodes to the same int; any other two-entry reply sets
        // it false. Other entry counts leave it unchanged.
        if (blockEntries.length == 2) {
            BlockEntry be1 = blockEntries[0];
            BlockEntry be2 = blockEntries[1];
            if ((be1.typeCode == -1 && be2.typeCode == -1) && (ByteUtils.bytesToInt(be1.data) == ByteUtils.bytesToInt(be2.data))) {
                manager.setNeedToUpdateFileSystem(true);
            } else {
                manager.setNeedToUpdateFileSystem(false);
            }
        }

        for (int i = 0; i < blockEntries.length; i++) {
            BlockEntry be = blockEntries[i];
            // For an entry with flag 1, extra holds the space available for the file system image.
            // For example, an image of 5000 bytes against 4096 replaces the status with the
            // ordinal of FILESYSTEM_SIZE_FAIL.
            if (be.flag == 1) {
                int m_fota_file_system_bin_size = ByteUtils.bytesToInt(be.extra);

                if (session.fileSystemBinSize > m_fota_file_system_bin_size) {
                    logger.d(taskName, "mFotaFileSystemInputStreamSize size " + session.fileSystemBinSize
                            + " > " + m_fota_file_system_bin_size);
                    BatteryStatus batteryStatus = BatteryStatus.FILESYSTEM_SIZE_FAIL;
                    status = (byte) batteryStatus.ordinal();
                    batteryStatus = batteryStatus;
                }
            }
        }
        // The reply status, or the size failure status that replaced it, is passed to
        // completeWith.
        return completeWith(status);
    }
}
