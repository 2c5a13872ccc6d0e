package fota;

import android.os.HandlerThread;
import android.os.Message;

import action.LeaFotaAction;

import app.fota.state.AgentCommitState;
import app.fota.state.FotaState;
import app.fota.state.FotaStateMachine;
import app.fota.state.StateMachineHandler;
import app.host.AbstractHost;
import app.lorvevel.control.Ab1568FotaControl;
import app.lorvevel.control.FotaEventHandler;
import app.lorvevel.mmi.HostEventDispatcher;

import audio.anc.AncMode;

import com.lorvevel.liblogger.LorvevelLogger;

import app.connection.ConnectionManager;

import java.util.concurrent.locks.ReentrantLock;

import role.DeviceRole2;

/**
 * LE Audio update manager. Over LE Audio each bud takes its image on its own link, so the AB1568
 * stage manager of the control runs one single-device update at a time: the agent's, then, once
 * the agent has committed and reconnected, the partner's. The state machine it builds decides
 * which flow runs from the connection events it is sent.
 */
public final class Ab1562FotaControl {
    public static final int DEFAULT_MODE = AncMode.Active.getValue();
    private static final String TAG = "LorvevelLeaFotaMgr";

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final ReentrantLock lock = new ReentrantLock();
    public final ReentrantLock connectLock = new ReentrantLock();
    public final Ab1568FotaControl control;
    public final FotaManager manager;
    public final ConnectionManager connectionManager;
    public final FotaStateMachine stateMachine;
    public final HostEventDispatcher listener;

    /** Address of the link the update runs on; the partner's once the agent is done. */
    public String address;
    public AbstractHost connection;
    public AbstractHost bleLink;
    public String filePath;
    public boolean usingFile;
    public boolean isPartnerFirst;
    public int mode = DEFAULT_MODE;

    public Ab1562FotaControl(Ab1568FotaControl control, ConnectionManager connectionManager, String address) {
        this.control = control;
        this.manager = control.fotaManager;
        this.connectionManager = connectionManager;
        this.address = address;
        this.connection = manager.device;
        this.bleLink = manager.device;
        this.listener = manager.disconnectCallback;

        FotaStateMachine machine = new FotaStateMachine();
        machine.name = "LorvevelLeaFotaStateMachine";
        machine.logger = logger;
        machine.fotaManager = this;
        machine.isAgent = true;
        machine.thread = new HandlerThread(machine.name);
        machine.thread.start();
        StateMachineHandler handler = new StateMachineHandler(machine.thread.getLooper(), machine);
        machine.handler = handler;
        machine.agentFotaState = new FotaState(machine, 0);
        machine.agentQueryState = new FotaState(machine, 1);
        machine.connectPartnerState = new FotaState(machine, 2);
        machine.finalState = new FotaState(machine, 3);
        machine.idleState = new FotaState(machine, 4);
        machine.partnerFotaState = new FotaState(machine, 5);
        machine.partnerQueryState = new FotaState(machine, 6);
        machine.agentReconnectState = new FotaState(machine, 7);
        machine.agentCommitState = new AgentCommitState(machine);
        machine.addState(machine.idleState);
        machine.addState(machine.agentQueryState);
        machine.addState(machine.agentFotaState);
        machine.addState(machine.agentCommitState);
        machine.addState(machine.connectPartnerState);
        machine.addState(machine.partnerQueryState);
        machine.addState(machine.partnerFotaState);
        machine.addState(machine.agentReconnectState);
        machine.addState(machine.finalState);
        handler.setInitialState(machine.idleState);
        handler.post(handler::start);
        this.stateMachine = machine;
    }

    /** Posts an event to the state machine, as message 16. */
    public final void sendAction(LeaFotaAction action) {
        Message message = stateMachine.handler.obtainMessage(16, action);
        stateMachine.handler.sendMessage(message);
    }

    /**
     * Runs the single-device stages with the image at path. mode is the transfer mode value of
     * AncMode; a value that names none falls back to defaultMode.
     */
    public final void startFotaFile(String path, int mode, int defaultMode) {
        logger.d(TAG, "function = startFotaFile: " + path);
        AncMode transferMode = AncMode.Active;
        int value = mode;
        if (value < 0 || value >= AncMode.values().length) {
            value = defaultMode;
        }
        for (AncMode candidate : AncMode.values()) {
            if (candidate.getValue() == value) {
                transferMode = candidate;
            }
        }
        manager.agentStage.mode = transferMode;
        manager.partnerStage.mode = transferMode;
        manager.filePath = path;
        manager.dualMode = false;
        manager.setFlashAllowed(true);
        manager.queryAfterConnected2();
    }

    /** The bud on this link updates itself with the image set for the control. */
    public final void startLocalFlow() {
        if (filePath == null) {
            logger.d(TAG, "state = no file path, local flow not started");
            return;
        }
        usingFile = true;
        startFotaFile(filePath, mode, DEFAULT_MODE);
    }

    /** Queries the agent's version and state on its own link, without starting the transfer. */
    public final void startAgentFlow() {
        setRole(DeviceRole2.AGENT);
        queryLink();
    }

    /** Queries the partner, whose link the update has moved to. */
    public final void startPartnerFlow() {
        setRole(DeviceRole2.PARTNER);
        if (connection != null && connection != manager.device) {
            manager.device = connection;
            manager.connectDevice(address);
        }
        queryLink();
    }

    private void queryLink() {
        manager.dualMode = false;
        manager.setFlashAllowed(false);
        manager.queryAfterConnected2();
    }

    public final void commitAgent() {
        logger.d(TAG, "function = commitAgent");
        manager.startSingleCommit2(manager.batteryThreshold);
    }

    public final void setRole(DeviceRole2 role) {
        manager.setDeviceRole(role);
    }

    public final void reportError(FotaError error) {
        logger.d(TAG, "error = " + error);
        for (FotaEventHandler handler : manager.listeners) {
            if (handler != null) {
                handler.onFailed(error);
            }
        }
    }

    public final void cancel() {
        sendAction(LeaFotaAction.Finish);
        manager.cancelFota2(false);
    }

    public final void destroy() {
        stateMachine.thread.quitSafely();
    }
}
