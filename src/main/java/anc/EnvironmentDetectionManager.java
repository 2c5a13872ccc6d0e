package anc;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import ancstage.AncCommandStage;
import ancstage.AncStage;
import app.host.AbstractHost;
import app.host.HostDataListener;
import app.host.TxPacket;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.TimeoutTask;
import packet.Packet;
import util.ByteUtils;

/**
 * The ANC manager of a headset ("LorvevelAncMgr"): runs the ANC stages one at a time on the host
 * (environment and wind detection, adaptive EQ, full adaptive ANC, ear canal compensation, the
 * ANC user trigger), matches each answer to the stage in flight under a response timer, and hands
 * the reports to the registered EarCanalListeners. Reads go out as id 0x0901 and writes as 0x0900,
 * each with an op code; wind detection is written with 0x0E16.
 */
public class EnvironmentDetectionManager implements HostDataListener {
    private static final String TAG = "LorvevelAncMgr";
    private static final int KIND = 10;
    private static final int ID_GET = 0x0901;
    private static final int ID_SET = 0x0900;
    private static final int ID_WIND_SET = 0x0E16;
    private static final int OP_ENVIRONMENT_DETECTION = 27;
    private static final int OP_ENVIRONMENT_INFO = 28;
    private static final int OP_EAR_CANAL = 29;
    private static final int OP_FILTER = 30;
    private static final int OP_USER_TRIGGER = 31;
    private static final int OP_USER_TRIGGER_COEF = 32;
    private static final int OP_WIND_DETECTION = 2;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final AbstractHost host;
    public final Handler handler;
    public final ListenerManager listenerMgr;
    public final ConcurrentLinkedQueue<AncStage> stageQueue = new ConcurrentLinkedQueue<>();
    /** The stage queue under the name the AB1562 control reads. */
    public final ConcurrentLinkedQueue<AncStage> queue = stageQueue;
    public final ReentrantLock stageLock = new ReentrantLock();
    public int rspTimeoutMs = 2000;
    public Timer rspTimer;
    public AncStage currentStage;
    public boolean busy;
    public boolean enabled;
    public boolean triggerBusy;
    /** Id of the partner earbud that relayed stages go to. */
    public byte partnerId = 1;
    private final HostEventDispatcher stateListener;

    public EnvironmentDetectionManager(AbstractHost host, Handler handler) {
        this.host = host;
        this.handler = handler;
        listenerMgr = new ListenerManager(KIND);
        listenerMgr.logger = logger;
        listenerMgr.listeners = new ConcurrentHashMap<>();
        stateListener = new HostEventDispatcher(this, KIND);
        host.addStateListener(TAG, stateListener);
        host.addDataListener(TAG, this);
    }

    public final void registerListener(String tag, EarCanalListener listener) {
        listenerMgr.listeners.putIfAbsent(tag, listener);
    }

    public final Collection<EarCanalListener> listeners() {
        return (Collection<EarCanalListener>) listenerMgr.listeners.values();
    }

    /**
     * Starts the head of the queue unless a stage is in flight.
     */
    public final void startNextStage() {
        stageLock.lock();
        try {
            if (currentStage != null) {
                logger.d(TAG, "mCurrentStage is " + currentStage.name);
                return;
            }
            AncStage stage = stageQueue.poll();
            if (stage == null) {
                return;
            }
            currentStage = stage;
            stage.relayDstId = partnerId;
            logger.d(TAG, "start " + stage.name);
            startRspTimer();
            stage.start();
        } finally {
            stageLock.unlock();
        }
    }

    public final void startRspTimer() {
        stopRspTimer();
        rspTimer = new Timer();
        rspTimer.schedule(new TimeoutTask(this, KIND), rspTimeoutMs);
    }

    public final void stopRspTimer() {
        Timer timer = rspTimer;
        if (timer != null) {
            timer.cancel();
            rspTimer = null;
        }
    }

    /**
     * Drops the queued stages and the one in flight.
     */
    public final void stopDetection() {
        stageLock.lock();
        try {
            stageQueue.clear();
            currentStage = null;
            stopRspTimer();
            triggerBusy = false;
        } finally {
            stageLock.unlock();
        }
    }

    public final void release() {
        stopDetection();
        host.removeStateListener(TAG);
        host.removeDataListener(TAG);
        listenerMgr.listeners.clear();
    }

    @Override
    public boolean onHostPacketReceived(byte[] rxData) {
        if (rxData == null || rxData.length < 6) {
            return false;
        }
        int type = rxData[1];
        int id = Packet.readId(rxData);
        AncStage stage;
        stageLock.lock();
        try {
            stage = currentStage;
            if (stage == null || !stage.matches(type, id)) {
                return false;
            }
            byte[] frame = rxData;
            int innerId = id;
            if (type == Packet.TYPE_RELAY && id == Packet.RELAY_ID && rxData.length >= 14) {
                frame = Arrays.copyOfRange(rxData, 8, rxData.length);
                innerId = Packet.readId(frame);
            }
            host.cancelTx(stage.getLockerKey());
            stage.handleResponse(innerId, frame, frame.length > 6 ? frame[6] : 0, 0);
            if (!stage.isCompleted()) {
                if (!stage.queue.isEmpty()) {
                    startRspTimer();
                    host.scheduleTx(stage);
                }
                return true;
            }
            stopRspTimer();
            stage.finished = true;
            currentStage = null;
        } catch (Exception e) {
            logger.e(e);
            return true;
        } finally {
            stageLock.unlock();
        }
        startNextStage();
        return true;
    }

