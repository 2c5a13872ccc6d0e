package fota.commands;

import lorvevel.fota.FotaManager;

import task.BaseTask;

/**
 * Writes a bud's FOTA state (0x1C06, the state little-endian): 529 once a single image is
 * written, 785 once both are, 802 after a file-system image. Role 1 goes to the partner.
 */
public final class SetStateTask extends BaseTask {
    public final int state;
    public final int role;

    public SetStateTask(FotaManager manager, int state, int role) {
        super(manager);
        this.state = state;
        this.role = role;
        this.taskName = role == 0 ? "13_SetState" : "33_SetStateRelay";
        setCommand(0x1C06, 0x5B, role != 0);
    }

    @Override
    public final void execute() {
        queueCommand(taskName, new byte[]{(byte) state, (byte) (state >> 8)});
    }
}
