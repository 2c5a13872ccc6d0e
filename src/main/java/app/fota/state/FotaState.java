/*
 * One class implements the update states named in its constructor, chosen by the kind number given
 * at construction; enter and processMessage both switch on that number. Entering a state starts
 * the matching work on the shared update manager: querying agent or partner, connecting to the
 * partner, streaming the update file, or running the local flow, often after adjusting the link's
 * connection priority. Each state reacts only to messages with code 16 whose object is an expected
 * action; it records a positive exit id and asks the machine to transition. Role and reconnection
 * flags on the machine decide which branch runs.
 */
package app.fota.state;

import android.os.Message;

import action.LeaFotaAction;

import link.BleAddress;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.FotaError;
import fota.Ab1562FotaControl;

import app.bluetooth.gatt.GattClient;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import role.DeviceRole2;

public final class FotaState extends BaseState {
    public final int kind;
    public final FotaStateMachine stateMachine;

    public FotaState(FotaStateMachine machine, int kind) {
        super(machine);
        this.kind = kind;
        stateMachine = machine;
        // Kind 0 and any unlisted value get the agent update name here. In enter and
        // processMessage, kind 7 and any value outside 0 to 6 share the default branches, so an
        // unlisted kind is named like the agent update state but reacts like the reconnection
        // state.
        switch (kind) {
            case 1: stateName = "AgentQueryState"; break;
            case 2: stateName = "ConnectLeaPartnerState"; break;
            case 3: stateName = "FinalState"; break;
            case 4: stateName = "IdleState"; break;
            case 5: stateName = "PartnerFotaState"; break;
            case 6: stateName = "PartnerQueryState"; break;
            case 7: stateName = "ReconnectionState"; break;
            default: stateName = "AgentFotaState"; break;
        }
    }

