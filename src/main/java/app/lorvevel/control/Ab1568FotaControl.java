/*
 * Adapts one connected device to the SDK's FOTA control interface. It routes each request either
 * to a stage-queue FotaManager that the constructor builds and connects, or, when a role index was
 * given, to an LE Audio manager with its own state machine. Public operations serialize on lock.
 * The version query also waits on flowLock until onAgentData, which the manager calls as a
 * FotaObserver, has filled in the versions. requestDFUInfo runs the manager's query with flash
 * disabled, so it only gathers versions, while startDataTransfer runs the same query with flash
 * enabled; applyNewFirmware commits and stopDataTransfer cancels.
 */
package app.lorvevel.control;

import app.audio.LorvevelConnector;
import app.fota.state.FotaStateMachine;
import app.host.AbstractHost;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;

import audio.anc.AncMode;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.FotaStatus;

import config.ProgressConfig;
import app.connection.ConnectionManager;
import fota.Ab1562FotaControl;
import fota.FotaManager;
import listener.FotaObserver;
import role.DeviceRole2;
import state.FotaState;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FOTA control of the AB1568 family. It builds the stage-queue manager for the connected address,
 * queries the versions and states, starts the transfer of one image for both buds, cancels and
 * commits it, and forwards the manager's events to the status listeners. Controls made with the
 * role index also run the LE Audio update through its state machine.
 */
public final class Ab1568FotaControl implements LorvevelFOTAControl, FotaObserver {
    public final SdkManager state;
    public final LorvevelDevice device;
    /**
     * Raw queue; the notify loops cast it to the listener type. Register and unregister change it
     * under its own monitor.
     */
    public final ConcurrentLinkedQueue listeners = new ConcurrentLinkedQueue();
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Serializes the public operations; each waits a bounded time for it and gives up rather than
     * blocking.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Pairs the version query's wait with the notify from onAgentData or stopDataTransfer.
     */
    public final Object flowLock = new Object();
    public final FotaManager fotaManager;

    public LorvevelFOTAStatusListener statusListener;
    public FotaStateMachine stateMachine;
    public Ab1562FotaControl leaManager;
    public FotaInfo fotaInfo;
    public String agentVersion;
    public String partnerVersion;
    public String filePath;
    /**
     * Last percent passed to notifyProgress, reset to 0 when a transfer starts.
     */
    public int progress;
    /**
     * Starts true, so a query made before any target is chosen waits for both buds' versions.
     */
    public boolean dualTarget = true;

    public Ab1568FotaControl(SdkManager state, LorvevelConnector connector) {
        this.state = state;
        this.device = connector.device;
        ConnectionManager connectionManager = connector.connectionManager;
        FotaManager manager = new FotaManager();
        manager.mLogger = LorvevelLogger.getInstance();
        manager.context = connectionManager.context;
        manager.handler = state.handler;
        manager.connectionFactory = connectionManager;
        manager.listeners = new ArrayList();
        manager.listenerList = new LinkedList();
        manager.stageQueue = new ConcurrentLinkedQueue();
        manager.pingLock = new ReentrantLock();
        manager.respLock = new ReentrantLock();
        manager.longPacketLock = new ReentrantLock();
        manager.agentStage = new ProgressConfig(1);
        manager.partnerStage = new ProgressConfig(0);
        manager.retryLimit = 3;
        manager.retryDelay = 1000;
        manager.batteryThreshold = -1;
        manager.agentFotaState = 0xFFFF;
        manager.partnerFotaState = 0xFFFF;
        manager.disconnectCallback = new HostEventDispatcher(manager, 1);
        manager.connectCallback = new HostDataListener(manager, 1);
        // The event handler goes on the manager's listener list and this control on its observer
        // list, which is how onAgentData reaches this object.
        manager.listeners.add(new FotaEventHandler(this, 0));
        manager.listenerList.add(this);
        this.fotaManager = manager;
        // The connect is issued last, once every field the manager reads has been set.
        manager.connectDevice(device.getTargetAddr());
    }

    /**
     * For the LE Audio capable chips: the role index the device reported is kept, and the state
     * machine that runs the agent and partner updates over LE Audio is built.
     */
    public Ab1568FotaControl(SdkManager state, LorvevelConnector connector, int deviceRoleIndex) {
        this(state, connector);
        // A non-null stateMachine is the test that startDataTransfer, stopDataTransfer and
        // applyNewFirmware use to take the LE Audio path; destroy checks leaManager instead.
        leaManager = new Ab1562FotaControl(this, connector.connectionManager, device.getTargetAddr());
        stateMachine = leaManager.stateMachine;
        // Only the role index 64 sets this flag; any other value clears it.
        stateMachine.checkConnectedRolePass = deviceRoleIndex == 64;
    }

