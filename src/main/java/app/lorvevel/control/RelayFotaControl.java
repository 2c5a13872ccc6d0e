/*
 * Runs a firmware update for one connected device by configuring and driving a FotaRelayManager
 * and relaying the outcome to status listeners. init must run first to pick the device, connection
 * manager and SPP or BLE link address; prepare then builds the manager and attaches this control's
 * event handler and state callback. requestDFUInfo queues a single firmware-version stage and
 * blocks until notified or timed out. startDataTransfer checks the image headers and then
 * configures and starts the transfer, applyNewFirmware starts the commit, and stopDataTransfer
 * wakes any version wait before cancelling. Status is kept in the shared state object (fotaStatus,
 * fotaBusy, handler), and each status or progress report goes first to the listener given to
 * startDataTransfer and then to each registered listener.
 */
package app.lorvevel.control;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import action.SingleFwVersionAction;
import app.audio.LorvevelConnector;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import config.ProgressConfig;
import app.connection.ConnectionManager;
import race.CommandPacket;
import state.FotaState;
import state.FotaStep;
import fota.FotaRelayManager;
import link.BleAddress;
import link.LinkAddress;
import link.SppAddress;
import log.LogUtil;
import audio.anc.AncMode;
import app.host.AbstractHost;
import role.DeviceRole;
import role.DeviceRole2;
import fota.stage.FotaStage;
import transport.TransportType;
import util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives a firmware update through a FotaRelayManager. Public calls serialize on lock, listeners
 * get status and progress, and requestDFUInfo waits on syncLock for at most 5 s.
 */
public final class RelayFotaControl implements LorvevelFOTAControl {
    /**
     * Created in init, so register, unregister and notify calls made before init throw a
     * NullPointerException at their synchronized block; all of them also synchronize on this
     * queue.
     */
    public ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> listeners;
    public LorvevelConnector connector;
    public SdkManager state;
    /**
     * Guards requestDFUInfo, startDataTransfer, stopDataTransfer and applyNewFirmware; each takes
     * it at once if free, otherwise waits up to 5 s (version request) or 10 s (the others) and
     * skips its work if it still fails.
     */
    public ReentrantLock lock;
    public LorvevelLogger logger;
    /**
     * Monitor that requestDFUInfo waits on and stopDataTransfer notifies.
     */
    public Object syncLock;
    public String dfuName;
    public FotaInfo fotaInfo;
    public LorvevelDevice device;
    public String dfuText;
    public ConnectionManager managerConfig;
    /**
     * Listener from the latest startDataTransfer; it is notified before the registered listeners
     * and cleared by destroy.
     */
    public LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener;
    public FotaRelayManager fotaManager;
    /**
     * Set from the settings by startDataTransfer, cleared by the targeted requestDFUInfo, and
     * copied into the manager's isDualMode by startFota.
     */
    public boolean dualTarget;
    public LinkAddress transport;
    public FotaStateCallback stateCallback;
    /**
     * Copied into the manager's batteryLevel by startFota, which in background mode becomes the
     * level of both progress configs; the threshold argument of startFota goes to the manager's
     * batteryThreshold instead.
     */
    public int batteryThreshold;
    /**
     * Reset to 0 by startFota and returned by getCurrentProgress; notifyProgress forwards values
     * without storing them here.
     */
    public int progress;
    public boolean started;
    public boolean ready;
    /** Flash pages the device takes per write: 1 for the AB1565/AB1568 pairs, 2 for AB158x/AB157x. */
    public int pageCount;
    public FotaEventHandler eventHandler;

    @Override
    public void preTransferInit() {
    }

