package statemachine;

import android.os.Message;

/**
 * A state of a hierarchical state machine: entered and left on transitions, and asked to handle
 * each message while it is on the active stack. The hooks do nothing unless a state overrides
 * them, and a message a state does not handle goes on to its parent.
 */
public class CommandTable {
    public final int opcode;

    public CommandTable(int opcode) {
        this.opcode = opcode;
    }

    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message msg) {
        return false;
    }

    /** The class's simple name, as the state machine's dump prints it. */
    public String getName() {
        return getClass().getSimpleName();
    }
}
