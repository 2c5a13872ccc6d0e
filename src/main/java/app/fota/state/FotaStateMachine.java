/*
 * Ties the update states to a message handler and the shared update manager. The state objects,
 * role flags and reconnection flags are kept here so every state reads and writes the same values.
 * transitionTo, deferMessage and addState only forward to the handler, which must be assigned
 * before they are called. toString builds a text dump of the handler's stored log records, oldest
 * first, followed by the current state's name.
 */
package app.fota.state;

import android.os.HandlerThread;
import android.os.Message;

import buffer.RingBuffer;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.Ab1562FotaControl;

import java.io.PrintWriter;
import java.io.StringWriter;

import statemachine.CommandTable;

public final class FotaStateMachine {
    public String name;
    public HandlerThread thread;
    public StateMachineHandler handler;

    public Ab1562FotaControl fotaManager;
    public LorvevelLogger logger;

    /**
     * Reconnection flags read by the reconnection state; AgentReconnect clears partnerExisting,
     * and setPartnerExisting sets it again.
     */
    public boolean partnerExisting;
    public boolean agentReconnected;
    public boolean checkConnectedRolePass;

    /**
     * Role flag checked by almost every state to choose between agent and partner behaviour;
     * isTwsResumed is set by the agent update state and read by the commit state.
     */
    public boolean isAgent;
    public boolean isTwsResumed;

    public FotaState idleState;
    public FotaState agentQueryState;
    public FotaState partnerQueryState;
    public FotaState agentFotaState;
    public AgentCommitState agentCommitState;
    public FotaState partnerFotaState;
    public FotaState agentReconnectState;
    public FotaState connectPartnerState;
    public FotaState finalState;

    public final void setPartnerExisting(boolean value) {
        partnerExisting = value;
        logger.d("LorvevelLeaFotaStateMachine", "mIsPartnerExisting = " + partnerExisting);
    }

    public final void transitionTo(CommandTable target) {
        handler.transitionTo(target);
    }

    public final void deferMessage(Message msg) {
        StateMachineHandler current = handler;
        // Stores a copy rather than msg itself, because the Looper recycles a Message once its
        // handling returns.
        Message copy = current.obtainMessage();
        copy.copyFrom(msg);
        current.deferredMessages.add(copy);
    }

    public final void addState(CommandTable state) {
        handler.addState(state);
    }

    @Override
    public final String toString() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(name + ":");

        // The total comes from the buffer's count, while the loop below walks only the items the
        // buffer still stores.
        StringBuilder totalLine = new StringBuilder(" total records=");
        StateMachineHandler countHandler = handler;
        int total;
        if (countHandler == null) {
            total = 0;
        } else {
            RingBuffer records = countHandler.messages;
            synchronized (records) {
                total = records.count;
            }
        }
        pw.println(totalLine.append(total).toString());

        // The size is re-read under the buffer lock on every pass; a null handler gives zero, so
        // no records are printed.
        for (int i = 0; ; ++i) {
            StateMachineHandler sizeHandler = handler;
            int size;
            if (sizeHandler == null) {
                size = 0;
            } else {
                RingBuffer records = sizeHandler.messages;
                synchronized (records) {
                    size = records.items.size();
                }
            }
            if (i >= size) {
                break;
            }
            StringBuilder line = new StringBuilder(" rec[").append(i).append("]: ");
            LogRecord record = null;
            StateMachineHandler recordHandler = handler;
            if (recordHandler != null) {
                RingBuffer records = recordHandler.messages;
                synchronized (records) {
                    // Records are stored circularly, starting at the oldest entry
                    int index = records.oldestIndex + i;
                    int maxSize = records.maxSize;
                    // The index wraps at most once. Example: with maxSize 20, oldestIndex 15 and i
                    // 7, index 22 becomes 2.
                    if (index >= maxSize) {
                        index -= maxSize;
                    }
                    int stored;
                    synchronized (records) {
                        stored = records.items.size();
                    }
                    if (index < stored) {
                        record = (LogRecord) records.items.get(index);
                    }
                }
            }
            pw.println(line.append(record.toString()).toString());
            pw.flush();
        }

        StringBuilder stateLine = new StringBuilder("curState=");
        StateMachineHandler stateHandler = handler;
        // The current state is the entry at currentIndex in the handler's states array; without a
        // handler, null is printed.
        CommandTable current = stateHandler != null ? stateHandler.states[stateHandler.currentIndex].state : null;
        pw.println(stateLine.append(current != null ? current.getName() : null).toString());
        pw.flush();

        pw.close();
        return sw.toString();
    }
}