    @Override
    public void registerOTAStatusListener(
            LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {

        logger.d("AB1568RelayFotaControl",
                "function = registerOTAStatusListener-begin");
        synchronized (listeners) {
            // The contains check keeps a listener from being queued twice, so it gets each event
            // once from this queue.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
        logger.d("AB1568RelayFotaControl",
                "function = registerOTAStatusListener-end");
    }

    @Override
    public void postTransferCleanup() {
    }

    @Override
    public void destroy() {
        // destroy takes neither lock nor syncLock, so it can run while another call holds them.
        logger.d("AB1568RelayFotaControl", "function = destroy-begin");
        // The manager stops reporting to this control and its listeners are dropped; a control
        // built for another device replaces this one.
        if (fotaManager != null) {
            fotaManager.listeners.remove(eventHandler);
            fotaManager.appListeners.remove(stateCallback);
        }
        synchronized (listeners) {
            listeners.clear();
        }
        statusListener = null;
        state.fotaBusy = false;
        logger.d("AB1568RelayFotaControl", "function = destroy-end");
    }

    @Override
    public LorvevelDevice getDevice() {
        return device;
    }

    @Override
    public void unregisterOTAStatusListener(
            LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {
        logger.d("AB1568RelayFotaControl",
                "function = unregisterOTAStatusListener-begin");
        synchronized (listeners) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
        logger.d("AB1568RelayFotaControl",
                "function = unregisterOTAStatusListener-end");
    }

    @Override
    public FotaStatus getOTAStatus() {
        return state.fotaStatus;
    }

    @Override
    public FotaInfo requestDFUInfo() {
        logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-begin");
        try {
            // tryLock() takes a free lock without waiting; only if that fails does the timed
            // tryLock wait up to 5 s. If both fail, nothing is cleared or sent and the previous
            // fotaInfo is returned.
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                synchronized (syncLock) {
                    // Cleared before sending, so a timed-out wait returns null unless fotaInfo was
                    // assigned during the wait.
                    fotaInfo = null;
                    dfuName = null;
                    dfuText = null;
                    // Sent while holding syncLock. Any notify needs this monitor, so it cannot
                    // land before wait() releases it.
                    requestSingleFwVersion();
                    logger.d("AB1568RelayFotaControl", "state = FlowLock with timeout 5s");
                    // The wait keeps lock held, so other lock users are held up for up to 5 s
                    // unless stopDataTransfer notifies first; a timeout raises no error.
                    syncLock.wait(5000L);
                }
            }
        } catch (Exception e) {
            // An InterruptedException from the timed tryLock or from wait ends up here and marks
            // the status EXCEPTION.
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Checked because the lock may never have been taken; unlocking without owning it
            // throws IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }

        logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-end");
        return fotaInfo;
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        // The target is ignored; this overload only clears dualTarget before running the same
        // query.
        dualTarget = false;
        return requestDFUInfo();
    }

    @Override
    public RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target) {
        return null;
    }

    @Override
    public int getCurrentProgress() {
        return progress;
    }

    @Override
    public boolean startDataTransfer(
            FotaSettings fotaSettings,
            LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {
        boolean backgroundMode = false;
        boolean adaptiveMode = false;
        logger.d("AB1568RelayFotaControl",
                LogUtil.logAndAppend(logger, "AB1568RelayFotaControl",
                        "function = startDataTransfer-begin", "variable = FotaMode: ")
                        .append(fotaSettings.getFotaMode()).toString());
        logger.d("AB1568RelayFotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        try {
            if (lock.tryLock()
                    || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                statusListener = listener;
                dualTarget = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                // Background sets backgroundMode, Adaptive sets both flags, and any other mode
                // leaves both false, so startFota uses level 2, Active mode and no delays.
                switch (fotaSettings.getFotaMode()) {
                    case Background:
                        backgroundMode = true;
                        break;
                    case Adaptive:
                        backgroundMode = true;
                        adaptiveMode = true;
                        break;
                    default:
                        break;
                }

                // setFilePath returns false only when the header name check rejects the images;
                // startFota then does not run and the status becomes FOTA_START_FAIL.
                if (setFilePath(fotaSettings)) {
                    startFota(
                            fotaSettings.getBatteryLevelThrd(),
                            fotaSettings.getPartialReadFlashLengthKB(),
                            backgroundMode, adaptiveMode);
                    state.fotaBusy = true;
                    state.fotaStatus = FotaStatus.STATUS_STARTED;
                } else {
                    state.fotaBusy = false;
                    state.fotaStatus = FotaStatus.FOTA_START_FAIL;
                }
                // A NotifyStatusTask for this control is posted to the state handler after either
                // outcome.
                state.handler.post(new NotifyStatusTask(this));
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
            state.fotaBusy = false;
        } finally {
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }
        logger.d("AB1568RelayFotaControl", "function = startDataTransfer-end");
        // If the lock was not obtained within 10 s nothing changed, and the earlier fotaBusy value
        // is returned.
        return state.fotaBusy;
    }

    @Override
    public boolean stopDataTransfer() {
        logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-begin");
        boolean status = false;
        // Notified before taking lock: a waiting requestDFUInfo holds lock, so waking it first
        // lets it release lock instead of holding it for up to 5 s. notify wakes at most one
        // waiter and does nothing if none waits.
        synchronized (syncLock) {
            logger.d("AB1568RelayFotaControl", "state = notify FlowLock");
            syncLock.notify();
        }
        try {
            if (lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                // Needs prepare to have built fotaManager; true means the cancel was issued, not
                // that the device confirmed it.
                cancelProcess();
                status = true;
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }
        logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-end");
        return status;
    }

    @Override
    public boolean applyNewFirmware(int batteryThreshold) {
        logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-begin");
        boolean result = false;
        try {
            if (lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                // result is true whenever lock was taken, because startCommit catches and logs its
                // own failures, including not getting the manager's response lock.
                state.fotaBusy = true;
                startCommit(batteryThreshold);
                result = true;
            }
        } catch (Exception e) {
            logger.e(e);
            state.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }
        logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-end");
        return result;
    }

    public void cancelProcess() {
        FotaRelayManager manager = this.fotaManager;
        manager.logger.d("AirohaFotaMgr1568Relay", "function = cancel()");
        manager.stopRespTimers();
        // The cancel covers both devices when the manager is in dual mode, as set by startFota.
        manager.cancelFota(manager.isDualMode);
    }

    public boolean setFilePath(FotaSettings settings) {
        // Null settings clear both paths and count as accepted.
        if (settings == null) {
            logger.d("AB1568RelayFotaControl", "state = doMgrSetFilePath: fotaSettings is null");
            fotaManager.setFilePaths(null, null);
            return true;
        }
        String leftFile = settings.getLeftBinFilePath();
        String rightFile = settings.getRightBinFilePath();
        String chipName = state.chipName;
        ChipType chipType = state.chipType;
        String segmentKey;
        String fileKey;
        if (chipType == ChipType.AB158x_DUAL) {
            fileKey = "DUAL_CHIP_BT";
            segmentKey = "DUAL_CHIP_ULL";
        } else if (chipType == ChipType.AB157x_DUAL) {
            fileKey = "DUAL_CHIP_SLAVE";
            segmentKey = "DUAL_CHIP_MASTER";
        } else {
            fileKey = "AB1565_DUAL_CHIP";
            segmentKey = "AB1568_DUAL_CHIP";
        }
        fotaManager.setFilePaths(leftFile, rightFile);
        // Returns false when the left name contains neither chipName nor fileKey, or the right
        // name contains none of DUAL_CHIP, segmentKey and fileKey (&& binds tighter than ||). A
        // result of -1 is not 0, so an unreadable file or one with no name entry never causes
        // rejection. Example with segmentKey DUAL_CHIP_MASTER: a right name containing it also
        // contains DUAL_CHIP, giving 1, so the right clause is false.
        if (checkBinFile(leftFile, chipName) == 0 && checkBinFile(leftFile, fileKey) == 0
                || checkBinFile(rightFile, "DUAL_CHIP") == 0
                && checkBinFile(rightFile, segmentKey) == 0
                && checkBinFile(rightFile, fileKey) == 0) {
            return false;
        }
        fotaManager.setFilePaths(leftFile, rightFile);
        return true;
    }

    // Walks the header entries in the first 4 KB of the file. Returns 1 if the
    // name entry contains targetStr, 0 if it does not, -1 if no name entry was read.
    public int checkBinFile(String filePath, String targetStr) {
        int imageCount = -1;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
            // A single read fills up to 4 KB; bytes it does not return stay zero.
            byte[] readBuffer4kb = new byte[4 * 1024];
            fis.read(readBuffer4kb);
            // Entries start at offset 256; each has a 2-byte type, a 2-byte length and a value,
            // and only the first type byte is compared.
            int headerIndex = 2 * 64 * 2;
            while (headerIndex < 1024 * 4) {
                byte[] hTypeBuffer = Arrays.copyOfRange(readBuffer4kb, headerIndex, headerIndex + 2);
                headerIndex += hTypeBuffer.length;
                byte[] hLengthBuffer = Arrays.copyOfRange(readBuffer4kb, headerIndex, headerIndex + 2);
                headerIndex += hLengthBuffer.length;

                short hLength = ByteUtils.toShort(hLengthBuffer[1], hLengthBuffer[0]);

                if (FirmwareItem.PackageInfo.getValue() == hTypeBuffer[0] || FirmwareItem.VersionInfo.getValue() == hTypeBuffer[0]) {
                    // A negative length stops the walk; otherwise the value is skipped. Example: a
                    // type at 256 with length 40 puts the next entry at 300.
                    if (hLength < 0)
                        break;
                    headerIndex += hLength;
                } else if (FirmwareItem.MoverInfo.getValue() == hTypeBuffer[0]) {
                    byte[] hValueBuffer = Arrays.copyOfRange(readBuffer4kb, headerIndex, headerIndex + 4);
                    headerIndex += hValueBuffer.length;
                    // Skips a 4-byte count plus 12 bytes per item, e.g. count 3 skips 4 + 36
                    // bytes; the SHA entry below uses 32 bytes per item.
                    int fileCount = ByteUtils.toInt(hValueBuffer) * 12;
                    headerIndex += fileCount;
                } else if (FirmwareItem.MoverSHA.getValue() == hTypeBuffer[0]) {
                    byte[] hValueBuffer = Arrays.copyOfRange(readBuffer4kb, headerIndex, headerIndex + 4);
                    headerIndex += hValueBuffer.length;
                    int fileCount = ByteUtils.toInt(hValueBuffer) * 32;
                    headerIndex += fileCount;
                } else if (FirmwareItem.IC_name.getValue() == hTypeBuffer[0] || FirmwareItem.FW_name.getValue() == hTypeBuffer[0]) {
                    // Only type byte 32 is read as the name; for the other name type the walk goes
                    // on from just after its 4 header bytes.
                    if (hTypeBuffer[0] == 32) {
                        byte[] hValueBuffer = Arrays.copyOfRange(readBuffer4kb, headerIndex,
                                headerIndex + hLength);
                        StringBuilder foundStr = new StringBuilder();
                        // The name ends at the first zero byte; bytes below 0x20, negative bytes
                        // included, are dropped.
                        for (int i = 0; i < hValueBuffer.length; i++) {
                            if (hValueBuffer[i] == 0x00)
                                break;
                            else if (hValueBuffer[i] >= 0x20)
                                foundStr.append((char) hValueBuffer[i]);
                        }
                        imageCount = 0;
                        // The name is uppercased before the test, so a target with lowercase
                        // letters never matches.
                        if (foundStr.toString().toUpperCase().contains(targetStr)) {
                            imageCount = 1;
                        }
                        break;
                    }
                } else {
                    // An unknown type ends the walk with -1, as does an exception before the name
                    // is read, such as a missing file.
                    break;
                }
            }
            fis.close();
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    logger.e(ex);
                }
            }
        }
        return imageCount;
    }

    /**
     * Needs init first, since it reads transport, device and managerConfig. It replaces any
     * earlier manager.
     */
    public void prepare() {
        Object role = FotaRelayManager.currentChannel;
        ConnectionManager config = managerConfig;
        LinkAddress address = this.transport;
        Handler handler = state.handler;
        // A new manager is built on each call and replaces fotaManager; destroy unhooks only the
        // manager current at that time.
        FotaRelayManager manager = new FotaRelayManager();
        manager.logger = LorvevelLogger.getInstance();
        manager.listeners = Collections.synchronizedList(new ArrayList<>());
        manager.agentFotaState = 65535;
        manager.partnerFotaState = 65535;
        manager.historyState = 65535;
        manager.isDualMode = false;
        manager.singleFotaInfo = new ProgressConfig(1);
        manager.twsFotaInfo = new ProgressConfig(0);
        manager.isFlashAllowed = true;
        manager.lastErrorCode = -1;
        manager.stageTimeout = 9000;
        manager.ackCount = 1;
        manager.isDoingCommit = false;
        manager.isRunning = false;
        manager.actingDualAction = FotaState.UNKNOWN;
        manager.fotaStatus = FotaStep.UNKNOWN;
        manager.packetIndex = 0;
        // startFota later overwrites the battery threshold, battery level and ack count set here.
        manager.batteryThreshold = 50;
        manager.responseLock = new ReentrantLock();
        manager.pingLock = new ReentrantLock();
        manager.longPacketLock = new ReentrantLock();
        manager.batteryLevel = 1;
        manager.agentState = "";
        // startFota attaches these to the opened channel: dataListener as state listener and
        // callback, connectionListener as data listener.
        manager.connectionListener = new HostDataListener(manager, 2);
        manager.dataListener = new HostEventDispatcher(manager, 2);
        manager.mainHandler = handler;
        manager.context = config.context;
        manager.connectionFactory = config;
        manager.appListeners = new LinkedList<>();
        manager.connectionFactory = config;
        manager.fotaFileInfo = address;
        // The manager is connected to the transport address and then to the device's target
        // address, with fotaManager assigned between the two calls.
        manager.connect(address.address);
        this.fotaManager = manager;
        manager.connect(device.getTargetAddr());
        List<FotaEventHandler> handlers = fotaManager.listeners;
        // The contains check keeps eventHandler registered once; stateCallback goes into the new,
        // empty appListeners list.
        if (!handlers.contains(eventHandler)) {
            handlers.add(eventHandler);
        }
        fotaManager.appListeners.add(stateCallback);
    }

    public void startFota(
            int batteryThrd,
            int maxFlashSize,
            boolean backgroundMode,
            boolean adaptiveMode) {
        this.progress = 0;
        this.fotaManager.connect(device.getTargetAddr());
        FotaRelayManager manager = this.fotaManager;
        // batteryLevel comes from the batteryThreshold field, not from batteryThrd, which becomes
        // the manager's batteryThreshold below.
        manager.batteryLevel = batteryThreshold;
        boolean dual = this.dualTarget;
        manager.logger.d("AirohaFotaMgr1568Relay", "function = start()");
        manager.batteryThreshold = batteryThrd;
        manager.packetIndex = 0;
        manager.actingDualAction = FotaState.UNKNOWN;
        manager.fotaStatus = FotaStep.UNKNOWN;
        // KB to bytes in a static field shared by all managers, e.g. 512 KB gives 524288.
        FotaRelayManager.maxImageSize = maxFlashSize * 1024;
        manager.isDualMode = dual;
        manager.isDoingCommit = false;
        CommandPacket.stopRequested = false;
        // Background and adaptive pacing: both progress configs take batteryLevel as level, 200 ms
        // delays and three acks.
        if (backgroundMode) {
            ProgressConfig agent = manager.singleFotaInfo;
            int level = agent.level = manager.batteryLevel;
            ProgressConfig partner = manager.twsFotaInfo;
            partner.level = level;
            if (adaptiveMode) {
                partner.mode = agent.mode = AncMode.Adaptive;
            } else {
                partner.mode = agent.mode = AncMode.Background;
            }
            partner.delayMs = 200;
            agent.delayMs = 200;
            manager.ackCount = 3;
            // FotaStage.delayMs is static, so this pacing applies to every stage, not only this
            // manager's.
            FotaStage.delayMs = 200;
        } else {
            ProgressConfig agent = manager.singleFotaInfo;
            agent.level = 2;
            ProgressConfig partner = manager.twsFotaInfo;
            partner.level = 2;
            AncMode active = agent.mode = AncMode.Active;
            agent.delayMs = 0;
            partner.mode = active;
            partner.delayMs = 0;
            manager.ackCount = 0;
            FotaStage.delayMs = 0;
        }
        manager.renewStageQueue();
        manager.isRunning = true;
        // Checked against the deviceAddress the manager already holds; if connected, querying
        // starts on that link and no channel is opened, and deviceAddress is replaced only on the
        // open path below.
        if (manager.connectionFactory.isConnected(manager.deviceAddress)) {
            manager.queryAfterConnected();
            return;
        }
        HashMap<String, HostEventDispatcher> callbacks = new HashMap<>();
        callbacks.put("AirohaFotaMgr1568Relay", manager.dataListener);
        LinkAddress address = manager.fotaFileInfo;
        manager.deviceAddress = address.address;
        // The cast follows linkType, so a GATT_LE address must be a BleAddress and any other an
        // SppAddress, or a ClassCastException is thrown.
        if (address.linkType == TransportType.GATT_LE) {
            manager.connection = manager.connectionFactory.openChannel((BleAddress) address, callbacks);
        } else {
            manager.connection = manager.connectionFactory.openChannel((SppAddress) address, callbacks);
        }
        AbstractHost channel = manager.connection;
        // With a null channel no listeners are attached, yet isRunning stays true.
        if (channel != null) {
            channel.addStateListener("AirohaFotaMgr1568Relay", manager.dataListener);
            manager.connection.addDataListener("AirohaFotaMgr1568Relay", manager.connectionListener);
        }
    }

    public void requestSingleFwVersion() {
        FotaRelayManager manager = this.fotaManager;
        manager.logger.d("AirohaFotaMgr1568Relay", "function = getSingleFwVersion()");
        manager.renewStageQueue();
        CommandPacket.stopRequested = false;
        // Queues one firmware-version stage for the agent role; needs prepare so fotaManager
        // exists.
        manager.stageQueue.offer(new SingleFwVersionAction(manager, DeviceRole.AGENT.getId(), 0));
        manager.startPollStageQueue();
    }

    public static void notifyStatus(RelayFotaControl control, FotaStatus status) {
        LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener = control.statusListener;
        // The startDataTransfer listener goes first; a listener that is also registered is called
        // twice.
        if (statusListener != null)
            statusListener.onFotaStatusChanged(status);

        // Callbacks run while holding the queue's monitor, so registering or unregistering from
        // another thread waits until they return.
        synchronized (control.listeners) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener listener : control.listeners) {
                listener.onFotaStatusChanged(status);
            }
        }
    }

