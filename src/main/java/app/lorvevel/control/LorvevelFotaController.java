/*
 * Implements the firmware-update control interface by building one FotaManager and driving it. The
 * constructor assembles the manager field by field, attaches it to the host transport and
 * registers two callbacks that hold this controller. Public operations are serialised through a
 * ReentrantLock. Info requests send a query, then block on flowLock for up to five seconds and
 * return whatever result field is set by then. startDataTransfer resolves file paths and a BLE or
 * SPP address, starts the manager, and reports status and progress to the listener passed to it
 * and to every registered listener. isFileSystemUpgrade must be set before startDataTransfer for
 * the image file to be checked.
 */
package app.lorvevel.control;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import androidx.datastore.preferences.protobuf.l_2;

import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.audio.LorvevelConnector;
import app.host.AbstractHost;
import app.text.PooledCharBuffer;
import lorvevel.fota.FotaExListener;
import lorvevel.fota.FotaManager;
import app.connection.ConnectionManager;
import model.DualAction;
import model.FileSystemInfo;
import model.FotaStateInfo;
import fotadata.FotaType;
import model.SingleAction;
import link.BleAddress;
import link.ConnectionMode;
import link.LinkAddress;
import link.SppAddress;
import logging.LogUtil;
import role.DeviceRole2;
import uuid.CccdUuid;
import transport.TransportType;
import helper.LogHelper;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FOTA (Firmware Over-The-Air) control for the 1562 FOTA manager.
 *
 * Wraps the FOTA manager with locking, listener management
 * and state tracking.
 */
public final class LorvevelFotaController implements LorvevelFOTAControl {
    /**
     * Shared SDK state: fotaStatus, fotaBusy and the handler used to post progress are read and
     * written here and seen by other users of the same SdkManager.
     */
    public final SdkManager state;
    public final LorvevelDevice device;
    /**
     * Raw queue of LorvevelFOTAStatusListener instances; its own monitor guards add, remove and
     * iteration, so a notification loop blocks registration until it finishes.
     */
    public final ConcurrentLinkedQueue listeners;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Serialises the public operations; each tries once without waiting, then waits up to 5 s
     * (queries) or 10 s (transfer, stop, commit) before giving up.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public boolean isRunning = false;
    public int currentProgress = 0;
    public LorvevelFOTAStatusListener statusListener;
    public final FotaManager fotaManager;

