package anctrigger;

import statemachine.CommandTable;

/**
 * The active states of the ANC user-trigger state machine, the current one at topIndex.
 */
public final class StateStack {
    public Entry[] entries = new Entry[0];
    public int topIndex = -1;

    /** One state on the stack. */
    public static final class Entry {
        public final CommandTable state;

        public Entry(CommandTable state) {
            this.state = state;
        }
    }
}
