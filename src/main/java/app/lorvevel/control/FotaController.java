/*
 * Implements the FOTA control interface for one device by building and driving a FotaManager. The
 * constructor wires the manager to the device's host link and registers the listeners that feed
 * events back; the public calls then start, stop, query or apply through that manager. flowLock
 * serializes those calls, each waiting up to 10 s for it. flowMonitor lets requestDFUInfo block
 * for an answer, and stopDataTransfer can cut that wait short. Status and progress reach the
 * startDataTransfer listener and every registered listener through notifyStatus and
 * notifyProgress. The shared busy flag and FOTA status live in state.
 */
package app.lorvevel.control;

import android.os.Handler;

import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.audio.LorvevelConnector;
import app.compat.RetryConfig;
import app.connection.ConnectionManager;
import app.fota.FotaListener;
import app.fota.FotaManager;
import app.fota.stage.AgentInfoCommand;
import app.fota.state.FotaAction;
import app.fota.state.FotaStage;
import app.host.AbstractHost;
import fota.LayoutState;
import link.BleAddress;
import link.LinkAddress;
import link.SppAddress;
import logging.LogUtil;
import packet.Packet;
import role.DeviceRole2;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class FotaController implements LorvevelFOTAControl {
    public final LorvevelDevice device;
    public int currentProgress = 0;
    /**
     * Listener passed to the latest startDataTransfer call; it is notified before the registered
     * ones.
     */
    public LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener;
    public final SdkManager state;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Serializes applyNewFirmware, requestDFUInfo, startDataTransfer and stopDataTransfer. Each
     * tries it at once, then waits up to 10 s.
     */
    public final ReentrantLock flowLock = new ReentrantLock();
    /**
     * Registered listeners, kept without duplicates. Every read and change of the queue happens
     * while synchronized on it.
     */
    public final ConcurrentLinkedQueue listeners = new ConcurrentLinkedQueue();
    public boolean started = false;
    public boolean transferStopped = false;
    public final FotaManager fotaMgr;
    /**
     * Selects the dual or single version query in requestDFUInfo. It is set by
     * requestDFUInfo(target) and startDataTransfer, and is true until then.
     */
    public boolean dualTarget = true;
    /**
     * requestDFUInfo waits on this monitor for up to 5 s, and stopDataTransfer notifies it.
     */
    public final Object flowMonitor = new Object();
    /**
     * Cleared at the start of each requestDFUInfo and returned after its wait.
     */
    public FotaInfo fotaInfo;
    public String agentFwVersion;
    public String partnerFwVersion;
    public boolean isRightSide;

    public FotaController(SdkManager state, LorvevelConnector lorvevelConnector) {
        // Both objects are bound to this controller. failureHandler goes into the manager's ex
        // listener map, and fotaListener is added to the manager under the same tag.
        FotaFailureHandler failureHandler = new FotaFailureHandler(this);
        FotaListener fotaListener = new FotaListener(this, 1);
        this.state = state;
        this.device = lorvevelConnector.device;
        ConnectionManager connectionManager = lorvevelConnector.connectionManager;
        // The results of these calls are not used.
        if (this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE && this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            this.device.getTargetAddr();
        } else {
            this.device.getTargetAddr();
            this.device.getRelatedDeviceMAC();
        }
        // This address selects the host from the ConnectionManager and also becomes the manager's
        // target address.
        String targetAddr = this.device.getTargetAddr();
        Handler handler = state.handler;
        // Builds the RACE FOTA manager for this device's link.
        FotaManager fotaManager = new FotaManager();
        LorvevelLogger raceLogger = LorvevelLogger.getInstance();
        fotaManager.logger = raceLogger;
        fotaManager.agentState = 65535;
        fotaManager.partnerState = 65535;
        fotaManager.dualState = 65535;
        fotaManager.isResumable = false;
        // Retry policy of at most 4 retries with a 70 ms delay, starting from zero attempts.
        RetryConfig retryConfig = new RetryConfig();
        retryConfig.maxRetries = 4;
        retryConfig.delayMs = 70;
        retryConfig.attempts = 0;
        fotaManager.retryConfig = retryConfig;
        LayoutState layoutState = new LayoutState(6);
        layoutState.size = 50;
        layoutState.position = 0;
        fotaManager.layoutState = layoutState;
        fotaManager.checkBattery = true;
        fotaManager.batteryThreshold = 255;
        fotaManager.sentBytes = 0;
        fotaManager.totalBytes = 0;
        fotaManager.partitionIndex = -1;
        fotaManager.responseTimeoutMs = 9000;
        fotaManager.commandIntervalMs = 350;
        fotaManager.isCanceled = false;
        fotaManager.expectedResponses = 1;
        fotaManager.isAgentDone = false;
        fotaManager.isPartnerDone = false;
        fotaManager.isCommitted = false;
        fotaManager.isDualQuery = false;
        fotaManager.isBackground = false;
        fotaManager.sendLock = new ReentrantLock();
        fotaManager.queueLock = new ReentrantLock();
        fotaManager.stateLock = new ReentrantLock();
        fotaManager.errorCode = 0;
        fotaManager.currentRole = DeviceRole2.AGENT;
        fotaManager.isActive = false;
        // Both host listeners wrap the manager itself, so link state and incoming data are handled
        // by it directly.
        HostDataListener hostDataListener = new HostDataListener(fotaManager, 6);
        HostEventDispatcher hostStateListener = fotaManager.hostStateListener = new HostEventDispatcher(fotaManager, 6);
        fotaManager.handler = handler;
        ListenerManager listenerManager = new ListenerManager(5);
        listenerManager.logger = LorvevelLogger.getInstance();
        listenerManager.listeners = new ConcurrentHashMap<>();
        fotaManager.listenerManager = listenerManager;
        fotaManager.targetAddress = targetAddr;
        fotaManager.connectionManager = connectionManager;
        AbstractHost host = fotaManager.host = connectionManager.getHost(targetAddr);
        fotaManager.context = connectionManager.context;
        // A failed registration, here or for the data listener below, is only logged; construction
        // continues without that listener.
        if (!host.addStateListener("LorvevelRaceFotaMgr", hostStateListener)) {
            raceLogger.e("LorvevelRaceFotaMgr", "failed to addHostStateListener");
        }
        if (!fotaManager.host.addDataListener("LorvevelRaceFotaMgr", hostDataListener)) {
            raceLogger.e("LorvevelRaceFotaMgr", "failed to addHostDataListener");
        }
        fotaManager.fotaAction = FotaAction.UNKNOWN;
        fotaManager.fotaStage = FotaStage.UNKNOWN;
        FotaListener managerListener = new FotaListener(fotaManager, 0);
        ListenerManager exListenerManager = new ListenerManager(4);
        LorvevelLogger exLogger = exListenerManager.logger = LorvevelLogger.getInstance();
        ConcurrentHashMap listenerMap = new ConcurrentHashMap<>();
        exListenerManager.listeners = listenerMap;
        fotaManager.exListenerManager = exListenerManager;
        // The manager's own listener is registered under LorvevelFotaMgrEx, the tag that destroy
        // removes.
        fotaManager.addListener("LorvevelFotaMgrEx", managerListener);
        this.fotaMgr = fotaManager;
        // The map is changed while holding the ex manager's monitor, the same lock destroy takes
        // to clear it.
        synchronized (exListenerManager) {
            if (!listenerMap.contains("AB155xFotaControl")) {
                exLogger.d("LorvevelFotaExListenerMgr", "addListener: tag = ".concat("AB155xFotaControl"));
                listenerMap.put("AB155xFotaControl", failureHandler);
            }
        }
        // Added after fotaMgr is assigned, so the controller's listener is in place before any
        // public call can run.
        this.fotaMgr.addListener("AB155xFotaControl", fotaListener);
    }

    /**
     * Sends the status first to the startDataTransfer listener, then to every registered one, so a
     * listener that is both receives it twice. Holding the queue's monitor blocks register and
     * unregister until dispatch ends.
     */
    public static void notifyStatus(FotaController fotaController, FotaStatus status) {
        LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener = fotaController.statusListener;
        if (statusListener != null) {
            statusListener.onFotaStatusChanged(status);
        }
        synchronized (fotaController.listeners) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener otaStatusListener : (ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener>) fotaController.listeners) {
                otaStatusListener.onFotaStatusChanged(status);
            }
        }
    }

    /**
     * Uses the same order and locking as notifyStatus, applied to progress values.
     */
    public static void notifyProgress(FotaController fotaController, int progress) {
        LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener = fotaController.statusListener;
        if (statusListener != null) {
            statusListener.onFotaProgressChanged(progress);
        }
        synchronized (fotaController.listeners) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener otaStatusListener : (ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener>) fotaController.listeners) {
                otaStatusListener.onFotaProgressChanged(progress);
            }
        }
    }

    /**
     * Waits up to 10 s for flowLock. Returns false when the lock was not obtained or the call
     * threw; getOTAStatus holds the outcome.
     */
    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final boolean applyNewFirmware(int partitionIndex) {
        boolean zTryLock;
        boolean applied = false;
        this.logger.d("AB155xFotaControl", "function = applyNewFirmware-begin");
        try {
            // A free lock is taken at once; otherwise the thread waits up to 10 s. An interrupt
            // during that wait lands in the catch and sets EXCEPTION.
            zTryLock = this.flowLock.tryLock() ? true : this.flowLock.tryLock(10000L, TimeUnit.MILLISECONDS);
            if (zTryLock) {
                // Marked busy before the work is handed to the manager.
                this.state.fotaBusy = true;
                this.fotaMgr.applyNewFirmware(partitionIndex);
                applied = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            this.state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Unlock runs only when this thread holds the lock. A timed-out tryLock leaves it
            // unheld, and unlock would then throw IllegalMonitorStateException. The same guard
            // ends every locked method here.
            if (this.flowLock.isHeldByCurrentThread()) {
                this.flowLock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = applyNewFirmware-end");
        return applied;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final void destroy() {
        this.logger.d("AB155xFotaControl", "function = destroy-begin");
        FotaManager fotaManager = this.fotaMgr;
        fotaManager.logger.d("LorvevelFotaMgrEx", "destroy()");
        fotaManager.logger.e("LorvevelRaceFotaMgr", "destroy()");
        try {
            // The manager is deactivated first, then its timers are stopped and its resources
            // released. Any exception is logged, and the listener cleanup below still runs.
            fotaManager.isActive = false;
            fotaManager.stopRetryTimer();
            fotaManager.stopTimeoutTimer();
            fotaManager.releaseResources();
            AbstractHost abstractHost = fotaManager.host;
            // Host listeners are removed by the tag used when they were registered.
            if (abstractHost != null) {
                abstractHost.removeStateListener("LorvevelRaceFotaMgr");
                fotaManager.host.removeDataListener("LorvevelRaceFotaMgr");
            }
        } catch (Exception e) {
            fotaManager.logger.e(e);
        }
        ListenerManager listenerManager = fotaManager.listenerManager;
        synchronized (listenerManager) {
            listenerManager.listeners.remove("LorvevelFotaMgrEx");
        }
        ListenerManager exListenerManager = fotaManager.exListenerManager;
        synchronized (exListenerManager) {
            // Clearing drops every entry in the ex map, including the failureHandler put there by
            // the constructor.
            exListenerManager.listeners.clear();
            exListenerManager.logger.d("LorvevelFotaExListenerMgr", "ListenerMap: cleared");
        }
        this.logger.d("AB155xFotaControl", "function = destroy-end");
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final int getCurrentProgress() {
        return this.currentProgress;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final LorvevelDevice getDevice() {
        return this.device;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final FotaStatus getOTAStatus() {
        return this.state.fotaStatus;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final void postTransferCleanup() {
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final void preTransferInit() {
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final void registerOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener otaStatusListener) {
        this.logger.d("AB155xFotaControl", "function = registerOTAStatusListener-begin");
        synchronized (this.listeners) {
            // The contains check under the monitor keeps one copy per listener. A null listener
            // makes ConcurrentLinkedQueue.add throw NullPointerException.
            if (!this.listeners.contains(otaStatusListener)) {
                this.listeners.add(otaStatusListener);
            }
        }
        this.logger.d("AB155xFotaControl", "function = registerOTAStatusListener-end");
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final FotaInfo requestDFUInfo() {
        boolean zTryLock;
        this.logger.d("AB155xFotaControl", "function = requestDFUInfo-begin");
        try {
            zTryLock = this.flowLock.tryLock() ? true : this.flowLock.tryLock(10000L, TimeUnit.MILLISECONDS);
            if (zTryLock) {
                // flowMonitor is held before the query is sent, so a notify on it from another
                // thread cannot fall between sending and waiting.
                synchronized (this.flowMonitor) {
                    // Cleared so that an answer left from an earlier query is not returned.
                    this.fotaInfo = null;
                    this.agentFwVersion = null;
                    this.partnerFwVersion = null;
                    if (this.dualTarget) {
                        this.fotaMgr.queryDualFwVersion();
                    } else {
                        // Single target: only the agent is asked, through one AgentInfoCommand
                        // offered to a freshly reset queue.
                        FotaManager fotaManager = this.fotaMgr;
                        fotaManager.logger.d("LorvevelRaceFotaMgr", "getSingleFwVersion");
                        fotaManager.isDualQuery = false;
                        fotaManager.resetQueue();
                        // Packet.waitForResponse is static, so this assignment affects every
                        // Packet user, not just this manager.
                        Packet.waitForResponse = false;
                        fotaManager.commandQueue.offer(new AgentInfoCommand(fotaManager, DeviceRole2.AGENT.getId(), 0));
                        fotaManager.executeNext();
                    }
                    this.logger.d("AB155xFotaControl", "state = FlowLock with timeout 5s");
                    // wait releases flowMonitor but not flowLock, so the other flow calls stay
                    // blocked meanwhile. It returns on notify, after 5 s or spuriously. The method
                    // then returns whatever fotaInfo holds, which may be null.
                    this.flowMonitor.wait(5000L);
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
            this.state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.flowLock.isHeldByCurrentThread()) {
                this.flowLock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = requestDFUInfo-end");
        return this.fotaInfo;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // Every call returns null; no ROFS query is made.
        return null;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAControl.LorvevelFOTAStatusListener otaStatusListener) {
        this.logger.d("AB155xFotaControl", LogUtil.logAndBuild(this.logger, "AB155xFotaControl", "function = startDataTransfer-begin", "variable = isBackgroundFOTA: ").append(fotaSettings.isBackgroundFOTA()).toString());
        this.logger.d("AB155xFotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        try {
            // Same lock attempt as the other calls, immediate first and then up to 10 s. If it
            // fails, nothing changes and the current fotaBusy is returned.
            if (this.flowLock.tryLock() || this.flowLock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                this.transferStopped = false;
                // Set before startFota so that events raised while starting reach this listener
                // through notifyStatus and notifyProgress.
                this.statusListener = otaStatusListener;
                String rightBinFilePath = fotaSettings.getRightBinFilePath();
                String leftBinFilePath = fotaSettings.getLeftBinFilePath();
                this.fotaMgr.rightBinFilePath = rightBinFilePath;
                this.fotaMgr.leftBinFilePath = leftBinFilePath;
                LinkAddress linkAddress;
                // BLE and LEA links use a BleAddress that also carries the related device's MAC.
                // Any other protocol uses an SppAddress built on the target address.
                if (this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE && this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
                    linkAddress = new SppAddress(this.device.getTargetAddr());
                } else {
                    linkAddress = new BleAddress(this.device.getTargetAddr());
                    linkAddress.relatedAddress = this.device.getRelatedDeviceMAC();
                }
                // Any target other than Dual, including Single, selects a single-device update.
                this.dualTarget = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                this.fotaMgr.startFota(linkAddress, fotaSettings.getBatteryLevelThrd(), fotaSettings.isBackgroundFOTA(), this.dualTarget);
                this.state.fotaBusy = true;
                this.state.fotaStatus = FotaStatus.STATUS_STARTED;
                // Status delivery is posted to state.handler and runs later on that handler's
                // thread, after this lock is released.
                this.state.handler.post(new FotaStatusTask(this));
            }
        } catch (Exception e) {
            this.logger.e(e);
            this.state.fotaStatus = FotaStatus.EXCEPTION;
            // Cleared on failure so that the method returns false.
            this.state.fotaBusy = false;
        } finally {
            if (this.flowLock.isHeldByCurrentThread()) {
                this.flowLock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = startDataTransfer-end");
        // True when startFota returned without throwing, or when the lock was missed while
        // fotaBusy was already true.
        return this.state.fotaBusy;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final boolean stopDataTransfer() {
        boolean zTryLock;
        boolean z = false;
        this.logger.d("AB155xFotaControl", "function = stopDataTransfer-begin");
        // A requestDFUInfo waiting on flowMonitor is woken first. That call holds flowLock while
        // it waits, so without this the lock attempt below could stall for up to 5 s.
        synchronized (this.flowMonitor) {
            this.logger.d("AB155xFotaControl", "state = notify FlowLock");
            this.flowMonitor.notify();
        }
        try {
            zTryLock = this.flowLock.tryLock() ? true : this.flowLock.tryLock(10000L, TimeUnit.MILLISECONDS);
            if (zTryLock) {
                // The method returns true once stopFota runs without throwing, and false on a lock
                // timeout or an exception.
                this.fotaMgr.stopFota();
                zTryLock = true;
            }
            z = zTryLock;
        } catch (Exception e) {
            this.logger.e(e);
            this.state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.flowLock.isHeldByCurrentThread()) {
                this.flowLock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = stopDataTransfer-end");
        return z;
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final void unregisterOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener otaStatusListener) {
        this.logger.d("AB155xFotaControl", "function = unregisterOTAStatusListener-begin");
        synchronized (this.listeners) {
            if (this.listeners.contains(otaStatusListener)) {
                this.listeners.remove(otaStatusListener);
            }
        }
        this.logger.d("AB155xFotaControl", "function = unregisterOTAStatusListener-end");
    }

    @Override // com.lorvevel.sdk.api.ota.LorvevelFOTAControl
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // Dual and any unlisted value select the dual query, and Single selects the agent-only
        // query. A null target makes the switch throw NullPointerException to the caller.
        switch (fotaTargetEnum) {
            case Dual:
            default:
                this.dualTarget = true;
                break;
            case Single:
                this.dualTarget = false;
                break;
        }
        return requestDFUInfo();
    }
}
