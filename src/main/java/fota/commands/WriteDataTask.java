/*
 * Queues one NV key write: the constructor sets the task name and command from role, and execute
 * packs the key and the value into one payload.
 */
package fota.commands;

import lorvevel.fota.FotaManager;

import task.BaseTask;

/**
 * Writes an NV key (0x0A01: the key little-endian, then the value). Role 1 goes to the partner.
 */
public final class WriteDataTask extends BaseTask {
    public final int key;
    public final byte[] data;
    public final int role;

    public WriteDataTask(FotaManager manager, int key, byte[] data, int role) {
        super(manager);
        this.key = key;
        this.data = data;
        this.role = role;
        this.taskName = role == 0 ? "NvkeyWrite" : "NvkeyWriteRelay";
        setCommand(0x0A01, 0x5B, role != 0);
    }

    @Override
    public final void execute() {
        byte[] payload = new byte[2 + data.length];
        // Low byte first: key 0xF2D6 goes out as D6 F2, and the value bytes follow.
        payload[0] = (byte) key;
        payload[1] = (byte) (key >> 8);
        System.arraycopy(data, 0, payload, 2, data.length);
        queueCommand(taskName, payload);
    }
}
