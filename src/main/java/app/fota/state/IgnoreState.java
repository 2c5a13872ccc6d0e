/*
 * State that reports every message as unhandled by returning false; the caller chooses the code
 * passed to the base.
 */
package app.fota.state;

import android.os.Message;

import statemachine.CommandTable;

public final class IgnoreState extends CommandTable {

    public IgnoreState(int opcode) {
        super(opcode);
    }

    @Override
    public final boolean processMessage(Message msg) {
        return false;
    }
}
