package fota.commands;

import lorvevel.fota.FotaManager;

import packet.PacketStatus;

import task.BaseTask;

/**
 * Makes room for an NV key value of the given length (RACE_NVKEY_RECLAIM, 0x0A03) before
 * WriteDataTask writes it. Role 1 goes to the partner.
 */
public final class SendLengthTask extends BaseTask {
    public final short length;
    public final int role;

    public SendLengthTask(FotaManager manager, short length, int role) {
        super(manager);
        this.length = length;
        this.role = role;
        this.taskName = role == 0 ? "NvkeyReclaim" : "NvkeyReclaimRelay";
        setCommand(0x0A03, 0x5B, role != 0);
    }

    @Override
    public final void execute() {
        queueCommand(taskName, new byte[]{(byte) length, (byte) (length >> 8)});
    }

    /**
     * The answer carries the reclaimed NV key (2 bytes LE, no status), which is never 0: 0 means
     * no room was made. A key such as 0xE100 has a low byte of 0.
     */
    @Override
    public final PacketStatus handleResponse(byte[] data, byte status, int role) {
        int key = (status & 0xFF) | (data.length > 7 ? (data[7] & 0xFF) << 8 : 0);
        return completeWith(key != 0 ? (byte) 0 : (byte) 1);
    }
}
