/*
 * Shared base for the update states. enter logs and clears any pending exit id. exit posts a
 * message whose code is that id to the machine's handler whenever the id is zero or more.
 */
package app.fota.state;

import android.os.Handler;
import android.os.Message;

import statemachine.CommandTable;

public abstract class BaseState extends CommandTable {
    public final FotaStateMachine machine;
    public volatile String stateName;

    /**
     * -1 means nothing is pending; subclasses set the id just before calling transitionTo and
     * defer messages while it is above zero.
     */
    public volatile int exitMessageId;

    public BaseState(FotaStateMachine machine) {
        super(18);
        this.machine = machine;
        stateName = "BaseState";
        exitMessageId = -1;
    }

    @Override
    public void enter() {
        machine.logger.d("LorvevelLeaFotaStateMachine", "enter " + stateName);
        exitMessageId = -1;
    }

    @Override
    public final void exit() {
        machine.logger.d("LorvevelLeaFotaStateMachine", "exit ".concat(stateName));
        // A pending exit message id is posted to the handler once the state is left
        if (exitMessageId >= 0) {
            machine.logger.d("LorvevelLeaFotaStateMachine", "sendMessage " + exitMessageId);
            Message message = Message.obtain(machine.handler, exitMessageId);
            Handler handler = machine.handler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