    /**
     * Both callbacks receive this controller before any field is set, so they must not use its
     * fields until construction ends.
     */
    public LorvevelFotaController(SdkManager state, LorvevelConnector device) {
        FotaFailureHandler2 failureHandler = new FotaFailureHandler2(this);
        FotaStateListener stateListener = new FotaStateListener(this);
        this.state = state;
        this.device = device.device;
        ConnectionManager transport = device.connectionManager;
        this.listeners = new ConcurrentLinkedQueue();

        // Connection settings are looked up here but not used further.
        ConnectionProtocol preferredProtocol = this.device.getPreferredProtocol();
        if (preferredProtocol == ConnectionProtocol.PROTOCOL_BLE
                || preferredProtocol == ConnectionProtocol.PROTOCOL_LEA) {
            this.device.getTargetAddr();
            TransportType transportType = TransportType.SPP;
            ConnectionMode connectionMode = ConnectionMode.AUTO;
            UUID serviceUuid = CccdUuid.DEFAULT;
            UUID txUuid = CccdUuid.DEFAULT;
            UUID rxUuid = CccdUuid.DEFAULT;
            this.device.getRelatedDeviceMAC();
        } else {
            this.device.getTargetAddr();
            TransportType transportType = TransportType.SPP;
            UUID serviceUuid = CccdUuid.DEFAULT;
        }

        // The same target address is used to look up the host connection and is stored on the
        // manager.
        String deviceAddress = this.device.getTargetAddr();
        Handler mainHandler = state.handler;
        String tag = "Airoha1562FotaMgr";
        FotaManager fotaManager = new FotaManager();
        fotaManager.logger = LorvevelLogger.getInstance();
        fotaManager.agentFotaState = 0xFFFF;
        fotaManager.partnerFotaState = 0xFFFF;
        fotaManager.isDualFota = false;
        l_2 progressInfo = new l_2();
        FotaType fotaType = FotaType.Fota;
        progressInfo.a = 4;
        progressInfo.b = 20;
        progressInfo.c = 200;
        fotaManager.progressState = progressInfo;
        PooledCharBuffer pooledCharBuffer = new PooledCharBuffer(5, '\0');
        pooledCharBuffer.length = 20;
        fotaManager.stateInfo = pooledCharBuffer;
        fotaManager.isFlashAllowed = false;
        fotaManager.stageInfo = new FotaStateInfo();
        fotaManager.singleFotaInfo = new FileSystemInfo();
        fotaManager.lastStatus = -1;
        fotaManager.isResumeFota = true;
        fotaManager.isAgentOnly = false;
        fotaManager.activeRole = DeviceRole2.AGENT;
        fotaManager.isPaused = false;
        // The dispatcher and data listener are bound to this manager and registered with the host
        // below under the same tag that destroy later removes.
        HostEventDispatcher fotaCallbacks = new HostEventDispatcher(fotaManager, 8);
        fotaManager.fotaCallbacks = fotaCallbacks;
        HostDataListener hostDataListener = new HostDataListener(fotaManager, 8);
        fotaManager.hostDataListener = hostDataListener;
        fotaManager.mainHandler = mainHandler;
        ListenerManager dispatcher = new ListenerManager(8);
        dispatcher.logger = LorvevelLogger.getInstance();
        dispatcher.listeners = new ConcurrentHashMap();
        fotaManager.dispatcher = dispatcher;
        fotaManager.deviceAddress = deviceAddress;
        fotaManager.connectionHelper = transport;
        // getHost may give null, in which case no state or data listener is attached and the
        // manager runs without host callbacks.
        fotaManager.transport = transport.getHost(deviceAddress);
        AbstractHost conn = fotaManager.transport;
        if (conn != null) {
            // A failed registration is only logged; construction continues either way.
            if (!conn.addStateListener(tag, fotaCallbacks)) {
                fotaManager.logger.e(tag, "failed to addHostStateListener");
            }
            if (!fotaManager.transport.addDataListener(tag, hostDataListener)) {
                fotaManager.logger.e(tag, "failed to addHostDataListener");
            }
        }
        fotaManager.dualAction = DualAction.UNKNOWN;
        fotaManager.singleAction = SingleAction.UNKNOWN;
        FotaExListener fotaExListener = new FotaExListener(fotaManager);
        ListenerManager listenerMgr = new ListenerManager(9);
        listenerMgr.logger = LorvevelLogger.getInstance();
        listenerMgr.listeners = new ConcurrentHashMap();
        fotaManager.fotaListener = listenerMgr;
        String fotaExTag = "AirohaFotaMgrEx1562";
        // The extension listener is registered before this.fotaManager is assigned, and the two
        // controller callbacks are added after it.
        fotaManager.registerCallback(fotaExTag, fotaExListener);
        this.fotaManager = fotaManager;
        // Adding to the listener map happens under the manager's monitor so it does not interleave
        // with other changes made under the same lock.
        synchronized (listenerMgr) {
            String fotaFailureHandlerTag = "AB1562FotaControl";
            if (!listenerMgr.listeners.contains(fotaFailureHandlerTag)) {
                listenerMgr.logger.d(
                        "LorvevelFotaExListenerMgr",
                        "addListener: tag = ".concat("AB1562FotaControl"));
                listenerMgr.listeners.put("AB1562FotaControl", failureHandler);
            }
        }

        String fotaStateListenerTag = "AB1562FotaControl";
        // The state listener is registered through registerCallback with the same tag string used
        // for the failure handler in the separate listener map.
        fotaManager.registerCallback(fotaStateListenerTag, stateListener);
    }

