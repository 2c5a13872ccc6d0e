package statemachine;

import android.os.Message;

/**
 * Where a halted machine rests: it takes every message and does nothing.
 */
public final class HaltingState extends BusState {
    public final StateMachineHandler handler;

    public HaltingState(StateMachineHandler handler) {
        super(handler.stateMachine, 6);
        this.handler = handler;
    }

    @Override
    public boolean processMessage(Message msg) {
        return true;
    }
}