    @Override
    public final FotaInfo requestDFUInfo() {
        logger.d("AB1568FotaControl", "function = requestDFUInfo-begin");
        // If the lock is not taken within 5 s the step never runs, nothing is cleared, and the
        // earlier fotaInfo is returned.
        runLocked(5000, () -> {
            // The query runs under flowLock, so the answer that notifies it cannot come before
            // the wait has started.
            synchronized (flowLock) {
                // Cleared first so that a wait that times out returns null rather than the result
                // of an earlier query.
                fotaInfo = null;
                agentVersion = null;
                partnerVersion = null;
                fotaManager.dualMode = dualTarget;
                // With flash disallowed, the query only reports versions and does not go on to
                // start the stages.
                fotaManager.setFlashAllowed(false);
                fotaManager.queryAfterConnected2();
                // Ends on a notify or after 5 s. stopDataTransfer also notifies, so fotaInfo can
                // still be null here.
                flowLock.wait(5000);
            }
        });
        logger.d("AB1568FotaControl", "function = requestDFUInfo-end");
        return fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaTargetEnum fotaTarget) {
        // Every target other than Single counts as dual here, while startDataTransfer treats only
        // Dual as dual.
        dualTarget = fotaTarget != FotaTargetEnum.Single;
        return requestDFUInfo();
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaTargetEnum fotaTarget) {
        // These chips keep no ROFS partition of their own.
        return null;
    }