    /**
     * Every branch calls super.enter first, so the exit id is back at -1 before any work starts.
     */
    @Override
    public void enter() {
        switch (kind) {
            case 0: {
                super.enter();
                // Agent update state: a non-agent only starts the local flow, while the agent
                // streams the update file while holding the manager lock.
                Ab1562FotaControl fotaManager = stateMachine.fotaManager;
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(2);
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(0);
                fotaManager.isPartnerFirst = false;
                if (stateMachine.isAgent) {
                    LorvevelLogger logger = fotaManager.logger;
                    ReentrantLock lock = fotaManager.lock;
                    try {
                        // Takes the lock at once if it is free, otherwise waits up to 5000 ms. If
                        // it still fails, nothing is started and no error is reported; an
                        // interrupted wait ends up in the catch below.
                        if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            String path = fotaManager.filePath;
                            // A null path is only logged. usingFile is set only when a path
                            // exists, and the file update then starts with the stored mode and the
                            // default mode.
                            if (path != null) {
                                fotaManager.usingFile = true;
                                fotaManager.startFotaFile(path, fotaManager.mode, Ab1562FotaControl.DEFAULT_MODE);
                            } else {
                                logger.d("LorvevelLeaFotaMgr", "state = Both mFilePath and mBinayFile are null!");
                            }
                        }
                    } catch(Exception error) {
                        logger.e(error);
                    } finally {
                        // Unlocks only if this thread holds the lock, because ReentrantLock.unlock
                        // throws IllegalMonitorStateException when both tryLock calls failed.
                        if (lock.isHeldByCurrentThread()) lock.unlock();
                    }
                } else {
                    fotaManager.startLocalFlow();
                }
                return;
            }
            // Agent query state: applies the same priority adjustment, then starts the agent flow
            // on the agent and the partner flow on any other role.
            case 1: {
                super.enter();
                Ab1562FotaControl fotaManager = stateMachine.fotaManager;
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(2);
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(0);
                if (stateMachine.isAgent) {
                    fotaManager.startAgentFlow();
                } else {
                    fotaManager.startPartnerFlow();
                }
                return;
            }
            case 2: {
                super.enter();
                Ab1562FotaControl fotaManager = stateMachine.fotaManager;
                LorvevelLogger logger = fotaManager.logger;
                // Partner connect state guards the connect step with its own lock and a 3000 ms
                // wait; a timeout skips the attempt without reporting anything.
                ReentrantLock lock = fotaManager.connectLock;
                try{
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        logger.d("LorvevelLeaFotaMgr", "function = connectLeaPartnerDevice");
                        // Listener map keyed by the manager's log tag; it is passed only when a
                        // new connection is opened.
                        HashMap listener = new HashMap();
                        listener.put("LorvevelLeaFotaMgr", fotaManager.listener);
                        // An existing connection to the stored address is reused, otherwise a new
                        // one is opened; in either case a null result is reported as an abnormal
                        // disconnect.
                        if (fotaManager.connectionManager.hasConnection(fotaManager.address)) {
                            fotaManager.connection = fotaManager.connectionManager.getConnection(fotaManager.address);
                        } else {
                            fotaManager.connection = fotaManager.connectionManager.connect(new BleAddress(fotaManager.address), listener);
                        }
                        if (fotaManager.connection == null){
                            fotaManager.reportError(FotaError.ABNORMALLY_DISCONNECTED);
                        }
                    }
                } catch(Exception error) {
                    logger.e(error);
                } finally {
                    if (lock.isHeldByCurrentThread()) lock.unlock();
                }
                return;
            }
            // Final state starts the agent flow or the partner flow again, depending on role.
            case 3: {
                super.enter();
                exitMessageId = -1;
                if (stateMachine.isAgent) {
                    stateMachine.fotaManager.startAgentFlow();
                } else {
                    stateMachine.fotaManager.startPartnerFlow();
                }
                return;
            }
            // Idle state: only the agent sets its role here; for a partner, entry does nothing
            // beyond the base step.
            case 4: {
                super.enter();
                if (stateMachine.isAgent) {
                    stateMachine.fotaManager.setRole(DeviceRole2.AGENT);
                }
                return;
            }
            // Partner update state marks the partner as going first before starting the local
            // flow, the opposite of what the agent update state sets.
            case 5: {
                super.enter();
                Ab1562FotaControl fotaManager = stateMachine.fotaManager;
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(2);
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(0);
                fotaManager.isPartnerFirst = true;
                fotaManager.startLocalFlow();
                return;
            }
            // Partner query state sets the partner role regardless of isAgent, then adjusts
            // priority and starts the partner flow.
            case 6: {
                super.enter();
                Ab1562FotaControl fotaManager = stateMachine.fotaManager;
                fotaManager.setRole(DeviceRole2.PARTNER);
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(2);
                ((GattClient)fotaManager.bleLink.physical).setConnectionPriority(0);
                fotaManager.startPartnerFlow();
                return;
            }
            // The reconnection state and unlisted kinds only log and clear the exit id on entry.
            default: {
                super.enter();
            }
        }
    }

    /**
     * Runs under this state object's monitor and always returns true, so unmatched messages count
     * as handled and are dropped. While exitMessageId is above zero, a transition is already
     * pending and the message is queued as a copy on the handler's deferred list instead of being
     * acted on. A Finish action, handled by every kind except 4, sets the exit id to 0; exit still
     * posts it, but it does not cause deferral.
     */
    @Override
    public final synchronized boolean processMessage(Message msg) {
        switch (kind) {
            // Agent update state. Example: the agent gets AgentFota, raises priority, sets exit id
            // 3 and transitions to agentFotaState, and exit then posts code 3. A non-agent instead
            // uses exit id 6 and goes to the commit state.
            case 0: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState _exitMsgID:" + exitMessageId);
                } else {
                    if (msg.what == 16 && msg.obj == LeaFotaAction.AgentFota) {
                        if (stateMachine.isAgent) {
                            ((GattClient) stateMachine.fotaManager.bleLink.physical).setConnectionPriority(2);
                            exitMessageId = 3;
                            stateMachine.transitionTo(stateMachine.agentFotaState);
                        } else {
                            exitMessageId = 6;
                            stateMachine.transitionTo(stateMachine.agentCommitState);
                        }
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.PartnerFota) {
                        // PartnerFota sets the resume flag before entering the commit state, where
                        // that flag lets the agent finish on its own disconnect alone.
                        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "mIsTwsResume:" + stateMachine.isTwsResumed);
                        stateMachine.isTwsResumed = true;
                        exitMessageId = 6;
                        stateMachine.transitionTo(stateMachine.agentCommitState);
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState msg HANDLED");
                }
                return true;
            }
            case 1: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState _exitMsgID:" + exitMessageId);
                } else {
                    // AgentQuery always moves on with exit id 2. AgentFota moves on with id 3 only
                    // for the agent; a non-agent ignores it here without deferring or
                    // transitioning.
                    if (msg.what == 16 && msg.obj == LeaFotaAction.AgentQuery) {
                        exitMessageId = 2;
                        stateMachine.transitionTo(stateMachine.agentQueryState);
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.AgentFota) {
                        if (stateMachine.isAgent) {
                            exitMessageId = 3;
                            stateMachine.transitionTo(stateMachine.agentFotaState);
                        }
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState msg HANDLED");
                }
                return true;
            }
            case 2: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState _exitMsgID:" + exitMessageId);
                } else {
                    // Partner connect state moves on with exit id 4 when the partner connect
                    // action arrives.
                    if (msg.what == 16 && msg.obj == LeaFotaAction.PartnerConnect) {
                        exitMessageId = 4;
                        stateMachine.transitionTo(stateMachine.connectPartnerState);
                    }
                    else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState msg HANDLED");
                }
                return true;
            }
            case 3: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "FinalState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "FinalState _exitMsgID:" + exitMessageId);
                } else {
                    if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "FinalState msg HANDLED");
                }
                return true;
            }
            case 4: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "IdleState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "IdleState _exitMsgID:" + exitMessageId);
                } else {
                    // The idle state reacts only to Initialize, leaving with exit id 1; it has no
                    // Finish branch.
                    if (msg.what == 16 && msg.obj == LeaFotaAction.Initialize) {
                        exitMessageId = 1;
                        stateMachine.transitionTo(stateMachine.idleState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "IdleState msg HANDLED");
                }
                return true;
            }
            case 5: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState _exitMsgID:" + exitMessageId);
                } else {
                    // The partner update completing raises priority and goes to the commit state
                    // with exit id 6, the same id the agent update state uses for that move.
                    if (msg.what == 16 && msg.obj == LeaFotaAction.PartnerFota) {
                        ((GattClient)stateMachine.fotaManager.bleLink.physical).setConnectionPriority(2);
                        exitMessageId = 6;
                        stateMachine.transitionTo(stateMachine.agentCommitState);
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState msg HANDLED");
                }
                return true;
            }
            case 6: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState _exitMsgID:" + exitMessageId);
                } else {
                    // Partner query state moves on with exit id 4, the same id the partner connect
                    // state uses.
                    if (msg.what == 16 && msg.obj == LeaFotaAction.PartnerQuery) {
                        exitMessageId = 4;
                        stateMachine.transitionTo(stateMachine.partnerQueryState);
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState msg HANDLED");
                }
                return true;
            }
            default: {
                stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState message: " + msg.what);
                if (exitMessageId > 0) {
                    stateMachine.deferMessage(msg);
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState _exitMsgID:" + exitMessageId);
                } else {
                    // Reconnection state: its flags live on the machine, so other code and later
                    // entries see the same values.
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsPartnerExisting:" + stateMachine.partnerExisting);
                    if (msg.what == 16 && msg.obj == LeaFotaAction.AgentReconnect) {
                        // A reconnect clears partnerExisting, so the agent needs
                        // setPartnerExisting(true) again before CheckConnectedRolePass can
                        // succeed; a non-agent moves on at once with exit id 8.
                        stateMachine.agentReconnected = true;
                        stateMachine.partnerExisting = false;
                        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsAgentReconnect = true");
                        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState reset mIsPartnerExisting = false");
                        if (!stateMachine.isAgent) {
                            exitMessageId = 8;
                            stateMachine.transitionTo(stateMachine.agentReconnectState);
                        }
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.AgentDisconnect) {
                        // A later agent disconnect undoes the reconnect flag, so the agent's role
                        // check below fails until AgentReconnect arrives again.
                        stateMachine.agentReconnected = false;
                        stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsAgentReconnect = false");
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.CheckConnectedRolePass) {
                        // The action only triggers the check: the machine's checkConnectedRolePass
                        // field must already be true, along with both other flags, and only on the
                        // agent. Example: an agent with partnerExisting and agentReconnected true
                        // but that field false stays here.
                        if (stateMachine.isAgent) {
                            if (stateMachine.partnerExisting == true && stateMachine.agentReconnected == true && stateMachine.checkConnectedRolePass) {
                                exitMessageId = 8;
                                stateMachine.transitionTo(stateMachine.agentReconnectState);
                            }
                        }
                    } else if (msg.what == 16 && msg.obj == LeaFotaAction.Finish) {
                        exitMessageId = 0;
                        stateMachine.transitionTo(stateMachine.finalState);
                    }
                    stateMachine.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState msg HANDLED");
                }
                return true;
            }
        }
    }
}