    public void notifyProgress(int progress) {
        // Same order as notifyStatus, so a listener held in both places gets each progress value
        // twice.
        if (statusListener != null)
            statusListener.onFotaProgressChanged(progress);

        synchronized (listeners) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener listener : listeners) {
                listener.onFotaProgressChanged(progress);
            }
        }
    }

    /**
     * Must run before prepare. BLE and LEA get a BleAddress carrying the partner MAC, and
     * every other protocol gets SPP.
     */
    public void init() {
        LorvevelConnector connector = this.connector;
        this.device = connector.device;
        this.managerConfig = connector.connectionManager;
        this.listeners = new ConcurrentLinkedQueue<>();

        if (this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE &&
                this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            this.transport = new SppAddress(this.device.getTargetAddr());
            return;
        }
        LinkAddress bleAddress = new BleAddress(this.device.getTargetAddr());
        bleAddress.relatedAddress = this.device.getRelatedDeviceMAC();
        this.transport = bleAddress;
    }

    public void startCommit(int batteryThrd) {
        FotaRelayManager manager = this.fotaManager;
        ReentrantLock commitLock = manager.responseLock;
        LorvevelLogger managerLogger = manager.logger;
        LogUtil.logValue("function = startCommitProcess: batteryThrd: ", batteryThrd, managerLogger, "AirohaFotaMgr1568Relay");
        try {
            // Uses the manager's responseLock, not this control's lock, for up to 5 s; if it is
            // not obtained the commit is skipped without any error.
            if (commitLock.tryLock() || commitLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                manager.stopRespTimers();
                manager.stopPingTimerTask();
                // Response and ping timers are stopped before reinit, so none of them fires during
                // the commit.
                manager.reinit();
                manager.connection.setActiveModule("LorvevelFOTA");
                manager.packetIndex = 0;
                manager.isDoingCommit = true;
                // Dual mode comes from startFota's isDualMode; only the single path sets
                // fotaStatus to Commit here.
                if (manager.isDualMode) {
                    manager.startTwsCommit(batteryThrd);
                } else {
                    manager.fotaStatus = FotaStep.Commit;
                    manager.startSingleCommit(batteryThrd);
                }
                // Static field shared by all managers; prepare reads it.
                FotaRelayManager.currentChannel = DeviceRole2.AGENT;
            }
        } catch (Exception e) {
            // Errors are only logged; the shared fotaStatus is left as it was.
            managerLogger.e(e);
        } finally {
            if (commitLock.isHeldByCurrentThread())
                commitLock.unlock();
        }
    }
}
