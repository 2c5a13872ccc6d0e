/*
 * Runs a firmware update over a device link for one device or for an agent and partner pair. The
 * work is a queue of stage objects: a stage is polled into currentStage and started, and nextStage
 * moves on when it ends. Device notifications, retries and timeouts decide whether to resend, skip
 * or cancel. Queried states go to handleQueriedStates2 or handleTwsQueriedStates2. These pick the
 * next action, and notifyDualAction2 posts it after one second, but only if flash is allowed.
 * Results go out to FotaObserver and FotaEventHandler listeners, and three locks guard the
 * response timers, the long-packet thread and the ping timer.
 */
package fota;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.gms.common.api.internal.c0_2;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import race.CommandPacket;
import config.ProgressConfig;
import app.connection.ConnectionManager;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.SwitchRunnable;
import link.LinkAddress;
import app.lorvevel.control.FotaEventHandler;
import listener.FotaObserver;
import log.LogUtil;
import role.DeviceRole2;
import fota.stage.CancelStage;
import fota.stage.FotaStage;
import fota.stage.PacketSource;
import fota.stage.SkipType;
import fota.stage.StageRequest;
import state.FotaState;
import state.FotaStep;
import app.text.TaskWorker;
import app.host.AbstractHost;
import app.fota.tws.FotaCommand;
import tws.PingCommand;
import twsstage.CommitStep;
import twsstage.EraseStep;
import relaystage.IntegrityStage;
import unnamed.LogHelper;
import util.ByteUtils;

/**
 * Implements the StageSession hooks runningStage, stopResponseTimers, skipStages and continueStage
 * near the end, each a thin call into the methods above them.
 */
public final class FotaManager extends StageSession implements DeviceSession {

    private static final String TAG = "AirohaFotaMgr1568";
    /**
     * 512 * 1024 = 524288 bytes; it is static and not final, so a change applies to every
     * instance.
     */
    public static int MAX_DATA_BUF = 512 * 1024;
    /**
     * Static, so one role is shared by all managers; setDeviceRole writes it and
     * queryAfterConnected2 resets it to AGENT before each query.
     */
    public static DeviceRole2 role = DeviceRole2.AGENT;
    public Context context;
    public Handler handler;
    public int batteryLevel;
    public String commitTag;
    /**
     * Both state-query handlers clear this, while isFlashAllowed and the gate in notifyDualAction2
     * read flashAllowedFlag instead.
     */
    public boolean flashAllowed;
    /**
     * Selects the paired query sequence, device type 3 rather than 1 in sendFailCommand, and the
     * mode given to CancelStage; cancelFota2 overwrites it.
     */
    public boolean dualMode;
    public ProgressConfig agentStage;
    public ProgressConfig partnerStage;
    public String agentData;
    /**
     * The side seen on the previous setAgentIsRight call, compared with the new one to detect a
     * swap during a commit.
     */
    public boolean lastAgentIsRight;
    public boolean agentIsRight;
    public AbstractHost device;
    public String deviceAddress;
    public String filePath;
    public HostDataListener connectCallback;
    public LinkedList<FotaObserver> listenerList;
    public List<FotaEventHandler> listeners;
    public HostEventDispatcher disconnectCallback;
    public boolean queryDone;
    public ConnectionManager connectionFactory;
    public SkipType fotaState;
    /**
     * Counts commit starts; each of startSingleCommit2 and startTwsCommit2 adds one.
     */
    public int switchCount;
    /**
     * While set, a change of agent side reports completion, a cancel is recorded as pending, and a
     * fresh query does not reset progress to zero; sendFailCommand and setAgentIsRight clear it.
     */
    public boolean commitStarted;
    /**
     * Cast to FotaStage nearly everywhere it is used; nextStage sets it to null when the queue
     * runs out.
     */
    public PacketSource currentStage;
    public PowerManager.WakeLock wakeLock;
    public int transferCount;
    public int retryCounter;
    public InputStream agentInputStream;
    public InputStream partnerInputStream;
    public int mtu;
    public int packetSize;
    public boolean needsReset;
    public boolean flashAllowedFlag;
    /**
     * Raw queue of PacketSource entries; renewStageQueue2 replaces it with a ConcurrentLinkedQueue
     * and skipStages swaps in a filtered copy.
     */
    public Queue stageQueue;
    public Timer retryTimer;
    public Timer respTimer;
    public FotaTimerTask pingTask;
    public Timer pingTimer;
    public Timer cancelTimer;
    public int batteryThreshold;
    public TaskThread longPacketTimer;
    public boolean longPacketMode;
    public byte fotaFlags;
    /**
     * Both states are 16-bit values built from two bytes with byte 0 as the low byte, as in
     * handleTwsQueriedStates2.
     */
    public int agentFotaState;
    public int partnerFotaState;
    /**
     * The action currently being acted on; notifyDualAction2 uses it to drop a repeated StartFota
     * and to detect the end of a TwsCommit.
     */
    public FotaState dualAction;
    /**
     * Volatile because timer tasks and the poster of queued work read it from other threads.
     */
    public volatile boolean busy;
    /**
     * While true, cancelFota2 returns without doing anything, and notifyDualAction2 treats the
     * next action after TwsCommit as the end of the commit.
     */
    public boolean committing;
    public FotaStep dualStage;
    public boolean errorPending;
    public int historyState;
    public boolean cancelPending;
    /**
     * Each of these three locks is taken with tryLock, then a bounded wait, and released in
     * finally only if this thread holds it, so a failed wait never unlocks another thread's hold.
     */
    public ReentrantLock pingLock;
    public ReentrantLock respLock;
    public ReentrantLock longPacketLock;
    public LorvevelLogger mLogger;
    public int retryCount;
    public int retryLimit;
    public int retryDelay;
    public LinkAddress linkAddress;

