package statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the bus state machine on its looper: each message goes to the current state and up its
 * parents until one handles it, then a transition asked for meanwhile exits the old states and
 * enters the new ones. Messages deferred by a state come back first after the next transition.
 */
public final class StateMachineHandler extends Handler {
    public static final Object INIT_TOKEN = new Object();

    public boolean debug;
    public RecordBuffer logRecords;
    public StateMachineNode[] stateStack;
    public StateMachineNode[] tempStateStack;
    public int stateStackTopIndex;
    public int tempStateStackCount;
    public HaltingState haltingState;
    public QuittingState quittingState;
    public HashMap<BusState, StateMachineNode> stateInfo;
    public boolean transitionInProgress;
    public ArrayList<Message> deferredMessages;
    public BusStateMachine stateMachine;
    public BusState initialState;
    public BusState destState;

    public StateMachineHandler(Looper looper) {
        super(looper);
    }

    public StateMachineNode addState(BusState state) {
        StateMachineNode node = stateInfo.get(state);
        if (node == null) {
            node = new StateMachineNode(state);
            stateInfo.put(state, node);
        }
        return node;
    }

    /**
     * Moves the chain in tempStateStack (child first) onto stateStack (root first) and returns
     * the index of its first entry.
     */
    public int pushTempStateStack() {
        int start = stateStackTopIndex + 1;
        int j = start;
        for (int i = tempStateStackCount - 1; i >= 0; i--) {
            stateStack[j++] = tempStateStack[i];
        }
        stateStackTopIndex = j - 1;
        return start;
    }

    private void enterFrom(int index) {
        for (int i = index; i <= stateStackTopIndex; i++) {
            stateStack[i].state.enter();
            stateStack[i].active = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -2 && msg.obj == INIT_TOKEN) {
            enterFrom(0);
            performTransitions();
            return;
        }
        StateMachineNode node = stateStackTopIndex < 0 ? null : stateStack[stateStackTopIndex];
        if (logRecords != null) {
            logRecords.add((node == null ? "-" : node.state.getName()) + ": " + msg.what);
        }
        while (node != null && !node.state.processMessage(msg)) {
            node = node.parent;
        }
        if (node == null && BusStateMachine.logger != null) {
            BusStateMachine.logger.d(stateMachine.tag, "state = unhandled message " + msg.what);
        }
        performTransitions();
    }

    private void performTransitions() {
        while (destState != null) {
            BusState target = destState;
            destState = null;
            transitionInProgress = true;
            // Chain from the target up to its first entered ancestor.
            tempStateStackCount = 0;
            StateMachineNode node = stateInfo.get(target);
            while (node != null && !node.active) {
                tempStateStack[tempStateStackCount++] = node;
                node = node.parent;
            }
            while (stateStackTopIndex >= 0 && stateStack[stateStackTopIndex] != node) {
                StateMachineNode current = stateStack[stateStackTopIndex];
                current.state.exit();
                current.active = false;
                stateStackTopIndex--;
            }
            enterFrom(pushTempStateStack());
            transitionInProgress = false;
            for (int i = deferredMessages.size() - 1; i >= 0; i--) {
                sendMessageAtFrontOfQueue(deferredMessages.get(i));
            }
            deferredMessages.clear();
        }
    }
}