    /**
     * Monitor that requestDFUInfo and requestROFSVersion wait on; stopDataTransfer notifies it so
     * a pending query stops waiting early.
     */
    public final Object flowLock = new Object();
    public boolean isSingleDevice = false;
    public boolean isFileSystemUpgrade = false;
    /** The agent is the right earbud, as the agent channel report says. */
    public boolean isRightSide = false;
    /** A file-system upgrade has reached its last stage. */
    public boolean isLastStage = false;
    public boolean isReadyForFlow = true;
    public String dfuInfoString;
    /**
     * Result of requestDFUInfo; cleared before each query so a reply that never arrives yields
     * null instead of an earlier answer.
     */
    public FotaInfo fotaInfo;
    /**
     * Result of requestROFSVersion, cleared together with both side versions before each query.
     */
    public RofsInfo rofsInfo;
    public String leftRofsVersion;
    public String rightRofsVersion;
    public FotaSettings fotaSettings;
    public String flowTag;
    public FotaStateInfo flowSettings;
    public FileSystemInfo rofsSettings;
    /**
     * Chooses single or dual queries; set by both requestDFUInfo overloads' callers,
     * requestROFSVersion and startDataTransfer, and kept between calls.
     */
    public boolean isDualTarget = true;

    @Override
    public final FotaInfo requestDFUInfo() {
        logger.d("AB1562FotaControl", "function = requestDFUInfo-begin");
        try {
            // If the lock cannot be taken within 5 s nothing is cleared or queried, and the
            // previous fotaInfo is returned unchanged.
            if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                synchronized (flowLock) {
                    fotaInfo = null;
                    dfuInfoString = null;
                    flowTag = null;
                    if (!isDualTarget) {
                        fotaManager.querySingleFotaInfo2();
                    } else {
                        fotaManager.queryDualFotaInfo2();
                    }
                    logger.d("AB1562FotaControl", "state = FlowLock with timeout 5s");
                    // wait releases only flowLock's monitor; lock stays held, so other locked
                    // calls queue behind this one. A single wait ends on notify or after 5000 ms.
                    flowLock.wait(5000);
                }
            }
        } catch (Exception e) {
            // InterruptedException from tryLock or wait also lands here and marks the shared
            // status as EXCEPTION.
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Unlock only when a tryLock succeeded; unlocking a lock this thread does not hold
            // would throw IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = requestDFUInfo-end");
        return fotaInfo;
    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener) {
        String filePathEx = null;

        // fotaSettings is read before the try block, so it must not be null.
        logger.d("AB1562FotaControl", LogUtil.logAndBuild(logger, "AB1562FotaControl",
                "function = startDataTransfer-begin",
                "variable = isBackgroundFOTA: ").append(fotaSettings.isBackgroundFOTA()).toString());
        logger.d("AB1562FotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        LogHelper.appendAndLog(new StringBuilder("variable = mIsFileSystemNeedToUpgrade: "),
                isFileSystemUpgrade, logger, "AB1562FotaControl");

        try {
            if (lock.tryLock() || lock.tryLock(10000, TimeUnit.MILLISECONDS)) {
                // Status is reset first so the catch block can tell whether a more specific
                // failure was already recorded.
                state.fotaStatus = FotaStatus.STATUS_UNKNOWN;
                this.fotaSettings = fotaSettings;
                this.statusListener = listener;

                if (isFileSystemUpgrade) {
                    // The image path comes from the left binary path, e.g. "/sd/FotaPackage/l.bin"
                    // becomes "/sd/FileSystemImage/l.bin"; when no file-system upgrade is set,
                    // filePathEx stays null.
                    filePathEx = fotaSettings.getLeftBinFilePath().replace(
                            "FotaPackage", "FileSystemImage");
                    File fileSys = new File(filePathEx);
                    if (!fileSys.exists()) {
                        // This status is kept by the catch block because it is no longer
                        // STATUS_UNKNOWN.
                        state.fotaStatus = FotaStatus.FOTA_BIN_FILE_NOT_FOUND;
                        throw new Exception(
                                "Cannot find the File System img file: " + filePathEx);
                    }
                }

                isSingleDevice = false;
                // Ordinal 0 sets binary paths for one or both sides; ordinal 1 passes only the
                // file-system image; other ordinals set no paths.
                switch (this.fotaSettings.getFotaType().ordinal()) {
                    case 0:
                        if (fotaSettings.getFotaTarget() == FotaTargetEnum.Single) {
                            fotaManager.setFilePath(
                                    this.fotaSettings.getLeftBinFilePath(),
                                    filePathEx);
                        } else {
                            // Dual paths are passed right first, then left, then the image path.
                            fotaManager.setDualFilePaths(
                                    this.fotaSettings.getRightBinFilePath(),
                                    this.fotaSettings.getLeftBinFilePath(),
                                    filePathEx);
                        }
                        break;
                    case 1:
                        isSingleDevice = true;
                        fotaManager.setDualFilePaths(null, null, filePathEx);
                        break;
                }

                // BLE and LE Audio devices get a BleAddress carrying the related device MAC; any
                // other protocol gets an SppAddress.
                LinkAddress r;
                if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                        || this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
                    r = new BleAddress(this.device.getTargetAddr());
                    r.relatedAddress = this.device.getRelatedDeviceMAC();
                } else {
                    r = new SppAddress(this.device.getTargetAddr());
                }

                // isDualTarget is updated from the settings just before start3, so later queries
                // use the target of the last transfer.
                isDualTarget = fotaSettings.getFotaTarget() == FotaTargetEnum.Dual;
                fotaManager.start3(r, this.fotaSettings.getBatteryLevelThrd(),
                        this.fotaSettings.isBackgroundFOTA(), isDualTarget);

                // fotaBusy and STATUS_STARTED are set only after start3 returns without throwing.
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

        logger.d("AB1562FotaControl", "function = startDataTransfer-end");
        // Status is reported after the lock is released, even when the lock was not obtained, in
        // which case listeners get whatever status was already stored.
        notifyFotaStatus(this, state.fotaStatus);

        // A zero progress is posted to the handler's thread, so it reaches listeners after this
        // method returns.
        state.handler.post(new Runnable() {
            public void run() {
                notifyFotaProgress(LorvevelFotaController.this, 0);
            }
        });

        // Returns the shared busy flag, which this method only ever sets to true, not a result
        // computed in this call.
        return state.fotaBusy;
    }

    @Override
    public final boolean stopDataTransfer() {
        logger.d("AB1562FotaControl", "function = stopDataTransfer-begin");
        boolean bLockStatus = false;
        // Notifying before taking lock lets a query blocked in flowLock.wait return and release
        // lock, so the cancel below can get it within its 10 s wait.
        synchronized (flowLock) {
            logger.d("AB1562FotaControl", "state = notify FlowLock");
            flowLock.notify();
        }
        try {
            if (lock.tryLock() || lock.tryLock(10000, TimeUnit.MILLISECONDS)) {
                // True is returned once cancel is called without throwing; it does not report
                // whether a transfer was running.
                fotaManager.cancel();
                bLockStatus = true;
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = stopDataTransfer-end");
        return bLockStatus;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return device;
    }

    @Override
    public final void preTransferInit() {}

    @Override
    public final void postTransferCleanup() {}

    @Override
    public final FotaStatus getOTAStatus() {
        return state.fotaStatus;
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaTargetEnum fotaTarget) {
        logger.d("AB1562FotaControl", "function = requestROFSVersion-begin");
        // Single selects one-device queries; any other target, including dual, selects both
        // devices.
        switch (fotaTarget) {
            case Single:
                isDualTarget = false;
                break;
            default:
                isDualTarget = true;
        }

        try {
            // Like requestDFUInfo, a lock timeout skips the query and returns the previous
            // rofsInfo.
            if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                synchronized (flowLock) {
                    rofsInfo = null;
                    leftRofsVersion = null;
                    rightRofsVersion = null;
                    if (!isDualTarget) {
                        // One-device queries ask only the agent role; dual queries ask both roles.
                        fotaManager.queueGetRofsVersion(DeviceRole2.AGENT);
                    } else {
                        fotaManager.queueGetRofsVersion(DeviceRole2.BOTH);
                    }
                    logger.d("AB1562FotaControl", "state = FlowLock with timeout 5s");
                    flowLock.wait(5000);
                }
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = requestROFSVersion-end");

        return rofsInfo;
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        logger.d("AB1562FotaControl", "function = registerOTAStatusListener-begin");
        // contains and add run under the queue's monitor, so a listener is stored at most once
        // even with concurrent registrations.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        logger.d("AB1562FotaControl", "function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        logger.d("AB1562FotaControl", "function = unregisterOTAStatusListener-begin");
        // Removing a listener that was never registered does nothing.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
        logger.d("AB1562FotaControl", "function = unregisterOTAStatusListener-end");
    }

    @Override
    public final int getCurrentProgress() { return currentProgress; }

    @Override
    public final boolean applyNewFirmware(int currentKey) {
        logger.d("AB1562FotaControl", "function = applyNewFirmware-begin");
        boolean applied = false;
        try {
            // If the lock is not taken within 10 s, fotaBusy is left as is and false is returned.
            if (lock.tryLock() || lock.tryLock(10000, TimeUnit.MILLISECONDS)) {
                // fotaBusy is marked before the commit starts. The method returns true only when
                // the commit was started without throwing.
                state.fotaBusy = true;
                fotaManager.startCommitProcess(currentKey);
                applied = true;
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = applyNewFirmware-end");
        return applied;
    }

    @Override
    public final void destroy() {
        logger.d("AB1562FotaControl", "function = destroy-begin");
        // Removes the host listeners registered under the manager tag in the constructor, then
        // empties the dispatcher's listener map.
        FotaManager fotaManager = this.fotaManager;
        fotaManager.logger.d("Airoha1562FotaMgr", "destroy()");
        AbstractHost host = fotaManager.transport;
        if (host != null) {
            host.removeStateListener("Airoha1562FotaMgr");
            fotaManager.transport.removeDataListener("Airoha1562FotaMgr");
        }
        // Clearing happens under the map owner's monitor, matching how listeners are added to this
        // kind of manager.
        ListenerManager listenerMgr = fotaManager.dispatcher;
        synchronized (listenerMgr) {
            listenerMgr.listeners.clear();
        }
        logger.d("AB1562FotaControl", "function = destroy-end");
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaTargetEnum fotaTarget) {
        // Sets the target, then runs the no-argument query, which reads isDualTarget to choose
        // single or dual.
        switch (fotaTarget) {
            case Single:
                isDualTarget = false;
                break;
            default:
                isDualTarget = true;
        }
        return requestDFUInfo();
    }

    /**
     * Static so callbacks holding only a controller reference can report progress; each call logs
     * the value first.
     */
    public static void notifyFotaProgress(LorvevelFotaController controller, int progress) {
        LogUtil.logInt("function = notifyFotaProgress: progress: ", progress, controller.logger, "AB1562FotaControl");
        // The transfer listener is called first; a listener that is also registered is called
        // twice.
        LorvevelFOTAStatusListener statusListener = controller.statusListener;
        if (statusListener != null) {
            statusListener.onFotaProgressChanged(progress);
        }
        // Listener callbacks run while holding the queue's monitor, so a callback that registers
        // or unregisters on another thread would block until the loop ends.
        synchronized (controller.listeners) {
            for (LorvevelFOTAStatusListener listener : (ConcurrentLinkedQueue<LorvevelFOTAStatusListener>) controller.listeners) {
                listener.onFotaProgressChanged(progress);
            }
        }
    }

    /**
     * Same order as progress: the transfer listener first, then each registered listener, all on
     * the calling thread.
     */
    public static void notifyFotaStatus(LorvevelFotaController controller, FotaStatus status) {
        LorvevelFOTAStatusListener statusListener = controller.statusListener;
        if (statusListener != null) {
            statusListener.onFotaStatusChanged(status);
        }
        synchronized (controller.listeners) {
            for (LorvevelFOTAStatusListener listener : (ConcurrentLinkedQueue<LorvevelFOTAStatusListener>) controller.listeners) {
                listener.onFotaStatusChanged(status);
            }
        }
    }

}
