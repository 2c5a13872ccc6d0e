package anctrigger;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;

/**
 * State machine of the ANC user-trigger session: a message goes to the states on the stack from
 * the top down until one handles it. The response timeout (TimeoutTask kind 1) delivers message
 * 32 once timedOut is set.
 */
public final class AncUserTriggerStateMachine {
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public StateStack stateStack = new StateStack();
    public Timer timeoutTimer;
    public boolean timedOut;

    public void deliverMessage(Message msg) {
        for (int i = stateStack.topIndex; i >= 0; i--) {
            if (stateStack.entries[i].state.processMessage(msg)) {
                return;
            }
        }
        logger.d("AncUserTriggerStateMachine", "unhandled message: " + msg.what);
    }
}
