package fota.commands;

import lorvevel.fota.FotaManager;

import packet.Packet;

import task.BaseTask;

/**
 * Clears a bud's FOTA state after a stop, by writing the "no update" state 0xFFFF (0x1C06).
 * pendingCommand keeps the bare command, which a cancel may send straight away.
 */
public final class ResetTask extends BaseTask {
    public final int role;
    public Packet pendingCommand;

    public ResetTask(FotaManager manager, int role) {
        super(manager);
        this.role = role;
        this.taskName = role == 0 ? "07_Reset" : "27_ResetRelay";
        setCommand(0x1C06, 0x5B, role != 0);
    }

    @Override
    public final void execute() {
        pendingCommand = queueCommand(taskName, new byte[]{(byte) 0xFF, (byte) 0xFF});
    }
}