    /**
     * Returns true only for packet type 90 with id 2304 when the short built from bytes 7 and 6
     * equals 20 and result byte 8 is zero; handlers then get onRhoCompleted. Any other packet,
     * including a nonzero result, returns false so the caller can try other handlers. Byte 9 is
     * read for the log, so the packet must hold at least 10 bytes.
     */
    public static boolean handleRhoDone(FotaManager manager,int userScenarioId,byte[] data,int packetType){
        LorvevelLogger logger = manager.mLogger;
        if(packetType==90&&userScenarioId==2304){
            if(ByteUtils.toShort(data[7],data[6])!=20){
                logger.d(TAG, "state = module is not 20");
                return false;
            }
            byte result=data[8];
            LogHelper.logByte(data[9], new StringBuilder().append("notify = RhoDone, race_id = 0x").append(ByteUtils.toHexShort((short) userScenarioId)).append(", race_type = 0x").append(ByteUtils.toHexByte((byte) packetType)).append(", variable = result: ").append(ByteUtils.toHexByte(result)).append("; agentChannel: "), logger, TAG);
            if(result==0){
                manager.notifyCompleted();
                return true;
            }


        }
        return false;
    }



    public static void startThread(FotaManager manager) {
        new Thread(new SwitchRunnable(manager, 9)).start();
    }

    /**
     * Handles packet type 90 with id 7171: reports the sender, recipient and reason bytes,
     * acknowledges with a type 91 packet whose payload is 0, stops the stage and clears the queue
     * so nextStage finds nothing, echoes the three bytes in a 0x5D packet, then maps the reason to
     * an error. For example, reason 3 gives Device_Cancelled_PartnerLoss, and 7, or any negative
     * byte, goes to the default. Returns true for every reason and false for other packets.
     */
    public static boolean handleDeviceCancel(FotaManager manager,int userScenarioId,byte[] data, int packetType){
        if(packetType==90&&userScenarioId==7171){
            // Each byte prints as two hex digits, so a byte of -1 shows as FF.
            String message = String.format("sender:%02X; recipient:%02X; reason:%02X", data[6], data[7], data[8]);
            manager.mLogger.d(TAG,"notify = Device Cancel FOTA, race_id = 0x"+ByteUtils.toHexShort((short) userScenarioId)+", race_type = 0x"+ByteUtils.toHexByte((byte) packetType)+", variable = " + message);
            manager.notifyFotaError(message);
            CommandPacket ack = new CommandPacket(new byte[]{0}, (byte) 91, 7171);
            manager.device.sendData(ack.toBytes());
            PacketSource packetSource = manager.currentStage;
            if (packetSource != null) {
                ((FotaStage) packetSource).stop2();
            }
            manager.stageQueue.clear();
            CommandPacket cancelNotice = new CommandPacket(new byte[]{data[6], data[7], data[8]}, (byte) 0x5D, 7171);
            manager.device.sendData(cancelNotice.toBytes());
            switch (data[8]) {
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
                default:
                    manager.notifyErrorCode(FotaError.FotaCanceled_ByDevice_UnKnownReason);
                    return true;
            }
        }
        return false;
    }




    public static void notifyListenerCompleted(FotaManager manager,String message) {
        manager.mLogger.d(TAG,"function = notifyAppListenerCompleted(" +message + ")");
        for (FotaObserver observer : manager.listenerList) {
            if (observer != null) {
                observer.onCompleted(message);
            }
        }
    }


    /**
     * Decides what follows a response that did not finish the stage; currentStage must be a
     * non-null FotaStage. An empty command queue schedules a retry task after retryDelay ms. In
     * long-packet mode the next command is polled only once waitingRespCount reaches 0, which also
     * stops the long-packet thread. Otherwise the next command is polled only when raceType
     * matches the stage's own, and any other type is ignored.
     */
    public static void actionAfterStageIncomplete(FotaManager manager,int raceType){
        LorvevelLogger logger = manager.mLogger;
        logger.d(TAG, "function = actionAfterStageNotCompleted(" + raceType + ")");
        if (((FotaStage) manager.currentStage).cmdQueue.isEmpty()) {
            logger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            // 使用FotaTimerTask
            manager.retryTimer = new Timer();
            // Task type 2 is the same kind startRespTimer2 schedules when a response times out.
            FotaTimerTask fotaTimerTask = new FotaTimerTask(manager,2);
            manager.retryTimer.schedule(fotaTimerTask, (long) manager.retryDelay);
            return;
        } else if (manager.longPacketMode) {
            logger.d(TAG, "state = LongPacketMode");
            if (((FotaStage) manager.currentStage).waitingRespCount == 0) {
                manager.cancelLongPacketTimer();
                logger.d(TAG, "state = send next LongPacket cmd");
                ((FotaStage) manager.currentStage).requestPoll();
                return;
            }
            LogHelper.logInt(new StringBuilder("state = WaitingRespCount= "), ((FotaStage) manager.currentStage).waitingRespCount, logger, TAG);
            return;
        } else if (raceType == ((FotaStage) manager.currentStage).raceType) {
            logger.d(TAG, "state = send next cmd");
            ((FotaStage) manager.currentStage).requestPoll();
            return;

        } else {
            return;
        }


    }


