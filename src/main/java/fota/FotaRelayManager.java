/*
 * Drives a FOTA update for a single device or an agent/partner pair by running a queue of stage
 * objects over a host connection. A stage is polled from stageQueue into currentStage and started,
 * and stages call back through the DeviceSession getters, setters and hooks such as
 * startRespTimer2, continueStage and nextStage. Incoming packets for a device cancel or an RhoDone
 * report go through the static handlers, and queried device states decide through notifyDualAction
 * whether to start, switch roles or commit. Response, retry, long-packet, cancel and ping timers
 * share this object's fields, each group guarded by its own ReentrantLock. connect supplies the
 * connection that every send uses, and a queue must hold a stage before it is polled.
 */
package fota;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.gms.common.api.internal.c0_2;

import race.CommandPacket;
import config.ProgressConfig;
import app.lorvevel.control.FotaEventHandler;
import listener.FotaObserver;
import app.host.AbstractHost;
import link.LinkAddress;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.connection.ConnectionManager;
import role.DeviceRole2;
import fota.stage.StageRequest;
import fota.stage.CancelStage;
import fota.stage.FotaStage;
import fota.stage.PacketSource;
import fota.stage.SkipType;
import state.FotaState;
import state.FotaStep;
import app.text.TaskWorker;
import app.fota.tws.FotaCommand;
import twsstage.CommitStep;
import twsstage.EraseStep;
import relaystage.IntegrityStage;
import tws.TwsCommand;
import tws.PingCommand;
import util.ByteUtils;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the whole session in public mutable fields that the stage classes and timer tasks reach
 * through the instance passed to their constructors.
 */
public final class FotaRelayManager extends StageSession implements DeviceSession {

    /**
     * connect registers this object with the connection as its state listener.
     */
    public HostEventDispatcher dataListener;
    /**
     * connect registers this object with the connection as its data listener.
     */
    public HostDataListener connectionListener;
    /**
     * Static, so every instance shares the value set in the static initializer.
     */
    public static int maxImageSize;
    /**
     * Returned by getRetryLimit and written by setRetryLimit.
     */
    public int ackCount;
    public int batteryLevel;
    /**
     * Written by startSingleCommit and startTwsCommit before their stages start, and returned by
     * getBatteryThreshold.
     */
    public int batteryThreshold;
    /**
     * Grows by one on each commit start, after the first commit stage has been started.
     */
    public int commitCount;
    /**
     * Scheduled by startRespTimer2 with the current stage's timeoutMs, and cancelled together with
     * retryTimer by stopRespTimers.
     */
    public Timer responseTimer;
    /**
     * Set by actionAfterStageNotCompleted to fire the same timer task kind as responseTimer after
     * stageTimeout milliseconds.
     */
    public Timer retryTimer;
    /**
     * Little-endian 16-bit state from the single-device query: bytes {0x34, 0x12} give 0x1234.
     */
    public int historyState;
    public int maxRetries;
    public int mtuSize;
    public int packetIndex;
    public byte statusByte;
    public int lastErrorCode;
    public SkipType stageType;
    public String filePath;
    public String relayFilePath;
    public boolean isFlashAllowed;
    /**
     * When set, actionAfterStageNotCompleted polls only once no responses are outstanding, and
     * notifyTransmitInterval2 copies the device interval into FotaStage.delayMs.
     */
    public boolean longPacketMode;
    public boolean isCommitEnabled;
    public boolean agentIsRight;
    /**
     * The dual action in progress; onProgress goes out only while it is StartFota or TwsCommit,
     * and a second StartFota request is ignored.
     */
    public FotaState actingDualAction;
    /**
     * Little-endian 16-bit states from the dual query; after a TWS commit, notifyDualAction
     * requires both to equal 257.
     */
    public int agentFotaState;
    public int partnerFotaState;
    public boolean isQueryPending;
    /**
     * True from startSingleCommit or startTwsCommit until sendErrorCmd or the commit result branch
     * of notifyDualAction clears it; while true, cancelFota returns at once.
     */
    public boolean isDoingCommit;
    /**
     * Chooses the dual or single query sequence, the device type byte in sendErrorCmd and the
     * CancelStage mode; cancelFota overwrites it.
     */
    public boolean isDualMode;
    public InputStream partnerInput;
    public InputStream agentInput;
    /**
     * Volatile so a write from one thread is seen by the others; set when polling or pinging
     * starts and cleared on query results and on final retry failure.
     */
    public volatile boolean isRunning;
    public boolean isInterrupted;
    public FotaStep fotaStatus;
    public Handler mainHandler;
    /**
     * Stages waiting to run; renewStageQueue replaces it with a new ConcurrentLinkedQueue and
     * skipStages with a filtered copy.
     */
    public Queue stageQueue;
    /**
     * The running stage; the code casts it to FotaStage to start, stop, retry and poll it, so
     * every queued PacketSource must be a FotaStage or the cast throws.
     */
    public PacketSource currentStage;
    public ProgressConfig singleFotaInfo;
    public ProgressConfig twsFotaInfo;
    public String deviceAddress;
    public AbstractHost connection;
    public ConnectionManager connectionFactory;
    /**
     * FotaEventHandler listeners receive progress, failures, RhoDone and reboot events; null
     * entries are skipped.
     */
    public List listeners;
    /**
     * FotaObserver listeners receive status, error text, state text, battery and interval reports;
     * null entries are skipped.
     */
    public LinkedList appListeners;
    /**
     * Last agent data text, set by notifyAgentData.
     */
    public String agentState;
    /**
     * One-shot timer from cancelFota; kept so a repeated cancel can cancel the earlier one before
     * scheduling again.
     */
    public Timer cancelCmdTimer;
    public Timer pingTimer;
    /**
     * Runs every 9 seconds on pingTimer once startPingTimerTask has scheduled it.
     */
    public FotaTimerTask pingTask;
    /**
     * Held only while the ping runs; stopPingTimerTask releases it and clears the field.
     */
    public PowerManager.WakeLock wakeLock;
    public Context context;
    /**
     * Guards pingTimer, pingTask and wakeLock in the start and stop ping methods.
     */
    public ReentrantLock pingLock;
    /**
     * Guards responseTimer and retryTimer in startRespTimer2 and stopRespTimers.
     */
    public ReentrantLock responseLock;
    public boolean isTwsPaused;
    /**
     * Guards longPacketTimer in the start and cancel long-packet methods.
     */
    public ReentrantLock longPacketLock;
    public TaskThread longPacketTimer;
    public int pendingCount;
    /**
     * Delay in milliseconds before the retry timer fires when a stage's command queue is empty.
     */
    public int stageTimeout;
    public LorvevelLogger logger;
    /**
     * Static, so setDeviceRole and queryAfterConnected change the channel seen by every instance.
     */
    public static DeviceRole2 currentChannel = DeviceRole2.AGENT;
    public LinkAddress fotaFileInfo;

