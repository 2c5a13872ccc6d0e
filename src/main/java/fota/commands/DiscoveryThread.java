package fota.commands;

import app.relay.BlockEntry;

import hash.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lorvevel.fota.FotaManager;

import model.BatteryStatus;

import task.BaseTask;
import task.PartitionSlot;

import util.ByteUtils;

/**
 * Reads the image to write into 4 KB slots at the addresses of its partition, each with its
 * SHA-256, for the compare, erase and program steps that follow. It sends nothing. The file-system
 * image goes to the partition the query marked with flag 1, a firmware image to the first other
 * one.
 */
public final class DiscoveryThread extends BaseTask {
    public static final int BLOCK_SIZE = 0x1000;
    public final InputStream stream;
    public final int role;

    public DiscoveryThread(FotaManager manager, InputStream stream, int role) {
        super(manager);
        this.stream = stream;
        this.role = role;
        this.taskName = role == 0 ? "02_Discovery" : "22_DiscoveryRelay";
    }

    @Override
    public final void execute() {
        ArrayList list = new ArrayList();
        slots = list;
        BlockEntry partition = targetPartition(stream != null && stream == manager.fileSystemStream);
        if (stream == null || partition == null) {
            batteryStatus = BatteryStatus.FILE_CHECK_FAIL;
            return;
        }
        int address = ByteUtils.bytesToInt(partition.data);
        byte[] buffer = new byte[BLOCK_SIZE];
        try {
            int read;
            while ((read = readBlock(buffer)) > 0) {
                byte[] data = Arrays.copyOf(buffer, read);
                list.add(new PartitionSlot(ByteUtils.intToBytes(address), data, DigestUtils.computeHash(data)));
                address += BLOCK_SIZE;
            }
        } catch (IOException e) {
            logger.e(e);
            batteryStatus = BatteryStatus.EXCEPTION;
            return;
        }
        logger.d(taskName, "slots: " + list.size());
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    private BlockEntry targetPartition(boolean fileSystem) {
        for (BlockEntry entry : blockEntries) {
            if ((entry.flag == 1) == fileSystem) {
                return entry;
            }
        }
        return blockEntries.length > 0 ? blockEntries[0] : null;
    }

    /** Fills the buffer unless the stream ends first; returns the bytes read. */
    private int readBlock(byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = stream.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }
}
