/*
 * Runs the commit step of a firmware update and decides when that step is over. On entry, the
 * agent sets its role, adjusts the link's connection priority and clears the partner-first flag
 * before committing; any other role commits directly. Action messages latch an agent disconnect
 * and a partner disconnect. Once the disconnects this role needs have arrived, the state moves to
 * the partner update state, and a Finish action moves it to the final state. After a
 * disconnect-driven transition is requested, later messages are deferred until the state is left.
 */
package app.fota.state;

import android.os.Message;

import action.LeaFotaAction;

import fota.Ab1562FotaControl;

import app.bluetooth.gatt.GattClient;

import role.DeviceRole2;

public final class AgentCommitState extends BaseState {

    public boolean agentDisconnected = false;
    public boolean partnerDisconnected = false;

    public final FotaStateMachine stateMachine;

    public AgentCommitState(FotaStateMachine machine) {
        super(machine);
        stateMachine = machine;
        stateName = "AgentCommitState";
    }

    @Override
    public final void enter() {
        super.enter();
        Ab1562FotaControl fotaManager = stateMachine.fotaManager;
        if (stateMachine.isAgent) {
            fotaManager.setRole(DeviceRole2.AGENT);
            ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(2);
            ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(0);
            fotaManager.isPartnerFirst = false;
            fotaManager.commitAgent();
        } else {
            fotaManager.commitAgent();
        }
    }

    @Override
    public final synchronized boolean processMessage(Message msg) {
        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState message: " + msg.what + ", obj: " + msg.obj);
        if (exitMessageId > 0) {
            stateMachine.deferMessage(msg);
            stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState _exitMsgID:" + exitMessageId);
            return true;
        }

        if (msg.what == 16 && msg.obj == LeaFotaAction.AgentDisconnect) {
            agentDisconnected = true;
        } else if (msg.what == 16 && msg.obj == LeaFotaAction.PartnerDisconnect) {
            partnerDisconnected = true;
        }

        // The agent needs both disconnects, or only its own once the resume flag is set; a
        // non-agent needs only the agent disconnect. Example: an agent without the resume flag
        // gets AgentDisconnect and stays here until PartnerDisconnect also arrives, then leaves
        // with exit id 7.
        if ((stateMachine.isAgent && agentDisconnected && partnerDisconnected)
                || (stateMachine.isAgent && stateMachine.isTwsResumed && agentDisconnected)
                || (!stateMachine.isAgent && agentDisconnected)) {
            exitMessageId = 7;
            stateMachine.transitionTo(stateMachine.partnerFotaState);
        }

        if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
            // Exit id 0 is still posted on exit, but because it is not above zero it does not make
            // later messages be deferred.
            exitMessageId = 0;
            stateMachine.transitionTo(stateMachine.finalState);
        }
        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState msg HANDLED");
        return true;
    }
}