    static {
        maxImageSize = 524288;
    }

    /**
     * Chooses the next step when a response has arrived but the stage has not completed. raceId is
     * the id of that response; the three branches below are checked in order, so an empty command
     * queue wins over long-packet mode.
     */
    public static void actionAfterStageNotCompleted(FotaRelayManager manager, int raceId) {
        LorvevelLogger logger = manager.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = actionAfterStageNotCompleted(" + raceId + ")");
        // An empty command queue means every command of the stage has gone out; instead of
        // polling, the timeout task is scheduled after stageTimeout milliseconds to act as a
        // retry.
        if(((FotaStage)manager.currentStage).cmdQueue.isEmpty()) {
            logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage isCmdQueueEmpty");
            manager.retryTimer = new Timer();
            manager.retryTimer.schedule(new FotaTimerTask(manager, 2), manager.stageTimeout);
        }
        else if(manager.longPacketMode) {
            logger.d("AirohaFotaMgr1568Relay", "state = LongPacketMode");
            // Only with no response outstanding is the long-packet timer cancelled and the next
            // batch requested; with a count of 2 the method only logs and waits.
            if(((FotaStage)manager.currentStage).waitingRespCount == 0) {
                manager.cancelLongPacketTimer();
                logger.d("AirohaFotaMgr1568Relay", "state = send next LongPacket cmd");
                ((FotaStage)manager.currentStage).requestPoll();
            }
            else {
                logger.d("AirohaFotaMgr1568Relay", "state = WaitingRespCount= " + ((FotaStage)manager.currentStage).waitingRespCount);
            }
        }
        else if(raceId == ((FotaStage)manager.currentStage).raceType) {
            logger.d("AirohaFotaMgr1568Relay", "state = send next cmd");
            ((FotaStage)manager.currentStage).requestPoll();
        }
    }

    @Override
    public final int getRetryLimit() {
        return this.ackCount;
    }

    @Override
    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    /**
     * Returns the threshold most recently passed to a commit start.
     */
    @Override
    public final int getBatteryThreshold() {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = getBatteryThrd()");
        logger.d("AirohaFotaMgr1568Relay", "variable = mBatteryThrd: " + this.batteryThreshold);
        return this.batteryThreshold;
    }

    @Override
    public final AbstractHost getTransport() {
        return this.connection;
    }

    @Override
    public final InputStream getAgentInputStream() {
        return this.agentInput;
    }

    @Override
    public final int getMtu() {
        return this.mtuSize;
    }

    @Override
    public final InputStream getPartnerInputStream() {
        return this.partnerInput;
    }

    @Override
    public final int getTransferCount() {
        return this.packetIndex;
    }

    @Override
    public final int getPacketSize() {
        return this.pendingCount;
    }

    @Override
    public final ReentrantLock getPingLock() {
        return this.pingLock;
    }

    @Override
    public final ProgressConfig getAgentStage() {
        return this.singleFotaInfo;
    }

    @Override
    public final SkipType getFotaState() {
        return this.stageType;
    }

    @Override
    public final byte getFotaFlags() {
        return this.statusByte;
    }

    @Override
    public final ProgressConfig getPartnerStage() {
        return this.twsFotaInfo;
    }