    @Override
    public void onHostScheduleTimeout(TxPacket txPacket) {
        logger.d(TAG, "onHostScheduleTimeout: " + txPacket.getLockerKey());
    }

    private void queue(int commandId, int opCode, byte[] payload, int report) {
        stageQueue.offer(new AncCommandStage(this, commandId, opCode, payload, report));
        startNextStage();
    }

    /* The AB1562 control's names for registerListener, startNextStage, getStatus and
     * setEnvironmentDetection. */
    public final void addListener(String tag, EarCanalListener listener) {
        registerListener(tag, listener);
    }

    public final void runQueue() {
        startNextStage();
    }

    public final void getDetectionStatus() {
        getStatus();
    }

    public final void setDetectionEnabled(boolean on) {
        setEnvironmentDetection(on);
    }

    /* The AB1568 control's names for getStatus, requestDetectionInfo, requestEarCanalCompensation,
     * applyFilter and triggerBusy; updateDeviceData hands pushed data to the listeners. */
    public final void queryStatus() {
        getStatus();
    }

    public final void queryInfo() {
        requestDetectionInfo();
    }

    public final void setEarCanalStatus(boolean read) {
        requestEarCanalCompensation(read);
    }

    public final void setFilter(byte filter) {
        applyFilter(filter);
    }

    public final boolean isUserTriggerRunning() {
        return triggerBusy;
    }

    public final void updateDeviceData(int moduleId, Object data) {
        for (EarCanalListener listener : listeners()) {
            listener.onObjectResult(moduleId, data);
        }
    }

    /** Reads whether environment detection is on. */
    public final void getStatus() {
        queue(ID_GET, OP_ENVIRONMENT_DETECTION, new byte[0], AncCommandStage.REPORT_ENVIRONMENT_STATUS);
    }

    public final void setEnvironmentDetection(boolean on) {
        queue(ID_SET, OP_ENVIRONMENT_DETECTION, new byte[]{(byte) (on ? 1 : 0)}, AncCommandStage.REPORT_ENVIRONMENT_STATUS);
    }

    /** Reads the detected environment: level, threshold and each side's value. */
    public final void requestDetectionInfo() {
        queue(ID_GET, OP_ENVIRONMENT_INFO, new byte[0], AncCommandStage.REPORT_ENVIRONMENT_INFO);
    }

    /** Clears the last detection result so the next read measures anew. */
    public final void resetDetection() {
        queue(ID_SET, OP_ENVIRONMENT_INFO, new byte[]{0}, AncCommandStage.REPORT_NONE);
    }

    /**
     * Reads (true) or writes back (false) ear canal compensation; both answer [on/off][filter]
     * [default filter].
     */
    public final void requestEarCanalCompensation(boolean read) {
        queue(read ? ID_GET : ID_SET, OP_EAR_CANAL, new byte[0], AncCommandStage.REPORT_EAR_CANAL);
    }

    /** Applies an ANC filter. */
    public final void applyFilter(int filter) {
        queue(ID_SET, OP_FILTER, new byte[]{(byte) filter}, AncCommandStage.REPORT_NONE);
    }

    public final void setWindDetection(boolean on) {
        queue(ID_WIND_SET, OP_WIND_DETECTION, new byte[]{(byte) (on ? 1 : 0)}, AncCommandStage.REPORT_WIND_STATUS);
    }

    /**
     * Starts the ANC user trigger: [both sides][agent is right]. The answer reports the filter and
     * each side's threshold.
     */
    public final void startUserTrigger(boolean partnerExisting, boolean agentIsRight) {
        triggerBusy = true;
        queue(ID_SET, OP_USER_TRIGGER, new byte[]{(byte) (partnerExisting ? 1 : 0), (byte) (agentIsRight ? 1 : 0)},
                AncCommandStage.REPORT_USER_TRIGGER);
    }

    /**
     * Writes the user trigger result: [both sides][left threshold LE 2][right threshold LE 2]
     * [left coefficient length][left coefficients][right coefficients].
     */
    public final void updateCoef(boolean partnerExisting, AncUserTriggerData data) {
        byte[] left = data.leftData == null ? new byte[0] : data.leftData;
        byte[] right = data.rightData == null ? new byte[0] : data.rightData;
        byte[] leftOffset = ByteUtils.shortToBytes((short) (data.leftOffset == null ? 0 : data.leftOffset));
        byte[] rightOffset = ByteUtils.shortToBytes((short) (data.rightOffset == null ? 0 : data.rightOffset));
        byte[] payload = new byte[6 + left.length + right.length];
        payload[0] = (byte) (partnerExisting ? 1 : 0);
        payload[1] = leftOffset[0];
        payload[2] = leftOffset[1];
        payload[3] = rightOffset[0];
        payload[4] = rightOffset[1];
        payload[5] = (byte) left.length;
        System.arraycopy(left, 0, payload, 6, left.length);
        System.arraycopy(right, 0, payload, 6 + left.length, right.length);
        queue(ID_SET, OP_USER_TRIGGER_COEF, payload, AncCommandStage.REPORT_USER_TRIGGER);
    }

    /** Puts the factory ANC coefficients back. */
    public final void restoreCoef(boolean partnerExisting) {
        queue(ID_SET, OP_USER_TRIGGER_COEF, new byte[]{(byte) (partnerExisting ? 1 : 0), (byte) 0xFF},
                AncCommandStage.REPORT_USER_TRIGGER);
    }
}
