/*
 * Wraps one of several deferred actions as a Runnable, chosen by an integer kind and applied to a
 * target whose type that kind fixes. Kind 0 resumes a GattClient's task queue from a
 * GattInitThread. Kinds 1 to 4 dismiss a dialog, ensure state, run pending saved state, or report
 * a stopped stage. Every other kind polls an MmiCommand queue.
 */
package app.bluetooth.gatt;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.lorvevel.mmi.ListenerManager;
import app.callback.MmiManager;
import app.mmi.MmiCommand;
import app.state.DialogHolder;
import app.state.SavedStateSource;
import app.state.StateHost;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The cast in each case must match the kind passed to the constructor; a mismatched target
        // throws ClassCastException only when run is called.
        switch (this.kind) {
            case 0:
                ((GattInitThread) this.target).owner.runNextTask();
                return;
            case 1:
                DialogHolder dialogHolder = (DialogHolder) this.target;
                dialogHolder.dismissListener.onDismiss(dialogHolder.dialog);
                return;
            case 2:
                StateHost stateHost = (StateHost) this.target;
                // A null state is skipped, so ensureState is only called when state already holds
                // something.
                if (stateHost.state != null) {
                    stateHost.ensureState();
                }
                return;
            case 3:
                ((SavedStateSource) this.target).runPending(true);
                return;
            case 4:
                ((ListenerManager) ((MmiManager) this.target).listenerHub).onStopped2("MmiStageSetClassicDeviceName");
                return;
            // Any kind outside 0 to 4 lands here, so its target must be an MmiCommand.
            default:
                MmiCommand mmiCommand = (MmiCommand) this.target;
                LorvevelLogger logger = mmiCommand.logger;
                String tag = mmiCommand.tag;
                ConcurrentLinkedQueue concurrentLinkedQueue = mmiCommand.queue;
                StringBuilder sb = new StringBuilder();
                sb.append(" pollCmdQueue mCmdPacketQueue.size() = ");
                sb.append(concurrentLinkedQueue.size());
                logger.d(tag, sb.toString());
                // An empty queue ends the poll with only the log line; otherwise exactly one
                // command is handled per run.
                if (concurrentLinkedQueue.size() != 0) {
                    mmiCommand.handleNextCommand();
                    return;
                }
                return;
        }
    }
}