    /**
     * Checks run in a fixed order: closed device, then no stage, then a CancelStage, then a
     * stopped stage, then the retry limit, and only then a resend through prePoolCmdQueue2. A
     * CancelStage reaching this point reports a user cancel; the limit case reports CMD_RETRY_FAIL
     * and sends the fail command with race type 2. Every branch that goes on sends cancelTx first,
     * and any exception is logged rather than thrown.
     */
    public static void retryAction(FotaManager manager){
        LorvevelLogger logger = manager.mLogger;
        logger.d(TAG, "function = retryAction()");
        if (!manager.device.isOpened()) {
            logger.d(TAG, "state = device is disconnected");
            return;
        }
        PacketSource packetSource = manager.currentStage;
        if (packetSource == null) {
            logger.d(TAG, "state = mCurrentStage is null");
            return;
        }
        try {
            if (packetSource instanceof CancelStage) {
                manager.notifyFotaError("FOTA Cancelled by User");
                manager.notifyErrorCode(FotaError.USER_CANCELED);
                manager.device.cancelTx("LorvevelFOTA");
                manager.busy = false;
            } else if (((FotaStage) packetSource).isStopped) {
                // A stopped stage (a cancel is on its way) sends nothing more, not even a retry.
                manager.device.cancelTx("LorvevelFOTA");
            } else if (((FotaStage) packetSource).isRetryUpToLimit2()) {
                manager.notifyFotaError(manager.currentStage.getClass().getSimpleName() + " retry failed");
                manager.notifyErrorCode(FotaError.CMD_RETRY_FAIL);
                manager.sendFailCommand((byte) 2);
                manager.device.cancelTx("LorvevelFOTA");
                manager.busy = false;
            } else {
                manager.device.cancelTx("LorvevelFOTA");
                ((FotaStage) manager.currentStage).prePoolCmdQueue2();
            }
        } catch (Exception e) {
            logger.e(e);
        }


    }


    @Override
    public byte getFotaFlags() {
        return this.fotaFlags;
    }

    @Override
    public void setRetryLimit(int limit) {
        this.retryLimit=limit;
    }



    @Override
    public void setDeviceRole(DeviceRole2 deviceRole2) {
        role=deviceRole2;
    }