    /**
     * The left image is written to both buds. After the state query the manager starts the stages
     * itself, because flash operation is now allowed.
     */
    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener) {
        logger.d("AB1568FotaControl", "function = startDataTransfer-begin");
        try {
            // An immediate tryLock takes a free lock without waiting; only when it is held does
            // the timed call wait up to 10 s.
            if (lock.tryLock() || lock.tryLock(10000, TimeUnit.MILLISECONDS)) {
                state.fotaStatus = FotaStatus.STATUS_UNKNOWN;
                statusListener = listener;
                String path = fotaSettings.getLeftBinFilePath();
                if (path == null || !new File(path).exists()) {
                    // The status is set before the throw, and the catch keeps it because it only
                    // overwrites STATUS_UNKNOWN.
                    state.fotaStatus = FotaStatus.FOTA_BIN_FILE_NOT_FOUND;
                    throw new Exception("Cannot find the bin file: " + path);
                }
                setFilePath(path);
                dualTarget = fotaSettings.getFotaTarget() == FotaTargetEnum.Dual;
                // Agent and partner stages always get the same mode.
                AncMode mode = fotaSettings.isBackgroundFOTA() ? AncMode.Background : AncMode.Active;
                fotaManager.agentStage.mode = mode;
                fotaManager.partnerStage.mode = mode;
                fotaManager.batteryThreshold = fotaSettings.getBatteryLevelThrd();
                progress = 0;
                // The version query left StartFota acting, and a repeated StartFota does nothing,
                // so the transfer starts from no action.
                fotaManager.dualAction = FotaState.UNKNOWN;
                // The LE Audio path takes the path directly and leaves the stage manager's flash
                // flag untouched.
                if (stateMachine != null) {
                    leaManager.filePath = path;
                    leaManager.startLocalFlow();
                } else {
                    fotaManager.dualMode = dualTarget;
                    fotaManager.setFlashAllowed(true);
                    fotaManager.queryAfterConnected2();
                }
                // Busy and STARTED are set only when the start call returned without throwing.
                state.fotaBusy = true;
                state.fotaStatus = FotaStatus.STATUS_STARTED;
            }
        } catch (Exception e) {
            logger.e(e);
            if (state.fotaStatus == FotaStatus.STATUS_UNKNOWN) {
                state.fotaStatus = FotaStatus.EXCEPTION;
            }
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        // Runs after the lock is released. If the lock was never taken, listeners get the status
        // unchanged.
        notifyStatus(this, state.fotaStatus);
        logger.d("AB1568FotaControl", "function = startDataTransfer-end");
        return state.fotaBusy;
    }

    @Override
    public final boolean stopDataTransfer() {
        logger.d("AB1568FotaControl", "function = stopDataTransfer-begin");
        synchronized (flowLock) {
            // Wakes a requestDFUInfo that holds lock during its wait; without this, the runLocked
            // below could stall for up to 5 s.
            flowLock.notify();
        }
        boolean stopped = runLocked(10000, () -> {
            if (stateMachine != null) {
                leaManager.cancel();
            } else {
                // Cancels both buds or one, as chosen by the last start or query.
                fotaManager.cancelFota2(dualTarget);
            }
        });
        logger.d("AB1568FotaControl", "function = stopDataTransfer-end");
        return stopped;
    }

    @Override
    public final boolean applyNewFirmware(int batteryThreshold) {
        logger.d("AB1568FotaControl", "function = applyNewFirmware-begin");
        boolean applied = runLocked(10000, () -> {
            // Set before the commit is started, so it stays true even if the commit call throws.
            state.fotaBusy = true;
            if (stateMachine != null) {
                leaManager.commitAgent();
            } else if (dualTarget) {
                fotaManager.startTwsCommit2(batteryThreshold);
            } else {
                fotaManager.startSingleCommit2(batteryThreshold);
            }
        });
        logger.d("AB1568FotaControl", "function = applyNewFirmware-end");
        return applied;
    }

    /** One step of the update flow, run under lock. */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step under lock, waiting up to timeoutMs for it; a failure is logged and leaves the
     * status EXCEPTION. Answers whether the step ran.
     */
    private boolean runLocked(long timeoutMs, Step step) {
        try {
            // A lock not obtained in time returns false and leaves the status untouched. An
            // interrupted wait is caught below and reported as EXCEPTION.
            if (lock.tryLock() || lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS)) {
                step.run();
                return true;
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Guards against unlocking a lock that was never taken, which would throw
            // IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        return false;
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        synchronized (listeners) {
            // Checked and added under one monitor, so a listener is never queued twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public final int getCurrentProgress() {
        return progress;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        return state.fotaStatus;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return device;
    }

    @Override
    public final void preTransferInit() {
        // Disallowing flash means a query made after this only reads state and does not start the
        // stages.
        fotaManager.setFlashAllowed(false);
    }

    @Override
    public final void postTransferCleanup() {
        // Stops the manager's response timers and ping timer once a transfer ends.
        fotaManager.cancelRespTimers();
        fotaManager.stopPingTimerTask2();
    }

    @Override
    public final void destroy() {
        logger.d("AB1568FotaControl", "function = destroy");
        AbstractHost host = fotaManager.device;
        // The host listeners were registered under this key and are removed under the same key;
        // the step is skipped when the manager has no host.
        if (host != null) {
            host.removeStateListener("AirohaFotaMgr1568");
            host.removeDataListener("AirohaFotaMgr1568");
        }
        // Clearing both lists stops the manager from calling the event handler or this observer
        // again.
        fotaManager.listeners.clear();
        fotaManager.listenerList.clear();
        if (leaManager != null) {
            leaManager.destroy();
        }
    }

    /**
     * Keeps the control's copy and the manager's copy of the path in step.
     */
    public final void setFilePath(String path) {
        filePath = path;
        fotaManager.filePath = path;
    }

    public final void notifyProgress(int percent) {
        // Stored first so getCurrentProgress matches what the listeners are told.
        progress = percent;
        // Read into a local once, so the null check and the call see the same listener. A listener
        // that is also registered gets each call twice.
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) {
            listener.onFotaProgressChanged(percent);
        }
        synchronized (listeners) {
            for (LorvevelFOTAStatusListener registered : (ConcurrentLinkedQueue<LorvevelFOTAStatusListener>) listeners) {
                registered.onFotaProgressChanged(percent);
            }
        }
    }

    /**
     * Same order as notifyProgress: the start listener first, then the registered ones, all on the
     * calling thread.
     */
    public static void notifyStatus(Ab1568FotaControl control, FotaStatus status) {
        LorvevelFOTAStatusListener listener = control.statusListener;
        if (listener != null) {
            listener.onFotaStatusChanged(status);
        }
        synchronized (control.listeners) {
            for (LorvevelFOTAStatusListener registered : (ConcurrentLinkedQueue<LorvevelFOTAStatusListener>) control.listeners) {
                registered.onFotaStatusChanged(status);
            }
        }
    }

    /**
     * The version query answers with each bud's version; requestDFUInfo returns once the agent's
     * has come, and for a dual target the partner's too.
     */
    @Override
    public final void onAgentData(byte role, String data) {
        synchronized (flowLock) {
            // Only the partner's id fills partnerVersion; any other role counts as the agent.
            if (role == DeviceRole2.PARTNER.getId()) {
                partnerVersion = data;
            } else {
                agentVersion = data;
            }
            // For a dual target, an agent answer alone does not wake the query; once the partner's
            // has come, the FotaInfo is built and the wait ends. For a single target the agent's
            // version suffices, and partnerVersion may stay null.
            if (agentVersion != null && (!dualTarget || partnerVersion != null)) {
                // Flash size is always reported as FLASH_4M here, with the final flag false.
                fotaInfo = new FotaInfo(agentVersion, partnerVersion, FotaInfo.FlashSizeEnum.FLASH_4M, false);
                flowLock.notify();
            }
        }
    }

    /**
     * This and the callbacks after it only log and change no state.
     */
    @Override
    public final void onAgentIsRight(boolean agentIsRight) {
        logger.d("AB1568FotaControl", "variable = agentIsRight: " + agentIsRight);
    }

    @Override
    public final void onCompleted(String message) {
        logger.d("AB1568FotaControl", "function = onCompleted: " + message);
    }

    @Override
    public final void onStatus(String status) {
        logger.d("AB1568FotaControl", "state = " + status);
    }

    @Override
    public final void onError(String message) {
        logger.e("AB1568FotaControl", "error = " + message);
    }

    @Override
    public final void onFotaState(byte role, String stateText, int stateCode) {
        logger.d("AB1568FotaControl", "variable = role " + role + " state: " + stateText);
    }

    @Override
    public final void onBatteryStatus(byte status, int level) {
        logger.d("AB1568FotaControl", "variable = battery " + level + ", status " + status);
    }

    @Override
    public final void onTransmitInterval(byte type, short interval) {
        logger.d("AB1568FotaControl", "variable = transmit interval " + interval);
    }
}