    /**
     * Recognises a device-initiated cancel only by raceType 90 with raceId 7171 and returns false
     * for every other packet, so the caller can try other handlers. The payload must hold at least
     * 9 bytes, since bytes 6 to 8 are read as sender, recipient and reason. Every handled packet
     * returns true.
     */
    public static boolean handleDeviceCancel(FotaRelayManager manager, int raceId, byte[] payload, int raceType) {
        if(raceType == 90 && raceId == 7171) {
            byte sender = payload[6];
            byte recipient = payload[7];
            byte reason = payload[8];
            Object[] formatArgs = new Object[3];
            formatArgs[0] = sender;
            formatArgs[1] = recipient;
            formatArgs[2] = reason;
            // Each byte prints as two hex digits, so sender 1, recipient 2 and reason 0 give
            // "sender:01; recipient:02; reason:00".
            String cancelInfo = String.format("sender:%02X; recipient:%02X; reason:%02X", formatArgs);
            manager.logger.d("AirohaFotaMgr1568Relay", "notify = Device Cancel FOTA, race_id = 0x" + ByteUtils.shortToHex(((short)raceId)) + ", race_type = 0x"
                            + ByteUtils.byteToHex(((byte)raceType)) + ", variable = " + cancelInfo);
            manager.notifyFotaError(cancelInfo);
            // Acknowledges with type 91 and a single zero byte before any local cleanup.
            CommandPacket ack = new CommandPacket(new byte[]{0}, (byte) 91, 7171);
            manager.connection.sendData(ack.toBytes());
            // Stops the running stage and empties the queue so no further stage starts after the
            // cancel.
            if(manager.currentStage != null) {
                ((FotaStage)manager.currentStage).stop2();
            }

            manager.stageQueue.clear();
            // Echoes sender, recipient and reason back with type 93 and the same id.
            CommandPacket cancelNotice = new CommandPacket(new byte[]{sender, recipient, reason}, (byte) 93, 7171);
            manager.connection.sendData(cancelNotice.toBytes());
            // Map the device's cancel reason to an error code
            switch(reason) {
                case 0:
                    manager.notifyErrorCode(FotaError.DEVICE_CANCELLED);
                    return true;
                case 1:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_FAIL);
                    return true;
                case 2:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_TIMEOUT);
                    return true;
                case 3:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_PartnerLoss);
                    return true;
                case 4:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_NOT_ALLOWED);
                    return true;
                // reason is a signed byte, so values from 0x80 up read as negative and land here
                // together with 5 to 127.
                default:
                    manager.notifyErrorCode(FotaError.FotaCanceled_ByDevice_UnKnownReason);
                    return true;
            }
        }

        return false;
    }

    /**
     * Handles an RhoDone report, recognised by raceType 90 with raceId 2304, and returns true only
     * when it has notified the event listeners.
     */
    public static boolean handleRhoDone(FotaRelayManager manager, int raceId, byte[] payload, int raceType) {
        LorvevelLogger logger = manager.logger;
        if(raceType == 90 && raceId == 2304) {
            // ByteUtils.bytesToInt combines bytes 7 and 6 into a module number; any module other
            // than 20 is left to other handlers.
            if(ByteUtils.bytesToInt(payload[7], payload[6]) != 20) {
                logger.d("AirohaFotaMgr1568Relay", "state = module is not 20");
                return false;
            }

            byte result = payload[8];
            // payload[9] is read for this log line, so an accepted packet needs at least 10 bytes.
            logger.d("AirohaFotaMgr1568Relay", "notify = RhoDone, race_id = 0x" + ByteUtils.shortToHex(((short)raceId)) +
                    ", race_type = 0x" + ByteUtils.byteToHex(((byte)raceType)) + ", variable = result: " + ByteUtils.byteToHex(result) + "; agentChannel: " + ByteUtils.byteToHex(payload[9]));
            // Only result 0 calls onRhoCompleted and returns true; a nonzero result falls through
            // to false.
            if(result == 0) {
                for(FotaEventHandler listener : (List<FotaEventHandler>) manager.listeners) {
                    if(listener != null) {
                        listener.onRhoCompleted();
                    }
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public final void setRetryLimit(int ackCount) {
        this.ackCount = ackCount;
    }

    @Override
    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public final void setDeviceRole(DeviceRole2 role) {
        FotaRelayManager.currentChannel = role;
    }

    /**
     * Both paths are stored before they are checked, so a failed check still leaves them assigned;
     * a null path skips its check.
     */
    public final void setFilePaths(String filePath, String relayFilePath) {
        this.filePath = filePath;
        this.relayFilePath = relayFilePath;
        if(filePath != null && !new File(this.filePath).exists()) {
            throw new IllegalArgumentException("file(filePath) not found");
        }

        if(this.relayFilePath != null && !new File(this.relayFilePath).exists()) {
            throw new IllegalArgumentException("file(relayFilePath) not found");
        }
    }

    @Override
    public final void setFlashAllowed(boolean allowed) {
        this.isFlashAllowed = allowed;
    }

    @Override
    public final void setLongPacketMode(boolean longPacketMode) {
        this.longPacketMode = longPacketMode;
    }

    @Override
    public final void setMtu(int mtuSize) {
        this.mtuSize = mtuSize;
    }

    @Override
    public final void setTransferCount(int packetIndex) {
        this.packetIndex = packetIndex;
    }

    @Override
    public final void setFotaState(SkipType stageType) {
        this.stageType = stageType;
    }

    @Override
    public final void setFotaFlags(byte statusByte) {
        this.statusByte = statusByte;
    }

    /**
     * Replaces any running long-packet timer thread with a new TaskThread of kind 1.
     */
    @Override
    public final void startLongPacketTimer() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            // Tries the lock without waiting, then waits up to 5 seconds; if both fail the body is
            // skipped and nothing is reported, and an interrupt during the wait ends in the catch.
            if(lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // cancelLongPacketTimer takes the same lock again, which a ReentrantLock allows,
                // so at most one timer thread stays referenced.
                this.cancelLongPacketTimer();
                this.longPacketTimer = new TaskThread(this, 1);
                this.longPacketTimer.start();
                logger.d("AirohaFotaMgr1568Relay", "timer = new LongPacketTimer start()");
            }
        }
        catch(Exception e) {
            logger.e(e);
            return;
        }
        finally {
            // Unlocks only when this thread holds the lock, since a failed tryLock leaves nothing
            // to release.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Reports the error only to FotaEventHandler listeners; FotaObserver listeners hear nothing
     * from it.
     */
    public final void notifyError(FotaError error) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyError: error: " + error.toString());
        for(FotaEventHandler listener : (List<FotaEventHandler>) this.listeners) {
            if(listener != null) {
                listener.onFailed(error);
            }
        }
    }

    public static void notifyAppListenerCompleted(FotaRelayManager manager, String status) {
        manager.logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListenerCompleted(" + status + ")");
        for(FotaObserver observer : (LinkedList<FotaObserver>) manager.appListeners) {
            if (observer != null) {
                observer.onCompleted(status);
            }
        }
    }

    /**
     * Reports INTERRUPTED to the event listeners; the logged text marks the case where every
     * partition already matches and the other stages are skipped.
     */
    public final void notifyAppListenerInterrupted() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListenerInterrupted" + ", variable = " + "Interrupted: all partitions are the same, skip the other stages.");
        for(FotaEventHandler listener : (List<FotaEventHandler>) this.listeners) {
            if(listener != null) {
                listener.onFailed(FotaError.INTERRUPTED);
            }
        }
    }

    public final void notifyAppListenerStatus(String status) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListnerStatus(" + status + ")");
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if (observer != null) {
                observer.onStatus(status);
            }
        }
    }

    /**
     * Same as notifyError apart from the extra log line.
     */
    @Override
    public final void notifyErrorCode(FotaError error) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyErrorCode");
        this.notifyError(error);
    }

    /**
     * Sends the text only to FotaObserver.onError; event listeners get nothing, so callers pair it
     * with notifyErrorCode, as handleDeviceCancel and retryAction do.
     */
    @Override
    public final void notifyFotaError(String message) {
        this.logger.d("", "fota_step = Error, error = " + message);
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if (observer != null) {
                observer.onError(message);
            }
        }
    }

    /**
     * Unlike notifyAgentData, the partner text is passed on to observers but not kept in a field.
     */
    @Override
    public final void notifyPartnerData(byte[] data) {
        String partnerText = ByteUtils.bytesToText(data);
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if(observer != null) {
                observer.onAgentData(DeviceRole2.PARTNER.getId(), partnerText);
            }
        }
    }

    /**
     * Maps one stage's progress into an overall percentage and reports it to the event listeners.
     * The layout chosen by stage type gives a start and a range, and the stage's part is scaled
     * into that range. Erase and commit stages split the scale by FotaStage.lastSeq against
     * FotaStage.timeoutCounter, so the larger count gets the larger share.
     */
    public final void notifyProgress(DeviceRole2 role, PacketSource stage, int progress, int total) {
        // TwsCommand stages use a fixed layout and FotaStage.flags as their total.
        boolean isFinishStage = stage instanceof TwsCommand;
        LayoutState layout;
        if(isFinishStage) {
            layout = new LayoutState(0, 99, 1);
        }
        else {
            int agentCount = FotaStage.lastSeq;
            int agentShare;
            // With lastSeq 80 and timeoutCounter 20, agentShare is (int)(80 / (20 + 80) * 100) =
            // 80; at 20 or fewer the share stays 0.
            if(agentCount > 20) {
                float agentCountValue = agentCount;
                agentShare = ((int)(agentCountValue / (FotaStage.timeoutCounter + agentCountValue) * 100.0f));
            }
            else {
                agentShare = 0;
            }

            if((stage instanceof EraseStep) && FotaStage.lastSeq > 20) {
                layout = new LayoutState(0, agentShare, 1);
            }
            else if(stage instanceof CommitStep) {
                layout = new LayoutState(agentShare, 99 - agentShare, 1);
            }
            else if(stage instanceof IntegrityStage) {
                layout = new LayoutState(99, 1, 1);
            }
            else if((stage instanceof EraseStep) && FotaStage.lastSeq > 20) {
                layout = new LayoutState(0, agentShare, 1);
            }
            else if(stage instanceof CommitStep) {
                layout = new LayoutState(agentShare, 99 - agentShare, 1);
            }
            else {
                layout = new LayoutState(-1, 0, 1);
            }
        }

        // range comes from endLine and start from startLine, whatever order the constructor takes
        // them in.
        int range = layout.endLine;
        int start = layout.startLine;
        // A negative start means no layout applies, and nothing is reported.
        if(start >= 0) {
            int stageTotal;
            float overallProgress;
            if(stage instanceof EraseStep) {
                stageTotal = FotaStage.lastSeq;
                // Adding stageTotal - total offsets the count: with stageTotal 80, total 60 and
                // progress 10 the fraction is (10 + 20) / 80 = 0.375, which with start 0 and range
                // 80 gives 30.
                overallProgress = ((float)(progress + (stageTotal - total))) / stageTotal * range + start;
            }
            else if(stage instanceof CommitStep) {
                stageTotal = FotaStage.timeoutCounter;
                overallProgress = ((float)(progress + (stageTotal - total))) / stageTotal * range + start;
            }
            else if(!isFinishStage) {
                // Other stages scale progress over their own total without an offset.
                overallProgress = ((float)progress) / total * range + start;
            }
            else {
                stageTotal = FotaStage.flags;
                overallProgress = ((float)(progress + (stageTotal - total))) / stageTotal * range + start;
            }

            // The cast truncates, so 37.9 reports as 37.
            int percent = ((int)overallProgress);
            this.logger.d("AirohaFotaMgr1568Relay", "state = over-all progress: " + percent + "; " + stage.getClass().getSimpleName());
            FotaState action = this.actingDualAction;
            // Progress events go out only while StartFota or TwsCommit is the acting action; in
            // any other state the percentage is only logged.
            if(action == FotaState.StartFota || action == FotaState.TwsCommit) {
                for(FotaEventHandler listener : (List<FotaEventHandler>) this.listeners) {
                    if(listener != null) {
                        listener.onProgress(percent, role);
                    }
                }
            }
        }
    }

    /**
     * Interrupts the long-packet timer thread under the same lock and wait pattern as
     * startLongPacketTimer.
     */
    @Override
    public final void cancelLongPacketTimer() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if(lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                Thread thread = this.longPacketTimer;
                // A thread that has already ended stays in the field; only a live one is
                // interrupted and dropped.
                if(thread != null && thread.isAlive()) {
                    this.longPacketTimer.interrupt();
                    this.longPacketTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "mTimerForLongPacket = null");
                }
            }
        }
        catch(Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Ends the ping cycle and releases the wake lock, skipping everything if pingLock cannot be
     * had within 5 seconds.
     */
    public final void stopPingTimerTask() {
        ReentrantLock lock = this.pingLock;
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = stopPingTimerTask()");
        try {
            if(lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Stopping the ping also stops the current stage, so startPingTimerTask, which
                // calls this first, stops whatever stage is running.
                if(this.currentStage != null) {
                    ((FotaStage)this.currentStage).stop2();
                }

                if(this.pingTimer != null) {
                    this.pingTimer.cancel();
                    this.pingTimer = null;
                    // Cancels pending transmissions under the same tag that retryAction and
                    // stopPingTimerTask use.
                    this.connection.cancelTx("LorvevelFOTA");
                }

                if(this.pingTask != null) {
                    this.pingTask.cancel();
                    this.pingTask = null;
                }

                if(this.wakeLock != null) {
                    logger.d("AirohaFotaMgr1568Relay", "release WakeLock");
                    this.wakeLock.release();
                    this.wakeLock = null;
                }
            }
        }
        catch(Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Cancels the retry and response timers, waiting at most 3 seconds for responseLock; on
     * failure the timers stay scheduled.
     */
    public final void stopRespTimers() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.responseLock;
        try {
            if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if(this.retryTimer != null) {
                    this.retryTimer.cancel();
                    this.retryTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRetryTask");
                }

                if(this.responseTimer != null) {
                    this.responseTimer.cancel();
                    this.responseTimer = null;
                    logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRspTimeout");
                }
            }
        }
        catch(Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final boolean isAgentIsRightFlag() {
        return this.agentIsRight;
    }

    @Override
    public final boolean isFlashAllowed() {
        return this.isFlashAllowed;
    }

    @Override
    public final boolean isLongPacketMode() {
        return this.longPacketMode;
    }

    /**
     * Builds a queue without the stages that the current stage lists for skipType, keeping the
     * others in their order.
     */
    public final Queue reGenStageQueue(SkipType skipType) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = reGenStageQueue(" + skipType + ")");
        Queue newQueue = new ConcurrentLinkedQueue();
        LinkedList skippedStages = ((FotaStage)this.currentStage).getStageCommands(skipType);
        // With no stage list, the existing queue is returned unchanged and not drained.
        if(skippedStages == null) {
            return this.stageQueue;
        }

        // Draining with poll empties the old queue, so the result must replace stageQueue, as
        // skipStages does; membership uses equals on the stage objects.
        while(this.stageQueue.size() > 0) {
            PacketSource stage = (PacketSource)this.stageQueue.poll();
            if(skippedStages.contains(stage)) {
                continue;
            }

            newQueue.add(stage);
        }

        return newQueue;
    }

    /**
     * Clears the old queue before replacing it, so any code still holding the old reference sees
     * it empty.
     */
    public final void renewStageQueue() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = renewStageQueue()");
        if(this.stageQueue != null) {
            this.stageQueue.clear();
        }

        this.stageQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Stops local work at once and sends the cancel command 2 seconds later from a timer task of
     * kind 0. During a commit the call is ignored.
     */
    public final void cancelFota(boolean dualMode) {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = cancelFota(" + dualMode + ")");
        if(this.isDoingCommit) {
            logger.d("AirohaFotaMgr1568Relay", "variable = mIsDoingCommit: " + this.isDoingCommit);
            return;
        }

        logger.d("", "fota_step = cancel FOTA");
        // Timers go first, then the stage, then the queue, so no timer fires into a stage that is
        // being stopped and no queued stage starts.
        this.cancelLongPacketTimer();
        this.stopRespTimers();
        if(this.cancelCmdTimer != null) {
            this.cancelCmdTimer.cancel();
            this.cancelCmdTimer = null;
            logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
        }

        if(this.currentStage != null) {
            logger.d("AirohaFotaMgr1568Relay", "state = stopping: " + this.currentStage.getClass().getSimpleName());
            ((FotaStage)this.currentStage).stop2();
        }

        if(this.stageQueue != null) {
            this.stageQueue.clear();
        }

        // Recorded here so the later cancel can be sent in the matching mode.
        this.isDualMode = dualMode;
        logger.d("AirohaFotaMgr1568Relay", "state = mTimerSendCancelCmd delay 2000ms");
        // Any earlier cancel timer was cancelled above, so only one delayed cancel is pending.
        this.cancelCmdTimer = new Timer();
        this.cancelCmdTimer.schedule(new FotaTimerTask(this, 0), 2000L);
    }

    /**
     * Looks up the host for the address and registers both listeners under the same key; if no
     * host is found, connection stays null and no listener is added.
     */
    public final void connect(String address) {
        this.deviceAddress = address;
        this.connection = this.connectionFactory.getHost(address);
        if(this.connection != null) {
            this.connection.addStateListener("AirohaFotaMgr1568Relay", this.dataListener);
            this.connection.addDataListener("AirohaFotaMgr1568Relay", this.connectionListener);
        }
    }

    @Override
    public final void notifyAgentData(byte[] data) {
        this.agentState = ByteUtils.bytesToText(data);
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if(observer != null) {
                observer.onAgentData(DeviceRole2.AGENT.getId(), this.agentState);
            }
        }
    }

    /**
     * Handles the single-device query result: reports its text and code to observers, stores the
     * 16-bit state, clears the run flags and posts the follow-up to the main handler.
     */
    @Override
    public final void handleQueriedStates2(byte[] stateBytes) {
        LorvevelLogger logger = this.logger;
        String stateText = ByteUtils.describeSingleState(stateBytes);
        logger.d("", "fota_step = agent state: " + stateText);
        // The state code is built from byte 1 and byte 0, in that order, as the 16-bit state
        // below.
        this.notifyAgentState(DeviceRole2.AGENT.getId(), stateText, ByteUtils.toStateCode(stateBytes[1], stateBytes[0]));
        this.historyState = ((stateBytes[0] & 255) | ((stateBytes[1] & 255)) << 8);
        logger.d("AirohaFotaMgr1568Relay", "function = handleQueriedStates2()");
        logger.d("AirohaFotaMgr1568Relay", "state = historyState: " + this.historyState);
        this.isRunning = false;
        this.isInterrupted = false;
        int queriedState = this.historyState;
        // The follow-up runs on the main handler after 1 second with the stored state and kind 2.
        this.mainHandler.postDelayed(new c0_2(this, queriedState, 2), 1000L);
    }

    /**
     * Handles the dual query result: both states are reported, stored little-endian and then drive
     * notifyDualAction.
     */
    @Override
    public final void handleTwsQueriedStates2(byte[] agentBytes, byte[] partnerBytes) {
        LorvevelLogger logger = this.logger;
        String agentText = ByteUtils.describeState("", agentBytes);
        logger.d("AirohaFotaMgr1568Relay", "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + agentText);
        this.notifyAgentState(DeviceRole2.AGENT.getId(), agentText, ByteUtils.toStateCode(agentBytes[1], agentBytes[0]));
        String partnerText = ByteUtils.describeState("", partnerBytes);
        logger.d("AirohaFotaMgr1568Relay", "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + partnerText);
        this.notifyAgentState(DeviceRole2.PARTNER.getId(), partnerText, ByteUtils.toStateCode(partnerBytes[1], partnerBytes[0]));
        this.agentFotaState = ((agentBytes[0] & 255) | ((agentBytes[1] & 255)) << 8);
        this.partnerFotaState = ((partnerBytes[0] & 255) | ((partnerBytes[1] & 255)) << 8);
        logger.d("AirohaFotaMgr1568Relay", "function = handleTwsQueriedStates2()");
        logger.d("AirohaFotaMgr1568Relay", "state = mAgentFotaState: " + this.agentFotaState);
        logger.d("AirohaFotaMgr1568Relay", "state = mPartnerFotaState: " + this.partnerFotaState);
        this.isRunning = false;
        this.isInterrupted = false;
        // Both at 785: StartFota moves on to TwsCommit, anything else requests StartFota; only the
        // agent at 785 is handled below; agent not at 785 always requests StartFota.
        if(this.agentFotaState == 785) {
            if(this.partnerFotaState == 785) {
                if(this.actingDualAction == FotaState.StartFota) {
                    this.notifyDualAction(FotaState.TwsCommit);
                }
                else {
                    this.notifyDualAction(FotaState.StartFota);
                }

                return;
            }
            else if(this.actingDualAction == FotaState.StartFota) {
                this.isRunning = true;
                this.notifyDualAction(FotaState.RoleSwitch);
            }
            else {
                this.notifyDualAction(FotaState.StartFota);
            }

            return;
        }
        else {
            this.notifyDualAction(FotaState.StartFota);
        }
    }

    /**
     * Passes the role id, readable text and numeric code to each observer.
     */
    public final void notifyAgentState(byte roleId, String stateText, int stateCode) {
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if (observer != null) {
                observer.onFotaState(roleId, stateText, stateCode);
            }
        }
    }

    /**
     * Stores the flag before telling observers, so isAgentIsRightFlag already returns the new
     * value during the callbacks.
     */
    @Override
    public final void setAgentIsRight(boolean agentIsRight) {
        this.agentIsRight = agentIsRight;
        this.logger.d("AirohaFotaMgr1568Relay", "function = setAgentIsRight(" + agentIsRight + ")");
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if(observer != null) {
                observer.onAgentIsRight(agentIsRight);
            }
        }
    }

    @Override
    public final void notifyBatteryStatus2(byte status, int level) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyBatteryStatus2(" + ByteUtils.byteToHex(status) + "; " + level + ")");
        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if (observer != null) {
                observer.onBatteryStatus(status, level);
            }
        }
    }

    /**
     * Central dispatcher for dual actions, with three outcomes in order: a repeated StartFota is
     * ignored, a finished TWS commit is evaluated, and any other action is recorded and posted to
     * run after 1 second.
     */
    public final void notifyDualAction(FotaState action) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyDualAction()");
        this.logger.d("AirohaFotaMgr1568Relay", "state = actionEnum: " + action);
        this.logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.actingDualAction);
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "state = mIsDoingCommit: " + this.isDoingCommit);
        if((FotaState.StartFota == this.actingDualAction) && (FotaState.StartFota == action)) {
            return;
        }
        else if((this.isDoingCommit) && (FotaState.TwsCommit == this.actingDualAction)) {
            this.isRunning = false;
            this.isDoingCommit = false;
            this.filePath = null;
            this.actingDualAction = FotaState.UNKNOWN;
            this.logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.actingDualAction);
            // Both states from the last dual query must be 257, else COMMIT_FAIL is reported and
            // no reboot notice is sent.
            if((this.agentFotaState != 257) || (this.partnerFotaState != 257)) {
                this.notifyError(FotaError.COMMIT_FAIL);
                return;
            }

            for(FotaEventHandler listener : (List<FotaEventHandler>) this.listeners) {
                if(listener != null) {
                    listener.onDeviceRebooted();
                }
            }
        }
        else {
            // The action is recorded even when flashing is not allowed, so a later StartFota
            // request is still treated as a repeat.
            this.actingDualAction = action;
            if(!this.isFlashAllowed) {
                this.logger.d("AirohaFotaMgr1568Relay", "error: mIsFlashOperationAllowed: " + this.isFlashAllowed);
                return;
            }

            // TaskWorker of kind 4 carries the action to the main handler after 1 second.
            this.mainHandler.postDelayed(new TaskWorker(this, action, 4, false), 1000L);
        }
    }

    /**
     * Logs the type as two hex digits and the interval as a decimal, then forwards both to
     * observers.
     */
    @Override
    public final void notifyTransmitInterval2(byte type, short interval) {
        Object[] formatArgs = new Object[2];
        formatArgs[0] = Byte.valueOf(type);
        formatArgs[1] = Short.valueOf(interval);
        this.logger.d("AirohaFotaMgr1568Relay", String.format(Locale.US, "function = notifyTransmitInterval2(%02X, %d)", formatArgs));
        if(this.longPacketMode) {
            // FotaStage.delayMs is static, so the interval applies to every stage; outside
            // long-packet mode it is left unchanged.
            FotaStage.delayMs = interval;
        }

        for(FotaObserver observer : (LinkedList<FotaObserver>) this.appListeners) {
            if (observer != null) {
                observer.onTransmitInterval(type, interval);
            }
        }
    }

    /**
     * Returns early while stages are still queued, so a running sequence is not replaced.
     * Otherwise it queues two FotaCommand entries followed by StageRequest 9 in dual mode or
     * StageRequest 2 in single mode.
     */
    public final void queryAfterConnected() {
        LorvevelLogger logger = this.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = queryAfterConnected()");
        if(this.stageQueue != null && !this.stageQueue.isEmpty()) {
            logger.d("AirohaFotaMgr1568Relay", "state = mStagesQueue is not empty");
            return;
        }

        // Each query starts from the agent channel; the field is static, so this affects every
        // instance.
        FotaRelayManager.currentChannel = DeviceRole2.AGENT;
        if(this.isDualMode) {
            this.isQueryPending = false;
            logger.d("AirohaFotaMgr1568Relay", "function = queryDualFotaInfo");
            this.renewStageQueue();
            // The static CommandPacket.queryFlag is cleared before the query commands are queued.
            CommandPacket.queryFlag = false;
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 0));
            this.stageQueue.offer(new StageRequest(this, 9));
            // Polls and starts the first FotaCommand; the remaining stages wait in the queue for
            // nextStage.
            this.startPollStageQueue();
        }
        else {
            this.isQueryPending = false;
            logger.d("AirohaFotaMgr1568Relay", "function = querySingleFotaInfo");
            this.renewStageQueue();
            CommandPacket.queryFlag = false;
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 0));
            this.stageQueue.offer(new StageRequest(this, 2));
            this.startPollStageQueue();
        }

        // The new run starts the listeners' progress from zero.
        for(FotaEventHandler listener : (List<FotaEventHandler>) this.listeners) {
            if (listener != null) {
                listener.onProgress(0, DeviceRole2.AGENT);
            }
        }
    }

    /**
     * Handles a stage whose response did not arrive in time. It gives up when the link is closed
     * or no stage runs, reports a user cancel for a CancelStage, fails with CMD_RETRY_FAIL once
     * the retry limit is reached, and otherwise lets the stage try again.
     */
    public static void retryAction(FotaRelayManager manager) {
        manager.logger.d("AirohaFotaMgr1568Relay", "function = retryAction()");
        if(!manager.connection.isOpened()) {
            manager.logger.d("AirohaFotaMgr1568Relay", "state = device is disconnected");
            return;
        }
        else if(manager.currentStage == null) {
            manager.logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage is null");
            return;
        }

        try {
            if((manager.currentStage instanceof CancelStage)) {
                manager.notifyFotaError("FOTA Cancelled by User");
                manager.notifyErrorCode(FotaError.USER_CANCELED);
                manager.connection.cancelTx("LorvevelFOTA");
                manager.isRunning = false;
                return;
            }

            // At the limit the device is told through sendErrorCmd with code 2, which also clears
            // the commit flag.
            if(((FotaStage)manager.currentStage).isRetryUpToLimit2()) {
                manager.notifyFotaError(manager.currentStage.getClass().getSimpleName() + " retry failed");
                manager.notifyErrorCode(FotaError.CMD_RETRY_FAIL);
                manager.sendErrorCmd((byte) 2);
                manager.connection.cancelTx("LorvevelFOTA");
                manager.isRunning = false;
                return;
            }

            // Pending sends are dropped, then prePoolCmdQueue2 hands control back to the stage for
            // the next attempt.
            manager.connection.cancelTx("LorvevelFOTA");
            ((FotaStage)manager.currentStage).prePoolCmdQueue2();
        }
        catch(Exception e) {
            manager.logger.e(e);
        }
    }

    /**
     * Sends payload {7, deviceType, errorCode} with type 90 and id 7171; deviceType is 3 in dual
     * mode and 1 in single mode.
     */
    public final void sendErrorCmd(byte errorCode) {
        int deviceType;
        if(this.isDualMode) {
            deviceType = 3;
        }
        else {
            deviceType = 1;
        }

        // Clearing the commit flag lets a later cancelFota run again.
        this.isDoingCommit = false;
        CommandPacket packet = new CommandPacket(new byte[]{7, (byte) deviceType, errorCode}, (byte) 90, 7171);
        this.connection.sendData(packet.toBytes());
    }

    /**
     * Starts a fixed-rate ping every 9 seconds after a 9 second delay and holds a wake lock while
     * it runs.
     */
    public final void startPingTimerTask() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startPingTimerTask()");
        try {
            if(this.pingLock.tryLock() || this.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Stops any earlier ping, wake lock and current stage first; pingLock is
                // reentrant, so the nested lock succeeds.
                this.stopPingTimerTask();
                this.isRunning = true;
                PingCommand.pingCounter.set(0);
                this.pingTimer = new Timer();
                this.pingTask = new FotaTimerTask(this, 1);
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running, and
                // "power" is Context.POWER_SERVICE.
                this.wakeLock = (((PowerManager)this.context.getSystemService("power"))).newWakeLock(1, "MyApp::MyWakelockTag");
                // 10 * 60 * 1000 = 600000 ms, so the lock releases itself after ten minutes even
                // if stopPingTimerTask is never called.
                this.wakeLock.acquire(10 * 60 * 1000L);
                this.logger.d("AirohaFotaMgr1568Relay", "acquire WakeLock");
                this.pingTimer.scheduleAtFixedRate(this.pingTask, 9000L, 9000L);
            }
        }
        catch(Exception e) {
            this.logger.e(e);
        }
        finally {
            if (this.pingLock.isHeldByCurrentThread()) {
                this.pingLock.unlock();
            }
        }
    }

    /**
     * Restarts the response timeout for the current stage using its timeoutMs; returns false only
     * when no stage is running.
     */
    @Override
    public final boolean startRespTimer2() {
        PacketSource stage = this.currentStage;
        if(stage != null) {
            int timeout = ((FotaStage)stage).timeoutMs;
            LorvevelLogger logger = this.logger;
            ReentrantLock lock = this.responseLock;
            try {
                if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    // Nested inside responseLock, which is reentrant, so the old timers are
                    // cancelled before the new one is set.
                    this.stopRespTimers();
                    logger.d("AirohaFotaMgr1568Relay", "timer = startRespTimer2(" + timeout + ")");
                    this.responseTimer = new Timer();
                    this.responseTimer.schedule(new FotaTimerTask(this, 2), timeout);
                }
            }
            catch(Exception e) {
                logger.e(e);
            }
            finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }

            // True whenever a stage exists, even if the lock could not be taken and no timer was
            // started.
            return true;
        }

        return false;
    }

    /**
     * The queue must not be empty: poll would return null, and the cast call would throw.
     */
    public final void startPollStageQueue() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startPollStagetQueue()");
        this.isRunning = true;
        this.stageQueue.size();
        this.currentStage = ((PacketSource)this.stageQueue.poll());
        ((FotaStage)this.currentStage).start2();
    }

    /**
     * Replaces the queue with a single CancelStage in the current mode and starts it.
     */
    public final void startSendCancelCmd() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startSendCancelCmd()");
        this.isQueryPending = false;
        this.renewStageQueue();
        this.stageQueue.offer(new CancelStage(this, this.isDualMode));
        this.startPollStageQueue();
    }

    /**
     * Queues a FotaCommand and StageRequest 4, then starts the first one directly.
     */
    public final void startSingleCommit(int batteryThreshold) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startSingleCommit(" + batteryThreshold + ")");
        this.isQueryPending = false;
        // Set before any stage starts, so cancelFota is ignored for the whole commit.
        this.isDoingCommit = true;
        // Fails fast when the single-device FOTA info is missing
        this.singleFotaInfo.getClass();
        this.batteryThreshold = batteryThreshold;
        this.renewStageQueue();
        this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
        this.stageQueue.offer(new StageRequest(this, 4));
        this.stageQueue.size();
        this.currentStage = ((PacketSource)this.stageQueue.poll());
        ((FotaStage)this.currentStage).start2();
        // Counted only after start2 returns; an exception from start2 leaves the count unchanged.
        this.commitCount = this.commitCount + 1;
    }

    /**
     * The TWS counterpart of startSingleCommit: the same steps, with twsFotaInfo checked and
     * StageRequest 6 queued.
     */
    public final void startTwsCommit(int batteryThreshold) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startTwsCommit(): batteryThrd: " + batteryThreshold);
        this.isQueryPending = false;
        this.isDoingCommit = true;
        // Fails fast when the TWS FOTA info is missing
        this.twsFotaInfo.getClass();
        this.batteryThreshold = batteryThreshold;
        this.renewStageQueue();
        this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
        this.stageQueue.offer(new StageRequest(this, 6));
        this.stageQueue.size();
        this.currentStage = ((PacketSource)this.stageQueue.poll());
        ((FotaStage)this.currentStage).start2();
        this.commitCount = this.commitCount + 1;
    }

    @Override
    PacketSource runningStage() {
        return this.currentStage;
    }

    @Override
    void stopResponseTimers() {
        stopRespTimers();
    }

    /**
     * Applies the filtered queue from reGenStageQueue; the old queue is left drained.
     */
    @Override
    void skipStages(SkipType skip) {
        this.stageQueue = reGenStageQueue(skip);
    }

    /**
     * Passes the response type on as the raceId that actionAfterStageNotCompleted compares with
     * the stage's raceType.
     */
    @Override
    void continueStage(int raceType) {
        actionAfterStageNotCompleted(this, raceType);
    }

    /**
     * Set while the link is down to drop the running update once it is back instead of
     * resuming it.
     */
    public boolean pendingReinit;

    /** Drops the running update: no stage, no timers, no acting action. */
    public final void reinit() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = reinit()");
        // stopPingTimerTask also stops the current stage, so it must run before currentStage is
        // cleared below.
        stopRespTimers();
        stopPingTimerTask();
        renewStageQueue();
        this.currentStage = null;
        this.actingDualAction = FotaState.UNKNOWN;
    }

    @Override
    public void nextStage() {
        // An empty queue ends the run by clearing currentStage; isRunning is left as it was.
        if (this.stageQueue.isEmpty()) {
            this.currentStage = null;
            return;
        }
        startPollStageQueue();
    }
}