    /**
     * Turns both queried states into the next action. An agent state other than 0x0311 always
     * gives StartFota. With both at 0x0311, TwsCommit follows only if StartFota is acting, and
     * otherwise StartFota. With only the agent at 0x0311, RoleSwitch follows under the same
     * condition, with busy kept true; otherwise StartFota. For example, agent bytes {0x11, 0x03}
     * give 0x0311. Each array must hold at least two bytes.
     */
    @Override
    public void handleTwsQueriedStates2(byte[] agentState,byte[] partnerState){
        String formatBytes = ByteUtils.toHexString("", agentState);
        LogUtil.log(this.mLogger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", formatBytes, TAG);
        notifyFotaState(DeviceRole2.AGENT.getId(), formatBytes, ByteUtils.toInt(agentState[1], agentState[0]));
        String formatBytes2 = ByteUtils.toHexString("", partnerState);
        LogUtil.log(this.mLogger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", formatBytes2, TAG);
        notifyFotaState(DeviceRole2.PARTNER.getId(), formatBytes2, ByteUtils.toInt(partnerState[1], partnerState[0]));
        this.agentFotaState = ((agentState[1] & 0xff) << 8) | (agentState[0] & 0xff);
        this.partnerFotaState = (partnerState[0] & 0xff) | ((partnerState[1] & 0xff) << 8);
        this.mLogger.d(TAG,"function = handleTwsQueriedStates()");
        LorvevelLogger logger = this.mLogger;
        LogHelper.logInt(new StringBuilder("state = mAgentFotaState: "), this.agentFotaState, logger,TAG);
        LorvevelLogger logger2 = this.mLogger;
        LogHelper.logInt(new StringBuilder("state = mPartnerFotaState: "), this.partnerFotaState, logger2, TAG);
        this.busy = false;
        this.flashAllowed = false;
        // notifyDualAction2 drops StartFota while StartFota is already acting, so the StartFota
        // results here only change anything after another action.
        if(this.agentFotaState!=0x0311){
            notifyDualAction2(FotaState.StartFota);
            return;
        }
        if(this.partnerFotaState==0x0311){
            if(this.dualAction==FotaState.StartFota){
                notifyDualAction2(FotaState.TwsCommit);
                return;
            }
            notifyDualAction2(FotaState.StartFota);
            return;
        }else {
            if(this.dualAction==FotaState.StartFota){
                this.busy=true;
                notifyDualAction2(FotaState.RoleSwitch);
                return;
            }
            notifyDualAction2(FotaState.StartFota);
            return;
        }

    }


    @Override
    public boolean startRespTimer2() {
        int timeout;
        if(this.currentStage!=null){
            timeout=((FotaStage)this.currentStage).timeoutMs;
        }else {
            return false;
        }
        LorvevelLogger logcat = this.mLogger;
        ReentrantLock lock=this.respLock;
        try {
            if(lock.tryLock()||lock.tryLock(3000,TimeUnit.MILLISECONDS)){
                // cancelRespTimers takes respLock again; ReentrantLock lets the holding thread
                // re-enter, so this nested call does not block.
                cancelRespTimers();
                logcat.d(TAG,"timer = startRespTimer(" + timeout + ")");
                this.respTimer = new Timer();
                this.respTimer.schedule(new FotaTimerTask(this,2),timeout);
            }

        }catch (Exception e){
            logcat.e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        return  true;
    }

    @Override
    public void notifyPartnerData(byte[] data) {
        String partnerData = ByteUtils.parseBytes(data);
        for(FotaObserver observer:this.listenerList){
            if(observer!=null){
                observer.onAgentData(DeviceRole2.PARTNER.getId(),partnerData);
            }
        }
    }

    @Override
    public void startLongPacketTimer() {
        LorvevelLogger logger=this.mLogger;
        ReentrantLock reentrantLock=this.longPacketLock;
        try {
            if(reentrantLock.tryLock()||reentrantLock.tryLock(5000L,TimeUnit.MILLISECONDS)){
                cancelLongPacketTimer();
                this.longPacketTimer=new TaskThread(this, 0);
                this.longPacketTimer.start();
                logger.d(TAG,"timer = new LongPacketTimer start()");

            }
        }catch (Exception e){
            logger.e(e);
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    @Override
    public ReentrantLock getPingLock() {
        return this.pingLock;
    }

    @Override
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    @Override
    public void setFlashAllowed(boolean flashAllowed) {
        this.flashAllowedFlag=flashAllowed;
    }

    @Override
    public void notifyErrorCode(FotaError fotaError) {
        this.mLogger.d(TAG,"function = notifyErrorCode");
        notifyError(fotaError);

    }

    @Override
    public void notifyTransmitInterval2(byte type, short transmitNum) {
        this.mLogger.d(TAG,String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", type, transmitNum));
        if(this.longPacketMode){
            FotaStage.delayMs=transmitNum;
        }
        for(FotaObserver observer :this.listenerList){
            if (observer != null) {
                observer.onTransmitInterval(type, transmitNum);
            }
        }
    }

    /**
     * Returns at once while a commit is being done. Otherwise the order matters: the long-packet
     * thread and response timers stop first so no retry fires, an earlier cancel timer is dropped
     * so repeated cancels leave one pending task, and the stage is stopped and the queue cleared.
     * Then dualMode is stored, and a type 0 timer task runs 2000 ms later. startSendCancelCmd2
     * passes that dualMode to CancelStage.
     */
    public void cancelFota2(boolean setAsDual) {

        LorvevelLogger logger = this.mLogger;
        logger.d(TAG, "function = cancelFota(" + setAsDual + ")");
        if (this.committing) {
            LogHelper.logBool(new StringBuilder("variable = mIsDoingCommit: "), this.committing, logger, TAG);
            return;
        }
        logger.d("", "fota_step = cancel FOTA");
        if (this.commitStarted) {
            this.cancelPending = true;
        }
        cancelLongPacketTimer();
        cancelRespTimers();
        if (this.cancelTimer != null) {
            this.cancelTimer.cancel();
            this.cancelTimer = null;
            logger.d(TAG, "state = cancel mTimerSendCancelCmd");
        }
        if (this.currentStage != null) {
            logger.d(TAG, "state = stopping: " + this.currentStage.getClass().getSimpleName());
            ((FotaStage) this.currentStage).stop2();
        }
        Queue queue = this.stageQueue;
        if (queue != null) {
            queue.clear();
        }
        this.dualMode = setAsDual;
        logger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        this.cancelTimer = new Timer();
        this.cancelTimer.schedule(new FotaTimerTask(this,0), 2000L);

    }

    public void notifyInterrupted() {
        
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG, "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
        for (FotaEventHandler listener : this.listeners) {
            if (listener != null) {
                listener.onFailed(FotaError.INTERRUPTED);
            }
        }

    }

    /**
     * Maps a stage's own progress into a share of an overall 0-99 range. When
     * FotaStage.lastSeq is above 20, the split point is stageProgress / (totalProgress +
     * stageProgress) * 100. With stageProgress 50 and totalProgress 150 that gives 25, so transfer
     * stages cover 25..99 (start 25, width 74) and commit stages cover 0..25. Commit stages report
     * nothing while stageProgress is 20 or less. IntegrityStage covers 99..100. Any other stage gets
     * start -1 and is not reported.
     */
    public void notifyProgress(DeviceRole2 deviceRole2,PacketSource packetSource, int i, int i2) {

        int splitPoint;
        // lastSeq and timeoutCounter are static FotaStage counters, so the split reflects whatever
        // stage last set them.
        if(FotaStage.lastSeq>20){
            float i6 = FotaStage.lastSeq;
            // For example, lastSeq 40 and timeoutCounter 60 give 40 / 100 * 100 = 40, so an
            // EraseStep covers 0..40 and a CommitStep starts at 40 with width 59. With lastSeq 20
            // or less the split is 0, an EraseStep gets start -1 and reports nothing, and a
            // CommitStep spans 0..99.
            splitPoint = (int) ((i6 / (FotaStage.timeoutCounter + i6)) * 100.0f);
        }else{
            splitPoint=0;
        }
        boolean isErase=packetSource instanceof EraseStep;
        LayoutState layout;
        if(isErase&&FotaStage.lastSeq>20){
            layout = new LayoutState(0, splitPoint, 0);
        }else if(packetSource instanceof CommitStep){
            layout = new LayoutState(splitPoint, 99 - splitPoint, 0);
        }else if (packetSource instanceof IntegrityStage) {
            layout = new LayoutState(99, 1, 0);
        } else if (packetSource instanceof EraseStep && FotaStage.lastSeq > 20) {
            layout = new LayoutState(0, splitPoint, 0);
        } else if (packetSource instanceof CommitStep) {
            layout = new LayoutState(splitPoint, 99 - splitPoint, 0);
        } else {
            layout = new LayoutState(-1, 0, 0);
        }
        // endLine is the width of the stage's share and startLine its offset in the overall range.
        int endLine = layout.endLine;
        int startLine = layout.startLine;
        if (startLine >= 0) {
            // the stage's own progress is mapped into its share [startLine, startLine + endLine] of the overall range
            float f;
            float total;
            int stageTotal;
            // An erase stage uses lastSeq as its total: with lastSeq 40, i 5 and i2 10, f = 5 + 30
            // = 35, and 35 / 40 * 40 + 0 gives 35.
            if (isErase) {
                stageTotal = FotaStage.lastSeq;
                f = i + (stageTotal - i2);
                total = stageTotal;
            } else if (packetSource instanceof CommitStep) {
                stageTotal = FotaStage.timeoutCounter;
                f = i + (stageTotal - i2);
                total = stageTotal;
            } else if (packetSource instanceof EraseStep) {
                stageTotal = FotaStage.lastSeq;
                f = i + (stageTotal - i2);
                total = stageTotal;
            } else if (!(packetSource instanceof CommitStep)) {
                f = i;
                total = i2;
            } else {
                stageTotal = FotaStage.timeoutCounter;
                f = i + (stageTotal - i2);
                total = stageTotal;
            }
            // Worked example for a transfer stage with totalProgress 150, i = 40 and i2 = 100: f =
            // 40 + (150 - 100) = 90, and 90 / 150 * 74 + 25 = 69.4, which truncates to 69. For
            // IntegrityStage, f / total is simply i / i2.
            int progress = (int) (f / total * endLine + startLine);
            this.mLogger.d(TAG,LogHelper.logWithSuffix(progress,"state = over-all progress: ","; ").append(packetSource.getClass().getSimpleName()).toString());
            FotaState action = this.dualAction;
            // The value is always logged but reaches handlers only while StartFota or TwsCommit is
            // acting or dualStage is StartFota.
            if (action == FotaState.StartFota || action == FotaState.TwsCommit || this.dualStage == FotaStep.StartFota) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    FotaEventHandler listener = (FotaEventHandler) it.next();
                    if (listener != null) {
                        listener.onProgress(progress,deviceRole2);
                    }
                }
            }
        }




    }

    public void notifyAppListenerStatus(String status) {
        this.mLogger.d(TAG,"function = notifyAppListnerStatus(" + status + ")");
        for (FotaObserver observer : this.listenerList) {
            if (observer != null) {
                observer.onStatus(status);
            }
        }
    }

    /**
     * If StartFota is acting and StartFota is asked again, nothing happens. Otherwise, unless a
     * commit is under way with TwsCommit acting, the new action is stored even when flash is not
     * allowed, and it runs through a TaskWorker one second later only if flashAllowedFlag is set.
     * The commit case discards the requested action, resets all commit state to UNKNOWN, and
     * reports a reboot only when both stored states are 0x0101; any other pair gives COMMIT_FAIL.
     */
    public void notifyDualAction2(FotaState actionEnum) {

        LorvevelLogger logger = this.mLogger;
        logger.d(TAG, "function = notifyDualAction()");
        logger.d(TAG, "state = actionEnum: " + actionEnum);
        logger.d(TAG, "state = mActingDualAction: " + this.dualAction);
        LorvevelLogger logger2 = this.mLogger;
        LogHelper.logBool(new StringBuilder("state = mIsDoingCommit: "), this.committing, logger2, TAG);
        FotaState acting = this.dualAction;
        if (FotaState.StartFota != acting || FotaState.StartFota != actionEnum) {
            if (!this.committing || FotaState.TwsCommit != acting) {
                this.dualAction = actionEnum;
                if (this.flashAllowedFlag) {
                    Handler handler = this.handler;
                    boolean z = false;
                    TaskWorker worker = new TaskWorker(this,actionEnum,3,z);
                    handler.postDelayed(worker, 1000L);
                    return;
                }
                LorvevelLogger logger3 = this.mLogger;
                LogHelper.logBool(new StringBuilder("error = mIsFlashOperationAllowed: "), this.flashAllowedFlag, logger3, TAG);
                return;
            }
            this.busy = false;
            this.committing = false;
            this.commitTag = null;
            this.dualAction = FotaState.UNKNOWN;
            this.mLogger.d(TAG, "state = mActingDualAction: " + this.dualAction);
            this.errorPending = false;
            if (this.agentFotaState == 0x0101 && this.partnerFotaState == 0x0101) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    FotaEventHandler listener = (FotaEventHandler) it.next();
                    if (listener != null) {
                        listener.onDeviceRebooted();
                    }
                }
            }else{
                notifyError(FotaError.COMMIT_FAIL);
                return;
            }

        }


    }

    /**
     * Clears errorPending before telling handlers, so a failure reported from a listener does not
     * see it set.
     */
    public void notifyError(FotaError fotaError) {
        this.mLogger.d(TAG, "function = notifyError: error: " + fotaError.toString());
        this.errorPending = false;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            FotaEventHandler listener = (FotaEventHandler) it.next();
            if (listener != null) {
                listener.onFailed(fotaError);
            }
        }

    }

    /**
     * Both a successful RHO notification and a side swap during a commit end here.
     */
    public void notifyCompleted() {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                FotaEventHandler listener = (FotaEventHandler) it.next();
                if (listener != null) {
                    listener.onRhoCompleted();
                }
            }
    }


