/*
 * State that swallows every message: processMessage acts on none of them and always reports them
 * as handled.
 */
package app.fota.state;

import android.os.Message;

import statemachine.CommandTable;

public final class ConsumeState extends CommandTable {
    public final StateMachineHandler handler;

    public ConsumeState(StateMachineHandler handler) {
        super(18);
        this.handler = handler;
    }

    @Override
    public final boolean processMessage(Message msg) {
        handler.stateMachine.getClass();
        return true;
    }
}
