package app.fota.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import buffer.RingBuffer;

import java.util.ArrayList;
import java.util.HashMap;

import statemachine.CommandTable;

/**
 * Runs the LE Audio update state machine on its looper. Each message goes to the state on top of
 * the active stack and up to its parents until one handles it; a transition asked for meanwhile
 * then exits the states above the common parent, enters those below it, and puts the deferred
 * messages back at the front of the queue.
 */
public final class StateMachineHandler extends Handler {
    public final FotaStateMachine stateMachine;
    public final ArrayList deferredMessages = new ArrayList();
    public final RingBuffer messages = new RingBuffer(20);
    /** The active states, the root first; currentIndex is the top. */
    public StateInfo[] states = new StateInfo[0];
    public int currentIndex = -1;

    private final HashMap stateInfos = new HashMap();
    private final ConsumeState haltingState = new ConsumeState(this);
    private final IgnoreState quittingState = new IgnoreState(18);
    private CommandTable initialState;
    private CommandTable destState;

    public StateMachineHandler(Looper looper, FotaStateMachine stateMachine) {
        super(looper);
        this.stateMachine = stateMachine;
        addState(haltingState);
        addState(quittingState);
    }

    public final StateInfo addState(CommandTable state) {
        return addState(state, null);
    }

    public final StateInfo addState(CommandTable state, CommandTable parent) {
        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = (StateInfo) stateInfos.get(parent);
            if (parentInfo == null) {
                parentInfo = addState(parent, null);
            }
        }
        StateInfo info = (StateInfo) stateInfos.get(state);
        if (info == null) {
            info = new StateInfo();
            stateInfos.put(state, info);
        }
        info.state = state;
        info.parent = parentInfo;
        info.active = false;
        return info;
    }

    public final void setInitialState(CommandTable state) {
        initialState = state;
    }

    /** Enters the initial state and its parents, the root first. */
    public final void start() {
        destState = initialState;
        performTransitions();
    }

    public final void transitionTo(CommandTable target) {
        destState = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        CommandTable current = currentIndex >= 0 ? states[currentIndex].state : null;
        CommandTable handledBy = null;
        for (int i = currentIndex; i >= 0; i--) {
            if (states[i].state.processMessage(msg)) {
                handledBy = states[i].state;
                break;
            }
        }
        messages.add(new LogRecord(msg.what, handledBy, current));
        performTransitions();
    }

    private void performTransitions() {
        CommandTable target = destState;
        if (target == null) {
            return;
        }
        destState = null;
        StateInfo targetInfo = (StateInfo) stateInfos.get(target);
        // The states to enter run from the target up to its first active parent.
        ArrayList toEnter = new ArrayList();
        StateInfo common = targetInfo;
        while (common != null && !common.active) {
            toEnter.add(0, common);
            common = common.parent;
        }
        while (currentIndex >= 0 && states[currentIndex] != common) {
            StateInfo leaving = states[currentIndex];
            leaving.state.exit();
            leaving.active = false;
            currentIndex--;
        }
        StateInfo[] stack = new StateInfo[currentIndex + 1 + toEnter.size()];
        System.arraycopy(states, 0, stack, 0, currentIndex + 1);
        for (int i = 0; i < toEnter.size(); i++) {
            stack[currentIndex + 1 + i] = (StateInfo) toEnter.get(i);
        }
        states = stack;
        for (int i = currentIndex + 1; i < stack.length; i++) {
            stack[i].active = true;
            stack[i].state.enter();
        }
        currentIndex = stack.length - 1;
        for (int i = deferredMessages.size() - 1; i >= 0; i--) {
            sendMessageAtFrontOfQueue((Message) deferredMessages.get(i));
        }
        deferredMessages.clear();
        // A state may ask for the next transition while it is entered.
        performTransitions();
    }
}