    public void notifyFotaState(byte role, String state, int stateCode) {
        for (FotaObserver observer : this.listenerList) {
            if (observer != null) {
                observer.onFotaState(role, state, stateCode);
            }
        }

    }


    @Override
    public SkipType getFotaState() {
        return this.fotaState;
    }


    /**
     * Returns without change while stages are still queued, so a running sequence is never
     * restarted. The paired query queues StageRequest 8, the commands with last argument 1 for
     * bytes 0 and 1 only when batteryThreshold is non-negative, those with last argument 0 for
     * both, then StageRequest 9. That is 6 entries, or 4 with a threshold of -1. The single query
     * queues at most 3 entries. Polling starts at once with the first.
     */
    public void queryAfterConnected2() {

        LorvevelLogger logger = this.mLogger;
        logger.d(TAG, "function = queryAfterConnected()");
        if (this.stageQueue != null && !this.stageQueue.isEmpty()) {
            logger.d(TAG, "state = mStagesQueue is not empty");
            return;
        }
        role = DeviceRole2.AGENT;
        if (this.dualMode) {
            this.queryDone = false;
            logger.d(TAG, "function = queryDualFotaInfo");
            renewStageQueue2();
            // The static CommandPacket.dirty flag is cleared before any command of the new
            // sequence is built.
            CommandPacket.dirty = false;
            this.stageQueue.offer(new StageRequest(this, 8));
            if (this.batteryThreshold >= 0) {
                this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
                this.stageQueue.offer(new FotaCommand(this, (byte) 1, 1));
            }
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 0));
            this.stageQueue.offer(new FotaCommand(this, (byte) 1, 0));
            this.stageQueue.offer(new StageRequest(this, 9));
            startPollStageQueue();
        } else {
            this.queryDone = false;
            logger.d(TAG, "function = querySingleFotaInfo");
            renewStageQueue2();
            CommandPacket.dirty = false;
            if (this.batteryThreshold >= 0) {
                this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
            }
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 0));
            this.stageQueue.offer(new StageRequest(this, 2));
            startPollStageQueue();
        }
        // A run that is not a role switch starts the listeners' progress from zero.
        if (!this.commitStarted) {
            for (FotaEventHandler listener : this.listeners) {
                if (listener != null) {
                    listener.onProgress(0, DeviceRole2.AGENT);
                }
            }
        }

    }

    @Override
    public void setAgentIsRight(boolean flag) {
        this.agentIsRight=flag;
        if(this.commitStarted&&this.lastAgentIsRight!=flag){
            this.commitStarted=false;
            notifyCompleted();
        }
        this.lastAgentIsRight=flag;
        this.mLogger.d(TAG,"function = notifyAgentIsRight(" + flag + ")");
        Iterator it = this.listenerList.iterator();
        while (it.hasNext()) {
            FotaObserver observer = (FotaObserver) it.next();
            if (observer != null) {
                observer.onAgentIsRight(flag);
            }
        }
    }

    /**
     * Drains stageQueue into a new queue, keeping order and leaving out every entry equal to a
     * command the current stage lists for skipType, duplicates included. If the stage lists none
     * (null), the old queue is returned untouched; otherwise the old queue is left empty, so the
     * caller must use the result, as skipStages does.
     */
    public Queue regenStageQueue(SkipType skipType){
        Queue queue;
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG,"function = reGenStageQueue("+skipType  + ")");
        ConcurrentLinkedQueue concurrentLinkedQueue = new ConcurrentLinkedQueue();
        LinkedList stageCommands = ((FotaStage) this.currentStage).getStageCommands(skipType);
        if(stageCommands==null){
            return this.stageQueue;
        }
        while (this.stageQueue.size()>0){
            PacketSource poll = (PacketSource) this.stageQueue.poll();
            if(!stageCommands.contains(poll)){
                concurrentLinkedQueue.add(poll);
            }
        }
        queue=concurrentLinkedQueue;
        return queue;

    }

    @Override
    public void notifyAgentData(byte[] data) {
        this.agentData=ByteUtils.parseBytes(data);
        for(FotaObserver listener :this.listenerList){
            if(listener!=null){
                listener.onAgentData(DeviceRole2.AGENT.getId(), this.agentData);
            }
        }
    }

    public void renewStageQueue2() {
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG, "function = renewStageQueue()");
        // The old queue is emptied before it is replaced, so any other holder of that reference
        // sees no stages left.
        Queue queue = this.stageQueue;
        if (queue != null) {
            queue.clear();
        }
        this.stageQueue = new ConcurrentLinkedQueue();



    }

    @Override
    public boolean isLongPacketMode() {
        return this.longPacketMode;
    }

    


    
    /**
     * Clears both commit flags before sending, then sends a type 90 packet with id 7171 whose
     * payload is 7, the device type (3 paired, 1 single) and raceType.
     */
    public void sendFailCommand(byte raceType) {
        
        int refDeviceType;
        if (this.dualMode) {
            refDeviceType = 3;
        } else {
            refDeviceType = 1;
        }
        this.commitStarted = false;
        this.committing = false;
        CommandPacket packet = new CommandPacket(new byte[]{7, (byte) refDeviceType, raceType}, (byte) 90, 7171);
        this.device.sendData(packet.toBytes());

    }

    @Override
    public int getMtu() {
        return this.mtu;
    }

    /**
     * If connectionFactory finds no host, device becomes null and no listeners are added.
     * Listeners are keyed by TAG, so the same key is reused for each connection.
     */
    public void connectDevice(String address) {
        this.deviceAddress=address;
        this.device= this.connectionFactory.findHost(address);

        if(this.device!=null){
            this.device.addStateListener(TAG,this.disconnectCallback);
            this.device.addDataListener(TAG,this.connectCallback);

        }
    }

    @Override
    public ProgressConfig getAgentStage() {
        return this.agentStage;
    }

    /**
     * Calls stopPingTimerTask2 first under the same re-entrant lock, which also stops the running
     * stage, then sets busy and resets the static ping counter. The task is type 1, first run
     * after 9000 ms and then every 9000 ms. The wake lock is acquired with a 600000 ms (10 minute)
     * timeout, after which Android releases it even without stopPingTimerTask2.
     */
    public void startPingTimerTask2() {
        this.mLogger.d(TAG,"function = startPingTimerTask()");
        try {
            if(this.pingLock.tryLock()||this.pingLock.tryLock(5000L,TimeUnit.MILLISECONDS)){
                stopPingTimerTask2();
                this.busy=true;
                PingCommand.pingCounter.set(0);
                this.pingTimer=new Timer();
                this.pingTask=new FotaTimerTask(this,1);
                PowerManager powerManager=(PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
                this.wakeLock=powerManager.newWakeLock(1,"MyApp::MyWakelockTag");
                this.wakeLock.acquire(600000L);
                this.mLogger.d(TAG,"acquire WakeLock");
                this.pingTimer.scheduleAtFixedRate(this.pingTask,9000L,9000L);
            }
        }catch (Exception e){
            this.mLogger.e(e);
        } finally {
            if (this.pingLock.isHeldByCurrentThread()) {
                this.pingLock.unlock();
            }
        }

    }


    @Override
    public void cancelLongPacketTimer() {
        LorvevelLogger logger = this.mLogger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (this.longPacketTimer != null && this.longPacketTimer.isAlive()) {
                    this.longPacketTimer.interrupt();
                    this.longPacketTimer = null;
                    logger.d(TAG, "mTimerForLongPacket = null");
                }

            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

    }

    /**
     * The queue must not be empty: poll returns null and start2 would then be called on it.
     * nextStage checks this before calling here.
     */
    public void startPollStageQueue() {
        this.mLogger.d(TAG,"function = startPollStagetQueue()");
        this.busy=true;
        this.stageQueue.size();
        PacketSource removeHead=(PacketSource) this.stageQueue.poll();
        this.currentStage=removeHead;
        ((FotaStage)removeHead).start2();
    }

    @Override
    public void notifyBatteryStatus2(byte status, int level) {
        this.mLogger.d(TAG,"function = notifyBatteryStatus(" + ByteUtils.toHexByte(status) + "; " + level + ")");
        for (FotaObserver observer : this.listenerList) {
            if (observer != null) {
                observer.onBatteryStatus(status, level);
            }
        }
    }

    /**
     * Replaces whatever is queued with a lone CancelStage; retryAction reports a user cancel when
     * this stage is running.
     */
    public void startSendCancelCmd2(){
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG,"function = startSendCancelCmd()");
        this.queryDone = false;
        renewStageQueue2();
        this.stageQueue.offer(new CancelStage(this,dualMode));
        startPollStageQueue();

    }


    @Override
    public void setTransferCount(int transferCount) {
        this.transferCount=transferCount;
    }

    /**
     * A single-device commit: committing is set before the queue is built, so cancelFota2 ignores
     * cancels from here on. The first queued entry starts directly without startPollStageQueue, so
     * busy is left as it was. A negative threshold leaves only StageRequest 4.
     */
    public void startSingleCommit2(int batteryThreshold) {
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG,"function = startSingleCommit(" + batteryThreshold + ")");
        this.queryDone = false;
        this.committing = true;
        // Throws NullPointerException when agentStage is null, after the flags above are set but
        // before the queue is touched.
        this.agentStage.getClass();
        this.batteryThreshold = batteryThreshold;
        renewStageQueue2();
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
        }
        this.stageQueue.offer(new StageRequest(this, 4));
        this.stageQueue.size();
        this.currentStage = (PacketSource) this.stageQueue.poll();
        ((FotaStage) this.currentStage).start2();
        this.switchCount++;

    }

    @Override
    public ProgressConfig getPartnerStage() {
        return this.partnerStage;
    }

    /**
     * The paired form of startSingleCommit2: commands with last argument 1 for bytes 0 and 1 when
     * the threshold is non-negative, then StageRequest 6. It needs a non-null partnerStage.
     */
    public void startTwsCommit2(int batteryThreshold) {
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG,"function = startTwsCommit(" + batteryThreshold + ")");
        this.queryDone = false;
        this.committing = true;
        this.partnerStage.getClass();
        this.batteryThreshold = batteryThreshold;
        renewStageQueue2();
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new FotaCommand(this, (byte) 0, 1));
            this.stageQueue.offer(new FotaCommand(this, (byte) 1, 1));
        }
        this.stageQueue.offer(new StageRequest(this, 6));
        this.stageQueue.size();
        this.currentStage = (PacketSource) this.stageQueue.poll();
        ((FotaStage) this.currentStage).start2();
        this.switchCount++;
    }

    @Override
    public int getTransferCount() {
        return this.transferCount;
    }

    /**
     * Stops the stage, the timer (sending cancelTx only if a timer existed), the task and the wake
     * lock, in that order, under pingLock; any exception is logged and the remaining steps are
     * skipped.
     */
    public void stopPingTimerTask2() {
        ReentrantLock lock = this.pingLock;
        LorvevelLogger logger = this.mLogger;
        logger.d(TAG,"function = stopPingTimerTask()");
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (this.currentStage != null) {
                    ((FotaStage) this.currentStage).stop2();
                }
                if (this.pingTimer != null) {
                    this.pingTimer.cancel();
                    this.pingTimer = null;
                    this.device.cancelTx("LorvevelFOTA");
                }
                if (this.pingTask != null) {
                    this.pingTask.cancel();
                    this.pingTask = null;
                }
                if (this.wakeLock != null) {
                    logger.d(TAG, "release WakeLock");
                    this.wakeLock.release();
                    this.wakeLock = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public void setFotaState(SkipType state) {
        this.fotaState=state;
    }



    /**
     * Cancels both the retry timer and the response timeout timer; callers already holding
     * respLock re-enter it.
     */
    public void cancelRespTimers() {
        LorvevelLogger logger = this.mLogger;
        ReentrantLock lock = this.respLock;
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (this.retryTimer != null) {
                    this.retryTimer.cancel();
                    this.retryTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRetryTask");
                }
                if (this.respTimer != null) {
                    this.respTimer.cancel();
                    this.respTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRspTimeout");
                }
            }

        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

    }

    @Override
    public boolean isFlashAllowed() {
        return this.flashAllowedFlag;
    }

    @Override
    public void notifyFotaError(String error) {
        LogUtil.log(this.mLogger, "fota_step = Error, error = ", error, "");
        for (FotaObserver observer : this.listenerList) {
            if (observer != null) {
                observer.onError(error);
            }
        }
    }

    /**
     * The single-device state is two bytes, low byte first; for example {0x01, 0x01} gives 0x0101.
     * The value goes to a runnable posted on handler one second later, after busy and flashAllowed
     * are cleared.
     */
    @Override
    public void handleQueriedStates2(byte[] statesBytes) {
        String formatState = ByteUtils.formatState(statesBytes);
        LogUtil.log(this.mLogger, "fota_step = agent state: ", formatState, "");
        notifyFotaState(DeviceRole2.AGENT.getId(), formatState, ByteUtils.toInt(statesBytes[1], statesBytes[0]));
        this.historyState = ((statesBytes[1] & 0xff) << 8) | (statesBytes[0] & 0xff);
        this.mLogger.d(TAG,"function = handleQueriedStates()");
        LorvevelLogger logger = this.mLogger;
        LogHelper.logInt(new StringBuilder("state = historyState: "), this.historyState, logger,TAG);
        this.busy = false;
        this.flashAllowed = false;
        int i = this.historyState;
        Handler handler = this.handler;
        c0_2 runnable = new c0_2(this,i,1);
        handler.postDelayed(runnable,1000L);


    }


    @Override
    public AbstractHost getTransport() {
        return this.device;

    }

    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel=batteryLevel;
    }

    @Override
    public int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    public void setLongPacketMode(boolean on) {
        this.longPacketMode=on;
    }

    @Override
    public InputStream getPartnerInputStream() {
        return this.partnerInputStream;
    }

    @Override
    public int getBatteryThreshold() {
        // Logs the stored threshold on every read; a negative value makes the query and commit
        // sequences skip their commands with last argument 1.
        LorvevelLogger logger = this.mLogger;
        LorvevelLogger logger2 = logger;
        LogHelper.logInt(LogUtil.buildLog(logger, TAG, "function = getBatteryThrd()", "variable = mBatteryThrd: "), this.batteryThreshold, logger2, TAG);
        return this.batteryThreshold;
    }

    @Override
    public boolean isAgentIsRightFlag() {
        return this.agentIsRight;
    }

    @Override
    public void setFotaFlags(byte fotaFlags) {
        this.fotaFlags=fotaFlags;
    }

    @Override
    public InputStream getAgentInputStream() {
        return this.agentInputStream;
    }



    @Override
    public int getPacketSize() {
        return this.packetSize;
    }



    @Override
    PacketSource runningStage() {
        return this.currentStage;
    }

    @Override
    void stopResponseTimers() {
        cancelRespTimers();
    }

    @Override
    void skipStages(SkipType skip) {
        // Replaces the queue with the filtered copy, since regenStageQueue empties the old one.
        this.stageQueue = regenStageQueue(skip);
    }

    @Override
    void continueStage(int raceType) {
        actionAfterStageIncomplete(this, raceType);
    }

    /**
     * Set while the link is down to drop the running update once it is back instead of
     * resuming it.
     */
    public boolean pendingReinit;

    /** Drops the running update: no stage, no timers, no acting action. */
    public void reinit() {
        // Order: timers first so no retry fires, then the ping stop, which also stops the stage
        // and frees the wake lock, then a fresh queue. Setting dualAction to UNKNOWN lets the next
        // StartFota through notifyDualAction2 rather than being dropped as a repeat.
        this.mLogger.d(TAG, "function = reinit()");
        cancelRespTimers();
        stopPingTimerTask2();
        renewStageQueue2();
        this.currentStage = null;
        this.dualAction = FotaState.UNKNOWN;
    }

    /**
     * The commit's role handover made the other bud the agent, so the sides swap.
     */
    public void onRoleSwitched() {
        this.mLogger.d(TAG, "function = onRoleSwitched()");
        // Goes through setAgentIsRight, so during a commit the flipped side differs from the last
        // one and onRhoCompleted fires.
        setAgentIsRight(!this.agentIsRight);
    }

    /**
     * After a reconnect the queued stages are dropped and the states queried again; the next
     * action follows from them. Runs on its own thread after 100 ms.
     */
    public static void resumeAfterReconnect(FotaManager manager) {
        // An interrupt during the 100 ms wait ends the thread without resuming. The queue and
        // stage are cleared first because queryAfterConnected2 does nothing while stages are still
        // queued.
        new Thread(() -> {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
            manager.stageQueue.clear();
            manager.currentStage = null;
            manager.queryAfterConnected2();
        }).start();
    }

    @Override
    public void nextStage() {
        // On an empty queue only currentStage is cleared; busy keeps its value.
        if (this.stageQueue.isEmpty()) {
            this.currentStage = null;
            return;
        }
        startPollStageQueue();
    }
}
