/*
 * Drives firmware-over-the-air updates of one device or of an agent/partner pair. It fills a queue
 * of BaseTask steps and runs them one at a time. Each flow clears or replaces cmdQueue, offers
 * tasks in a fixed order and calls runNextCommand, which polls the head into currentCmd and starts
 * it. Response and delayed-command timers, each guarded by its own static lock, watch the running
 * step, and handleStageNotCompleted decides whether to wait or proceed. Device states and task
 * counters come back through handleQueriedStates4, notifyDualAction, notifySingleAction and
 * reportProgress, which turn them into listener callbacks. Stopping goes through cleanForStop2,
 * which wakes any waitForEvent caller, cancels both timers and empties the queue.
 */
package lorvevel.fota;

import android.os.Handler;

import androidx.datastore.preferences.protobuf.l_2;

import app.text.PooledCharBuffer;
import app.text.TaskWorker;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import parser.ListFileReader;

import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.SwitchRunnable;
import app.bytes.BytePair;
import app.host.AbstractHost;
import app.relay.Opcode;
import fota.LayoutState;
import fota.commands.BatteryCheckTask;
import fota.commands.CheckIntegrityTask;
import fota.commands.DiscoveryThread;
import fota.commands.EraseFlashPartitionTask;
import fota.commands.FinalizeTask;
import fota.commands.FotaCommandTask;
import fota.commands.QueryPartitionInfoTask;
import fota.commands.StopTask;
import fota.commands.CompareTask;
import fota.commands.ComparePartitionTask;
import fota.commands.SendLengthTask;
import fota.commands.ResetTask;
import fota.commands.WriteDataTask;
import fota.commands.SetStateTask;
import fota.commands.ByteCommandTask;
import app.relay.CheckIntegrityStorageRelay;
import app.relay.StopRelay;
import app.relay.EraseFlashPartitionRelay;
import app.relay.FinalizeRelay;
import app.relay.ComparePartitionRelayTask;
import role.DeviceRole2;
import app.connection.ConnectionManager;
import util.ByteUtils;
import link.BleAddress;
import link.LinkAddress;
import link.SppAddress;
import logging.LogUtil;
import model.BatteryOpcode;
import model.BatteryStatus;
import model.DualAction;
import model.FileSystemInfo;
import model.FotaStateInfo;
import model.SingleAction;
import unnamed.LogHelper;
import nvkey.NvkeyEntry;
import destination.DestinationInfo;
import task.BaseTask;
import fota.stage.SkipType;

/**
 * Most state lives in public fields that tasks and listeners read and write directly.
 * isFlowActive, isQueryPending and the three locks are static, so every instance shares them.
 */
public final class FotaManager {
    private static final String TAG = "Airoha1562FotaMgr";
    /**
     * Set by start3 and on each runNextCommand call. handleQueriedStates4 reads it for state
     * 65535.
     */
    public static boolean isFlowActive = false;
    /**
     * Set by start3 and cleared by startDualFota2. In handleQueriedStates4 it makes the first 529
     * or 546 report after start3 lead to StartFota or RestoreNewFileSystem instead of Commit or
     * Reset, and it is cleared when used.
     */
    public static boolean isQueryPending = false;
    /**
     * Holds pending tasks in run order. resetCmdQueue replaces the instance, so code must read
     * this field each time instead of keeping an old reference.
     */
    public ConcurrentLinkedQueue cmdQueue;
    /**
     * The task last polled by runNextCommand or startCommitProcess; abort, proceed and the
     * disconnected flag are applied to it.
     */
    public BaseTask currentCmd;
    public HostEventDispatcher fotaCallbacks;
    /**
     * Timer for the delayed-command path of handleStageNotCompleted. stopDelayedCmdTimer cancels
     * and nulls it under delayedCmdLock, and only a null value lets a new one be scheduled.
     */
    public Timer delayedCmdTimer;
    /**
     * Holds the response-timeout Timer that startRspTimer creates and stopRspRelatedTimer cancels,
     * both under rspTimerLock.
     */
    public Timer delayedCmdTimerUnused;
    /**
     * Task scheduled on delayedCmdTimer, built as TimeoutTimerTask with second argument 0.
     */
    public TimeoutTimerTask delayedCmdTask;
    /**
     * Task scheduled for the response timeout, built as TimeoutTimerTask with second argument 1.
     */
    public TimeoutTimerTask rspTimeoutTask;
    /**
     * Guards the combined step in cleanForStop2 that cancels both timers and clears cmdQueue.
     */
    public static final Object cmdQueueLock = new Object();
    public static final Object rspTimerLock = new Object();
    public static final Object delayedCmdLock = new Object();
    public ListenerManager dispatcher;
    public boolean isAgentOnly;
    public FotaStateInfo stageInfo;
    public FileSystemInfo singleFotaInfo;
    public boolean isPaused;
    public ConnectionManager connectionHelper;
    public Handler mainHandler;
    public LorvevelLogger logger;
    public DeviceRole2 activeRole;
    public byte lastStatus;
    public DeviceRole2 targetRole;
    public DualAction dualAction;
    public SingleAction singleAction;
    public String agentVersion;
    public String partnerVersion;
    public String fileSystemVersion;
    public String rofsVersion;
    public String binFilePath;
    public String leftFilePath;
    public String fileSystemPath;
    public File agentBinFile;
    public File partnerBinFile;
    public File fileSystemBinFile;
    /**
     * Kept so getFileSystemInputStream can try to rewind it before opening a new stream.
     */
    public FileInputStream fileSystemStream;
    public ConcurrentHashMap secondPayloadMap;
    /**
     * startCommitProcess compares this with 785 in the dual path and 529 in the single path to
     * choose commit over reset. The same two numbers are passed to the SetStateTask that ends
     * queueAgentBinCompare.
     */
    public int agentFotaState;
    public int partnerFotaState;
    public boolean isResumeFota;
    /**
     * When false, notifyDualAction and notifySingleAction report INTERRUPTED instead of posting
     * the next flow.
     */
    public boolean isFlashAllowed;
    public String deviceAddress;
    public boolean isDualFota;
    public long agentBinSize;
    public long partnerBinSize;
    public long fileSystemBinSize;
    public ConcurrentHashMap firstPayloadMap;
    public BytePair stateHolder;
    /**
     * Its length carries the battery threshold set in start3, and its buffer carries the dual
     * action set in notifyDualAction.
     */
    public PooledCharBuffer stateInfo;
    public AbstractHost transport;
    public HostDataListener hostDataListener;
    public boolean isNeedToUpdateFileSystem;
    /**
     * start3 stores the battery threshold in b, and notifySingleAction stores the single action in
     * d.
     */
    public l_2 progressState;
    public ListenerManager fotaListener;
    public String pendingFilePath;
    public String pendingFilePath2;
    /**
     * Runs the queued steps again after delayMs, when the link is back with steps left.
     */
    public final void continueStages(int delayMs) {
        logger.d(TAG, "continueStages(" + delayMs + ")");
        // Posted on mainHandler, so the body runs on that handler's thread. The emptiness check
        // happens at run time because a cancel or reset may have cleared the queue during the
        // delay, and runNextCommand needs at least one task.
        mainHandler.postDelayed(() -> {
            if (!cmdQueue.isEmpty()) {
                runNextCommand();
            }
        }, (long) delayMs);
    }

    public DestinationInfo partnerDestination;
    public byte audioChannel;
    public boolean isAudioChannelTwo;
    public String agentFsVersion;
    public String partnerFsVersion;
    /**
     * Monitor that waitForEvent waits on and cleanForStop2 notifies.
     */
    public final Object eventLock = new Object();
    /** Told when a file-system restore is aborted for want of an image path. */
    public final FotaExListener restoreListener = new FotaExListener(this);

    /**
     * Waits up to timeoutMs for the event a commit step expects, the device dropping the link;
     * eventLock is notified when it comes.
     */
    public final void waitForEvent(long timeoutMs) {
        synchronized (eventLock) {
            try {
                eventLock.wait(timeoutMs);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again after wait cleared it, so the caller can still see
                // it. The method then returns as it would on a timeout.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops the update at once by sending stop and reset frames straight to the transport, instead
     * of queuing them as cancel does. Each frame comes from executing a task and taking its
     * pendingCommand payload with argument 0. The current task is aborted and the queue cleared
     * before anything is sent, so no queued step can run in between. Any exception is logged and
     * not rethrown, and frames after the failing one are not sent.
     */
    public static void sendCancelCommand(FotaManager fota, byte stopReason) {
        LorvevelLogger log = fota.logger;
        LogUtil.logByte("sendCancelCmdByReason(): stopReason= ", stopReason, log, TAG);
        try {
            BaseTask current = fota.currentCmd;
            if (current != null) {
                current.abort();
            }

            ConcurrentLinkedQueue queue = fota.cmdQueue;
            if (queue != null) {
                queue.clear();
            }

            fota.cleanForStop2();

            // Every stop task built here gets the same one-byte payload; stopReason is passed
            // separately.
            byte[] payload = {-1};
            // For a pair, the relay stop goes first, followed by a reset with 1 unless isAgentOnly
            // is set. The local stop and its reset with 0 follow in the same pattern.
            if (fota.isDualFota) {
                StopRelay relayStop = new StopRelay(fota, payload, stopReason);
                relayStop.execute();
                fota.transport.sendData(relayStop.pendingCommand.getPayload((byte) 0));

                if (!fota.isAgentOnly) {
                    ResetTask relayReset = new ResetTask(fota, 1);
                    relayReset.execute();
                    fota.transport.sendData(relayReset.pendingCommand.getPayload((byte) 0));
                }
            }

            StopTask stopTask = new StopTask(fota, payload, stopReason);
            stopTask.execute();
            fota.transport.sendData(stopTask.pendingCommand.getPayload((byte) 0));

            if (!fota.isAgentOnly) {
                ResetTask reset = new ResetTask(fota, 0);
                reset.execute();
                fota.transport.sendData(reset.pendingCommand.getPayload((byte) 0));
            }
            // Pending transmissions under the "LorvevelFOTA" tag are dropped after the stop frames
            // are handed over.
            fota.transport.cancelTx("LorvevelFOTA");
        } catch (Exception e) {
            log.e(e);
        }
    }

    /**
     * Called when a response arrives but the current task still has work. If the task's own queue
     * is empty, it only arms a 6000 ms response timer. Otherwise it acts only when respCode equals
     * the task's packetFlag, and any other code is ignored.
     */
    public static void handleStageNotCompleted(FotaManager fota, int respCode) {
        fota.logger.d(TAG, "actionAfterStageNotCompleted");

        if (fota.currentCmd.queue.isEmpty()) {
            fota.logger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            fota.startRspTimer(6000);
        } else if (respCode == fota.currentCmd.packetFlag) {
            // With delayed commands on, the first matching response arms the response timer and
            // schedules a TimeoutTimerTask after BaseTask.delayedCmdDelayMs. While delayedCmdTimer
            // is set, later matches do nothing. startDualFota2 turns this mode off, so that flow
            // always takes the else branch.
            if (BaseTask.useDelayedCmd) {
                if (fota.delayedCmdTimer == null) {
                    fota.logger.d(TAG, "start mTimerForDelayedCmd");
                    fota.startRspTimer(6000);
                    int delay = BaseTask.delayedCmdDelayMs;
                    
                    fota.logger.d(TAG, "startDelayedCmdTimer");
                    // Cancelling any old timer inside the same lock keeps at most one delayed task
                    // pending.
                    synchronized(delayedCmdLock) {
                        fota.stopDelayedCmdTimer();
                        fota.logger.d(TAG, "new mTimerForDelayedCmd");
                        fota.delayedCmdTimer = new Timer();
                        fota.delayedCmdTask = new TimeoutTimerTask(fota, 0);
                        fota.delayedCmdTimer.schedule(fota.delayedCmdTask, (long)delay);
                    }
                }
            } else {
                // Without delays the task proceeds on each matching response, after any leftover
                // delayed timer is cancelled.
                fota.stopDelayedCmdTimer();
                fota.currentCmd.proceed();
            }
        }
    }

    /**
     * Returns opcodes 0 and 1. The info queries pass both, while the agent and partner image flows
     * use only 0 and the two file-system flows only 1.
     */
    public static Opcode[] createFlagArray() {
        return new Opcode[]{new Opcode((byte)0), new Opcode((byte)1)};
    }

    /**
     * Records one image and its size: type 0 is the agent, 1 the partner and 2 the file system.
     * Any type outside 0..2 returns false and changes nothing. File.length gives 0 for a missing
     * file, so existence is not checked here; the compare methods catch FileNotFoundException when
     * they open the file.
     */
    public final boolean setInputFile2(int type, String filePath) {
        LorvevelLogger log = this.logger;
        log.d(TAG, "setInputFile()");
        log.d(TAG, "filePath= ".concat(filePath));
        LogHelper.logInt(new StringBuilder("type= "), type, log, TAG);

        if (type < 0 || type > 2) {
            return false;
        }
        if (type == 0) {
            log.d(TAG, "fota Agent bin: ".concat(filePath));
            this.agentBinFile = new File(filePath);
            this.agentBinSize = this.agentBinFile.length();
            log.d(TAG, "fota Agent bin size: " + this.agentBinSize);
            return true;
        }
        if (type == 1) {
            log.d(TAG, "fota Partner bin: ".concat(filePath));
            this.partnerBinFile = new File(filePath);
            this.partnerBinSize = this.partnerBinFile.length();
            log.d(TAG, "fota Partner bin size: " + this.partnerBinSize);
            return true;
        }
        if (type == 2) {
            log.d(TAG, "fota file system bin: ".concat(filePath));
            this.fileSystemBinFile = new File(filePath);
            this.fileSystemBinSize = this.fileSystemBinFile.length();
            log.d(TAG, "fota file system bin size: " + this.fileSystemBinSize);
            return true;
        }
        return true;
    }

    /**
     * Stores the flag and passes it to each non-null registered listener through
     * onFileSystemTypeReceived. The flag also halves progress in reportProgress and makes state
     * 257 lead to RestoreNewFileSystem in handleQueriedStates4. Both info queries reset it to
     * false.
     */
    public final void setNeedToUpdateFileSystem(boolean isNeedToUpdateFileSystem) {
        this.isNeedToUpdateFileSystem = isNeedToUpdateFileSystem;
        LorvevelLogger log = this.logger;
        LogHelper.logBool(new StringBuilder("mIsNeedToUpdateFileSystem = "), this.isNeedToUpdateFileSystem, log, TAG);
        ListenerManager manager = this.dispatcher;
        boolean isNeedToUpdateFileSystem2 = this.isNeedToUpdateFileSystem;

        for (FotaEventListener next : (Collection<FotaEventListener>)manager.listeners.values()) {
            if (next != null) {
                next.onFileSystemTypeReceived(isNeedToUpdateFileSystem2);
            }
        }
    }

    /**
     * Begins a session. It stores the address and mode flags, puts batteryThreshold into both
     * stateInfo.length and progressState.b, sets both actions to UNKNOWN and empties the queue. If
     * the link is already up, it queues and starts the dual or single info query at once.
     * Otherwise it opens a host for the address, registers the dispatcher and data listener under
     * one key, and returns without queuing anything.
     */
    public final void start3(LinkAddress address, int batteryThreshold, boolean agentOnly, boolean dualFota) {
        HostEventDispatcher dispatcher = fotaCallbacks;
        LorvevelLogger log = logger;
        log.d("AirohaFotaMgrEx1562", "start()");

        deviceAddress = (address.address);
        isDualFota = dualFota;
        isAgentOnly = agentOnly;

        PooledCharBuffer stateBuf2 = stateInfo;
        stateBuf2.length = batteryThreshold;

        progressState.b = batteryThreshold;
        dualAction = DualAction.UNKNOWN;
        singleAction = SingleAction.UNKNOWN;
        resetCmdQueue();
        isFlowActive = true;
        isQueryPending = true;

        ConnectionManager connection = connectionHelper;

        if (connection.isConnected(deviceAddress)) {
            log.d(TAG, "queryAfterConnected()");
            if (isDualFota) {
                queryDualFotaInfo2();
                return;
            } else {
                querySingleFotaInfo2();
                return;
            }
        } else {
            HashMap map = new HashMap();
            map.put("AirohaFotaMgrEx1562", dispatcher);

            // Only SPP and GATT_LE addresses open a host. For any other type, transport keeps its
            // old value, and listeners are added to it if it is not null.
            switch (address.type) {
                case SPP:
                    transport = connection.createHost((SppAddress) address, map);
                    break;
                case GATT_LE:
                    transport = connection.createHost((BleAddress) address, map);
                    break;
                default:
                    break;
            }

            AbstractHost host = transport;
            if (host != null) {
                host.addStateListener("AirohaFotaMgrEx1562", dispatcher);
                transport.addDataListener("AirohaFotaMgrEx1562", hostDataListener);
                return;
            }
        }
    }

    /**
     * Queues the last phase after the images are written; the parameter is only logged. For a
     * pair, agentFotaState 785 gives TwsCommit: battery checks 2 and 0, relay and local integrity
     * checks, then commands 10 and 3. Any other state gives Reset with commands 9, 2, 11 and 4.
     * BaseTask.cmdSequence restarts at 0 with each new queue.
     */
    public final void startCommitProcess(int p) {
        LorvevelLogger l = logger;
        l.d("AirohaFotaMgrEx1562","startCommitProcess: batteryThrd= " + p);
        LogHelper.logInt(new StringBuilder("mAgentFotaState: "), agentFotaState, l, "AirohaFotaMgrEx1562");
        if (isDualFota) {
            if (agentFotaState == 785) {
                // Clearing both paths before a commit changes the file-system split that
                // reportProgress applies.
                binFilePath = null;
                leftFilePath = null;
                dualAction = DualAction.TwsCommit;
                logger.d(TAG, "startTwsCommit");
                resetCmdQueue();
                BaseTask.cmdSequence = 0;
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 2));
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 0));
                cmdQueue.offer(new app.relay.CheckIntegrityStorageRelay(this));
                cmdQueue.offer(new fota.commands.CheckIntegrityTask(this));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 10));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 3));
                runNextCommand();
            } else {
                dualAction = DualAction.Reset;
                logger.d(TAG, "startTwsReset");
                resetCmdQueue();
                BaseTask.cmdSequence = 0;
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 2));
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 0));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 9));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 2));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 11));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 4));
                runNextCommand();
            }
        } else if (agentFotaState == 529) {
            binFilePath = null;
            leftFilePath = null;
            singleAction = SingleAction.Commit;
            logger.d(TAG, "startSingleCommit");
            resetCmdQueue();
            BaseTask.cmdSequence = 0;
            if (targetRole == DeviceRole2.PARTNER) {
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 2));
                cmdQueue.offer(new app.relay.CheckIntegrityStorageRelay(this));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 10));
            } else {
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 0));
                cmdQueue.offer(new fota.commands.CheckIntegrityTask(this));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 3));
            }
            cmdQueue.size();
            // The first task is polled and started here without runNextCommand, so isFlowActive
            // keeps whatever value it had.
            currentCmd = (BaseTask) cmdQueue.poll();
            currentCmd.start();
        } else {
            singleAction = SingleAction.Reset;
            logger.d(TAG, "startSingleReset");
            resetCmdQueue();
            BaseTask.cmdSequence = 0;
            if (targetRole == DeviceRole2.PARTNER) {
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 2));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 9));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 11));
            } else {
                cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 0));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 2));
                cmdQueue.offer(new fota.commands.FotaCommandTask(this, 4));
            }
            cmdQueue.size();
            currentCmd = (BaseTask) cmdQueue.poll();
            currentCmd.start();
        }
        // Every path sets activeRole to AGENT, but only after the first task has already been
        // started.
        activeRole = DeviceRole2.AGENT;
    }

    /**
     * Runs the action held in fileSystemPath.buffer and uses its length as the battery threshold.
     * The parameter is a PooledCharBuffer holder of the same kind as stateInfo, not a path.
     */
    public final void startDualFota2(String agentPath, String partnerPath, PooledCharBuffer fileSystemPath) {
        LorvevelLogger log = logger;
        log.d(TAG, "startDualFota()");

        // These BaseTask statics are shared by all tasks. Turning delayed commands off makes
        // handleStageNotCompleted proceed on each matching response in this flow.
        BaseTask.delayedCmdDelayMs = 200;
        BaseTask.retryLimit = 4;
        BaseTask.useDelayedCmd = false;
        
        int batteryThrd = fileSystemPath.length;
        stateInfo.length = batteryThrd;
        isDualFota = true;
        isQueryPending = false;
        BaseTask.cmdSequence = 0;

        // Only StartFota, RestoreNewFileSystem and UpdateNvr queue work. Any other action returns
        // and leaves the queue as it was.
        DualAction action = (DualAction) fileSystemPath.buffer;
        if (action == DualAction.StartFota) {
            log.d(TAG, "startUpdateDualFotaPartition");
            log.d(TAG, "agentFilePath: ".concat(agentPath));
            log.d(TAG, "partnerFilePath: ".concat(partnerPath));
            // The order matters: query and compare steps, then the agent image flow ending in
            // SetStateTask 785, then the partner relay flow, then byte commands 3 and 7.
            // setInputFile2 must run before each compare method, because those methods open
            // agentBinFile and partnerBinFile while queuing.
            resetCmdQueue();
            queueQueryCommands();
            queueCompareCommands();
            setInputFile2(0, agentPath);
            queueAgentBinCompare(true);
            setInputFile2(1, partnerPath);
            queuePartnerBinCompare();
            byte[] data = {-1};
            cmdQueue.offer(new ByteCommandTask(this, data, 3));
            cmdQueue.offer(new ByteCommandTask(this, data, 7));
            runNextCommand();
            return;
        } else {
            // Here agentPath is the file-system image. The compare steps come before the query
            // steps, the reverse of StartFota, and SetStateTask 802 is queued for 1 and then 0
            // after both partition flows.
            if (action == DualAction.RestoreNewFileSystem) {
                log.d(TAG, "startUpdateDualFileSystemPartition");
                log.d(TAG, "filePath: ".concat(agentPath));
                setInputFile2(2, agentPath);
                resetCmdQueue();
                queueCompareCommands();
                queueQueryCommands();
                queueFileSystemCompare();
                queueFileSystemRelayCompare();
                cmdQueue.offer(new fota.commands.SetStateTask(this, 802, 1));
                cmdQueue.offer(new fota.commands.SetStateTask(this, 802, 0));
                byte[] data = {-1};
                cmdQueue.offer(new fota.commands.ByteCommandTask(this, data, 3));
                cmdQueue.offer(new fota.commands.ByteCommandTask(this, data, 7));
                runNextCommand();
                return;
            } else if (action == DualAction.UpdateNvr) {
                // Both paths must be non-empty; otherwise nothing is cleared, queued or run.
                if (!agentPath.isEmpty() && !partnerPath.isEmpty()) {
                    resetCmdQueue();
                    cmdQueue.offer(new fota.commands.FotaCommandTask(this, 7));
                    // Each list file yields entries with a hex key and a hex value. A null entries
                    // list skips that side, including its opening command (5 for the first file,
                    // 12 for the second) and its closing one (4 or 11).
                    ListFileReader fileReader1 = new ListFileReader(agentPath);
                    fileReader1.parse();
                    ArrayList entries = fileReader1.entries;
                    if (entries != null) {
                        if (!isAgentOnly) {
                            cmdQueue.offer(new fota.commands.FotaCommandTask(this, 5));
                        }
                        for (Object entry : entries) {
                            NvkeyEntry e = (NvkeyEntry) entry;
                            byte[] hexBytes = ByteUtils.hexToBytes(e.value);
                            // Each value becomes a length task followed by a write task for the
                            // same role: 0 for the first file, 1 for the second. The key is parsed
                            // in base 16, so key "1F" writes to 31. The length is the size of the
                            // hexToBytes result.
                            cmdQueue.offer(new fota.commands.SendLengthTask(this, (short) hexBytes.length, 0));
                            cmdQueue.offer(new fota.commands.WriteDataTask(this, Integer.valueOf(e.key, 16), ByteUtils.hexToBytes(e.value), 0));
                        }
                    }
                    ListFileReader fileReader2 = new ListFileReader(partnerPath);
                    fileReader2.parse();
                    ArrayList entries2 = fileReader2.entries;
                    if (entries2 != null) {
                        if (!isAgentOnly) {
                            cmdQueue.offer(new fota.commands.FotaCommandTask(this, 12));
                        }
                        for (Object entry2 : entries2) {
                            NvkeyEntry e2 = (NvkeyEntry) entry2;
                            byte[] hexBytes2 = ByteUtils.hexToBytes(e2.value);
                            cmdQueue.offer(new fota.commands.SendLengthTask(this, (short) hexBytes2.length, 1));
                            cmdQueue.offer(new fota.commands.WriteDataTask(this, Integer.valueOf(e2.key, 16), ByteUtils.hexToBytes(e2.value), 1));
                        }
                    }
                    // The closing commands run in reverse order of the openers: 11 for the second
                    // file comes before 4 for the first.
                    if (entries2 != null) {
                        cmdQueue.offer(new fota.commands.FotaCommandTask(this, 11));
                    }
                    if (entries != null) {
                        cmdQueue.offer(new fota.commands.FotaCommandTask(this, 4));
                    }
                    runNextCommand();
                }
            }
        }
    }

    /**
     * Takes the head of cmdQueue as currentCmd and starts it. The queue must hold at least one
     * task, because poll returns null on an empty queue and start is then called on that result.
     */
    public final void runNextCommand() {
        isFlowActive = true;
        cmdQueue.size();
        currentCmd = (BaseTask) cmdQueue.poll();
        currentCmd.start();
    }
    
    /**
     * Replaces any running response timer with a new one that fires a TimeoutTimerTask with second
     * argument 1 after timeoutMs; handleStageNotCompleted passes 6000. Calling it again restarts
     * the countdown.
     */
    public final void startRspTimer(int timeoutMs) {
        logger.d(TAG, "startRspTimer");
        synchronized(rspTimerLock) {
            stopRspRelatedTimer();
            logger.d(TAG, "new mTimerForRspTimeout");
            delayedCmdTimerUnused = new Timer();
            rspTimeoutTask = new TimeoutTimerTask(this, 1);
            delayedCmdTimerUnused.schedule(rspTimeoutTask, (long)timeoutMs);
        }
    }

    /**
     * Does nothing when neither field is set. Afterwards both are null, which
     * handleStageNotCompleted reads as no delayed command pending.
     */
    public final void stopDelayedCmdTimer() {
        logger.d(TAG, "stopDelayedCmdTimer");
        synchronized(delayedCmdLock) {
            if (delayedCmdTimer != null) {
                delayedCmdTimer.cancel();
                delayedCmdTimer = null;
                logger.d(TAG, "canceled mTimerForDelayedCmd");
            }
            if (delayedCmdTask != null) {
                delayedCmdTask.cancel();
                delayedCmdTask = null;
                logger.d(TAG, "canceled mTimerTaskForDelayedCmd");
            }
        }
    }

    /**
     * Follows the same pattern for the response timer. startRspTimer calls this inside the same
     * lock before creating a new timer, which works because Java monitors are reentrant.
     */
    public final void stopRspRelatedTimer() {
        logger.d(TAG, "stopRspRelatedTimer");
        synchronized(rspTimerLock) {
            if (delayedCmdTimerUnused != null) {
                delayedCmdTimerUnused.cancel();
                delayedCmdTimerUnused = null;
                logger.d(TAG, "mTimerForRspTimeout.cancel()");
            }
            if (rspTimeoutTask != null) {
                rspTimeoutTask.cancel();
                rspTimeoutTask = null;
                logger.d(TAG, "mTimerTaskForRspTimeout.cancel()");
            }
        }
    }

    /**
     * The first listener stored under a key stays; a later call with the same key is ignored
     * rather than replacing it.
     */
    public final void registerCallback(String key, FotaEventListener fotaEventListener) {
        ListenerManager manager = dispatcher;
        synchronized(manager) {
            if (!manager.listeners.containsKey(key)) {
                manager.listeners.put(key, fotaEventListener);
            }
        }
    }

    /**
     * Keeps at most one payload per map under the fixed key "0xF2B5", with the newest call
     * replacing the older entry. useFirst selects firstPayloadMap, otherwise secondPayloadMap is
     * used; each map is created on first use. ConcurrentHashMap rejects null values, so data must
     * not be null.
     */
    public final void storePayload(boolean useFirst, byte[] data) {
        if (useFirst) {
            if (firstPayloadMap == null) {
                firstPayloadMap = new ConcurrentHashMap();
            }
            if (firstPayloadMap.containsKey("0xF2B5")) {
                firstPayloadMap.remove("0xF2B5");
            }
            firstPayloadMap.put("0xF2B5", data);
        } else {
            if (secondPayloadMap == null) {
                secondPayloadMap = new ConcurrentHashMap();
            }
            if (secondPayloadMap.containsKey("0xF2B5")) {
                secondPayloadMap.remove("0xF2B5");
            }
            secondPayloadMap.put("0xF2B5", data);
        }
    }

    /**
     * Unlike sendCancelCommand, this queues the stop and reset tasks and lets runNextCommand send
     * them one by one. cleanForStop2 runs before the tasks are offered, because it clears the
     * queue. For a pair the order is relay stop, local stop, then resets 1 and 0 unless
     * isAgentOnly is set. A single device gets only the local stop and reset 0.
     */
    public final void cancel() {
        LorvevelLogger log = logger;
        log.d("AirohaFotaMgrEx1562", "Cancel()");

        if (isDualFota) {
            dualAction = DualAction.Cancel;
            log.d(TAG, "cancelDualFota(): stopReason" + 0);
            cleanForStop2();

            BaseTask current = currentCmd;
            if (current != null) {
                current.abort();
            }

            byte[] data = {-1};
            cmdQueue.offer(new StopRelay(this, data, (byte) 0));
            cmdQueue.offer(new StopTask(this, data, (byte) 0));
            
            if (!isAgentOnly) {
                cmdQueue.offer(new ResetTask(this, 1));
                cmdQueue.offer(new ResetTask(this, 0));
            }

            // Pending transmissions are dropped before the first stop task starts, so the stop
            // does not wait behind queued data.
            transport.cancelTx("LorvevelFOTA");
            runNextCommand();
        } else {
            singleAction = SingleAction.Cancel;
            log.d(TAG, "cancelSingleFota(): stopReason" + 0);
            cleanForStop2();

            BaseTask current2 = currentCmd;
            if (current2 != null) {
                current2.abort();
            }

            byte[] data2 = {-1};
            cmdQueue.offer(new StopTask(this, data2, (byte) 0));
            
            if (!isAgentOnly) {
                cmdQueue.offer(new ResetTask(this, 0));
            }

            transport.cancelTx("LorvevelFOTA");
            runNextCommand();
        }
    }

    /**
     * Marks the current task disconnected and wakes any thread in waitForEvent. It then cancels
     * both timers and empties the queue under cmdQueueLock, so any new tasks must be offered after
     * this call returns.
     */
    public final void cleanForStop2() {
        logger.d(TAG, "cleanForStop()");
        // A commit step waiting for the link to drop goes on now.
        synchronized (eventLock) {
            if (currentCmd != null) {
                currentCmd.disconnected = true;
            }
            eventLock.notifyAll();
        }
        synchronized(cmdQueueLock) {
            stopDelayedCmdTimer();
            stopRspRelatedTimer();
            ConcurrentLinkedQueue queue = cmdQueue;
            if (queue != null) {
                queue.clear();
            }
        }
    }
    
    /**
     * Adds battery check 0 and, unless isAgentOnly is set, command 5.
     */
    public final void queueCompareCommands() {
        cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 0));
        if (!isAgentOnly) {
            cmdQueue.offer(new fota.commands.FotaCommandTask(this, 5));
        }
    }

    /**
     * Adds command 7, battery check 2 and, unless isAgentOnly is set, command 12.
     */
    public final void queueQueryCommands() {
        cmdQueue.offer(new fota.commands.FotaCommandTask(this, 7));
        cmdQueue.offer(new fota.commands.BatteryCheckTask(this, 2));
        if (!isAgentOnly) {
            cmdQueue.offer(new fota.commands.FotaCommandTask(this, 12));
        }
    }

    /**
     * Queues the file-system partition flow for role 0. The order is: partition query with opcode
     * 1, byte command 0, discovery over a stream from getFileSystemInputStream, compare, battery
     * check 1, erase, finalize, and a closing partition compare. The stream is opened now, at
     * queue time.
     */
    public final void queueFileSystemCompare() {
        this.cmdQueue.offer(new QueryPartitionInfoTask(this, new Opcode[]{new Opcode((byte) 1)}, 0));
        
        BaseTask discovery = new DiscoveryThread(this, getFileSystemInputStream(), 0);
        BaseTask compare = new CompareTask(this, 0);
        BaseTask battery = new BatteryCheckTask(this, 1);
        BaseTask erase = new EraseFlashPartitionTask(this);
        BaseTask finalise = new FinalizeTask(this);

        // The links record, per skip type, which later tasks belong with discovery or compare.
        // From discovery, Compare_stages lists compare and CompareErase_stages lists compare and
        // erase. From compare, Erase_stages lists erase and All_stages lists erase and finalize.
        discovery.linkNext(SkipType.Compare_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, erase);
        compare.linkNext(SkipType.Erase_stages, erase);
        compare.linkNext(SkipType.All_stages, erase);
        compare.linkNext(SkipType.All_stages, finalise);

        byte[] payload = {-1};
        this.cmdQueue.offer(new ByteCommandTask(this, payload, 0));
        this.cmdQueue.offer(discovery);
        this.cmdQueue.offer(compare);
        this.cmdQueue.offer(battery);
        this.cmdQueue.offer(erase);
        this.cmdQueue.offer(finalise);

        ConcurrentLinkedQueue queue = this.cmdQueue;
        
        // This task is set up through its fields rather than its constructor. Its packetFlag 0x5D
        // is the value handleStageNotCompleted compares against responses.
        BaseTask partitionCompare = new ComparePartitionTask(this);
        partitionCompare.taskName = "15_ComparePartitionFS";
        partitionCompare.packetCode = 1073; // 0x431
        partitionCompare.packetFlag = 93; // 0x5D
        partitionCompare.batteryOpcode = BatteryOpcode.ComparePartition;
        
        queue.offer(partitionCompare);
    }

    /**
     * Queues the agent image flow for role 0. The order is: partition query with opcode 0, byte
     * command 0, command 2, discovery, compare, battery check 1, erase, finalize, integrity check,
     * and a SetStateTask. hasFileSystem selects 785, otherwise 529; startCommitProcess later
     * compares agentFotaState with those values.
     */
    public final void queueAgentBinCompare(boolean hasFileSystem) {
        ConcurrentLinkedQueue queue = this.cmdQueue;
        Opcode[] flagArray = {new Opcode((byte) 0)};
        queue.offer(new QueryPartitionInfoTask(this, flagArray, 0));

        // agentBinFile must already be set by setInputFile2. If it cannot be opened, listeners get
        // EXCEPTION and the tasks are still queued.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(this.agentBinFile);
        } catch (FileNotFoundException e) {
            dispatcher.notifyFotaListenerError(BatteryOpcode.None, BatteryStatus.EXCEPTION, e.getMessage());
        }

        BaseTask discovery = new fota.commands.DiscoveryThread(this, stream, 0);
        BaseTask compare = new fota.commands.CompareTask(this, 0);
        BaseTask battery = new fota.commands.BatteryCheckTask(this, 1);
        BaseTask updateFlag = new fota.commands.FotaCommandTask(this, 2);
        BaseTask erase = new fota.commands.EraseFlashPartitionTask(this);
        BaseTask finalise = new fota.commands.FinalizeTask(this);
        BaseTask integrity = new fota.commands.CheckIntegrityTask(this);

        BaseTask setState;
        if (hasFileSystem) {
            setState = new fota.commands.SetStateTask(this, 785, 0);
        }
        else {
            setState = new fota.commands.SetStateTask(this, 529, 0);
        }

        discovery.linkNext(SkipType.Compare_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, erase);
        compare.linkNext(SkipType.Erase_stages, erase);
        compare.linkNext(SkipType.All_stages, erase);
        compare.linkNext(SkipType.All_stages, finalise);

        byte[] payload = {-1};
        this.cmdQueue.offer(new fota.commands.ByteCommandTask(this, payload, 0));
        this.cmdQueue.offer(updateFlag);
        this.cmdQueue.offer(discovery);
        this.cmdQueue.offer(compare);
        this.cmdQueue.offer(battery);
        this.cmdQueue.offer(erase);
        this.cmdQueue.offer(finalise);
        this.cmdQueue.offer(integrity);
        this.cmdQueue.offer(setState);
    }

    /**
     * Partner counterpart of queueFileSystemCompare for role 1. It starts with command 7 and uses
     * byte command 4, battery check 3, and relay erase and finalize. getFileSystemInputStream is
     * called again, so this flow gets its own stream.
     */
    public final void queueFileSystemRelayCompare() {
        this.cmdQueue.offer(new FotaCommandTask(this, 7)); 
        this.cmdQueue.offer(new QueryPartitionInfoTask(this, new Opcode[]{new Opcode((byte) 1)}, 1));
        
        BaseTask discovery = new DiscoveryThread(this, getFileSystemInputStream(), 1);
        BaseTask compare = new CompareTask(this, 1);
        BaseTask battery = new BatteryCheckTask(this, 3);
        BaseTask erase = new EraseFlashPartitionRelay(this);
        BaseTask relayFinalize = new FinalizeRelay(this);

        discovery.linkNext(SkipType.Compare_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, erase);
        compare.linkNext(SkipType.Erase_stages, erase);
        compare.linkNext(SkipType.All_stages, erase);
        compare.linkNext(SkipType.All_stages, relayFinalize);

        byte[] payload = {-1};
        this.cmdQueue.offer(new ByteCommandTask(this, payload, 4));
        this.cmdQueue.offer(discovery);
        this.cmdQueue.offer(compare);
        this.cmdQueue.offer(battery);
        this.cmdQueue.offer(erase);
        this.cmdQueue.offer(relayFinalize);

        ConcurrentLinkedQueue queue2 = this.cmdQueue;
        
        // The relay form wraps the local request. The outer packetCode is 0xD01 with flag 0x5D,
        // and relayCode1 and relayCode2 carry 0x431 and 0x5D, the same code and flag as the
        // agent's ComparePartitionFS task.
        BaseTask partitionCompare = new ComparePartitionRelayTask(this);
        partitionCompare.taskName = "25_ComparePartitionFSRelay";
        partitionCompare.packetCode = 3329; // 0xD01
        partitionCompare.packetFlag = 93; // 0x5D
        partitionCompare.relayCode1 = 1073; // 0x431
        partitionCompare.relayCode2 = 93; // 0x5D
        partitionCompare.relayMode = true;
        partitionCompare.batteryOpcode = BatteryOpcode.ComparePartition;
        
        queue2.offer(partitionCompare);
    }

    /**
     * Partner image flow that mirrors queueAgentBinCompare with role 1 and relay tasks. It always
     * ends in SetStateTask 785 with 1, and partnerBinFile must be set first.
     */
    public final void queuePartnerBinCompare() {
        this.cmdQueue.offer(new FotaCommandTask(this, 7));
        ConcurrentLinkedQueue queue = this.cmdQueue;
        Opcode[] flagArray = {new Opcode((byte) 0)};
        queue.offer(new QueryPartitionInfoTask(this, flagArray, 1));

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(this.partnerBinFile);
        } catch (FileNotFoundException e) {
            dispatcher.notifyFotaListenerError(BatteryOpcode.None, BatteryStatus.EXCEPTION, e.getMessage());
        }

        BaseTask discovery = new DiscoveryThread(this, stream, 1);
        BaseTask compare = new CompareTask(this, 1);
        BaseTask battery = new BatteryCheckTask(this, 3);
        BaseTask updateFlag = new FotaCommandTask(this, 9);
        BaseTask erase = new EraseFlashPartitionRelay(this);
        BaseTask relayFinalize = new FinalizeRelay(this);
        BaseTask integrityRelay = new CheckIntegrityStorageRelay(this);
        BaseTask setState = new SetStateTask(this, 785, 1);

        discovery.linkNext(SkipType.Compare_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, compare);
        discovery.linkNext(SkipType.CompareErase_stages, erase);
        compare.linkNext(SkipType.Erase_stages, erase);
        compare.linkNext(SkipType.All_stages, erase);
        compare.linkNext(SkipType.All_stages, relayFinalize);

        byte[] payload = {-1};
        this.cmdQueue.offer(new ByteCommandTask(this, payload, 4));
        this.cmdQueue.offer(updateFlag);
        this.cmdQueue.offer(discovery);
        this.cmdQueue.offer(compare);
        this.cmdQueue.offer(battery);
        this.cmdQueue.offer(erase);
        this.cmdQueue.offer(relayFinalize);
        this.cmdQueue.offer(integrityRelay);
        this.cmdQueue.offer(setState);
    }

    /**
     * Gives each caller a stream on fileSystemBinFile. It tries reset first, but a FileInputStream
     * does not support mark/reset, so that call throws and a new stream starting at the beginning
     * replaces the old one. If opening fails, listeners get EXCEPTION and null is returned.
     */
    public final InputStream getFileSystemInputStream() {
        logger.d(TAG, "getFotaFileSystemInputStream()");
        try {
            InputStream stream = fileSystemStream;
            if (stream != null) {
                try {
                    stream.reset();
                } catch (Exception e) {
                    fileSystemStream = new FileInputStream(fileSystemBinFile);
                }
            } else {
                fileSystemStream = new FileInputStream(fileSystemBinFile);
            }
        } catch (Exception e) {
            dispatcher.notifyFotaListenerError(BatteryOpcode.None, BatteryStatus.EXCEPTION, e.getMessage());
            return null;
        }
        return this.fileSystemStream;
    }

    /**
     * Replaces the queue with ROFS version queries and starts them. AGENT gets only the local
     * request, and PARTNER only the relay one.
     */
    public final void queueGetRofsVersion(DeviceRole2 role) {
        logger.d(TAG, "getRofsVersion: " + role);
        resetCmdQueue();
        
        if (role != DeviceRole2.PARTNER) {
            ConcurrentLinkedQueue queue = cmdQueue;
            BaseTask agentRofs = new FotaCommandTask(this, 1, false);
            agentRofs.taskName = "00_GetRofsVersion";
            agentRofs.packetCode = 7426; // 0x1D02
            agentRofs.packetFlag = 91; // 0x5B
            agentRofs.batteryOpcode = BatteryOpcode.GetRofsVersion;
            queue.offer(agentRofs);
        }

        if (role != DeviceRole2.AGENT) {
            ConcurrentLinkedQueue queue = cmdQueue;
            // Relay form again: the outer code is 0xD01 with flag 0x5D, and the local request's
            // 0x1D02 and 0x5B travel in relayCode1 and relayCode2.
            BaseTask relayRofs = new FotaCommandTask(this, 8, false);
            relayRofs.taskName = "GetRofsVersionRelay";
            relayRofs.packetCode = 3329; // 0xD01
            relayRofs.packetFlag = 93; // 0x5D
            relayRofs.relayCode1 = 7426; // 0x1D02
            relayRofs.relayCode2 = 91; // 0x5B
            relayRofs.relayMode = true;
            relayRofs.batteryOpcode = BatteryOpcode.GetRofsVersion;
            queue.offer(relayRofs);
        }
        
        runNextCommand();
    }

    /**
     * Maps a queried state for a single device to its next action; for a pair, nothing happens
     * here.
     */
    public final void handleQueriedStates4(int queryState) {
        ListenerManager state = fotaListener;
        ListenerManager manager = dispatcher;
        LorvevelLogger log = logger;
        log.d("AirohaFotaMgrEx1562", "handleQueriedStates()");
        log.d("AirohaFotaMgrEx1562", "queryState= " + queryState);
        if (!isDualFota) {
            // With a file-system update pending, 257 leads to RestoreNewFileSystem, which is sent
            // both to the dispatcher listeners and to notifySingleAction. Otherwise a resumed
            // update queues command 2 without starting it and reports FotaComplete, and a fresh
            // update reports StartFota.
            if (queryState == 257) {
                if (!isNeedToUpdateFileSystem) {
                    if (isResumeFota) {
                        cmdQueue.offer(new fota.commands.FotaCommandTask(this, 2));
                        notifySingleAction(SingleAction.FotaComplete);
                        return;
                    }
                    else {
                        notifySingleAction(SingleAction.StartFota);
                        return;
                    }
                }
                SingleAction action = SingleAction.RestoreNewFileSystem;
                manager.notifySingleAction(action);
                notifySingleAction(action);
                return;
            }
            else if (queryState == 258) {
                state.notifyFotaErrorCode(BatteryStatus.DEVICE_CANCELLED_FOTA_FAIL);
                return;
            }
            else if (queryState == 529) {
                if (isQueryPending) {
                    isQueryPending = false;
                    notifySingleAction(SingleAction.StartFota);
                    return;
                }
                manager.notifySingleAction(SingleAction.Commit);
                state.notifyTransferCompleted();
                return;
            } else if (queryState == 546) {
                if (isQueryPending) {
                    isQueryPending = false;
                    notifySingleAction(SingleAction.RestoreNewFileSystem);
                    return;
                }
                manager.notifySingleAction(SingleAction.Reset);
                state.notifyTransferCompleted();
                return;
            }
            else if (queryState != 65535) {
                notifySingleAction(SingleAction.StartFota);
                return;
            }
            else {
                // 65535 acts only while a flow is active or an action is known: after a Reset it
                // reports FotaComplete, otherwise StartFota.
                if (isFlowActive || SingleAction.UNKNOWN != singleAction) {
                    if (SingleAction.Reset == singleAction) {
                        notifySingleAction(SingleAction.FotaComplete);
                        return;
                    }
                    notifySingleAction(SingleAction.StartFota);
                    return;
                }
                return;
            }
        }
    }
    
    /**
     * Turns a task's counters into a percentage for role. preCmdCount and the stage total come
     * from BaseTask's per-role arrays, indexed by the role id. With 20 earlier commands and a
     * stage total of 80, progressPct is 20 / (80 + 20) * 100 = 20; with preCmdCount 0 or 1 it is
     * 0.
     */
    public final void reportProgress(DeviceRole2 role, BaseTask task, int current, int total) {
        byte id = role.getId();
        int preCmdCount = BaseTask.stageCmdCount[id];
        
        int[] totalArray = BaseTask.stageTotalCount;

        int progressPct;
        if (preCmdCount > 1) {
            float f = (float)preCmdCount;
            progressPct = (int)(f / ((float)totalArray[id] + f) * 100.0F);
        } else {
            progressPct = 0;
        }

        // Each task type gets a LayoutState whose startLine and endLine set the offset and scale
        // below. Erase tasks get their layout only when preCmdCount is above 1, and any other task
        // type gets LayoutState(-1, 0, 7).
        LayoutState pResult;
        if (task instanceof EraseFlashPartitionTask && preCmdCount > 1) {
            pResult = new LayoutState(0, progressPct, 7);
        } 
        else if (task instanceof FinalizeTask) {
            pResult = new LayoutState(progressPct, 99 - progressPct, 7);
        } 
        else if (task instanceof EraseFlashPartitionRelay && preCmdCount > 1) {
            pResult = new LayoutState(0, progressPct, 7);
        } 
        else if (task instanceof FinalizeRelay) {
            pResult = new LayoutState(progressPct, 99 - progressPct, 7);
        } 
        else if (task instanceof CheckIntegrityTask) {
            pResult = new LayoutState(99, 1, 7);
        } 
        else if (task instanceof CheckIntegrityStorageRelay) {
            pResult = new LayoutState(99, 1, 7);
        } 
        else if (task instanceof ComparePartitionTask) {
            pResult = new LayoutState(99, 1, 7);
        } 
        else if (task instanceof ComparePartitionRelayTask) {
            pResult = new LayoutState(99, 1, 7);
        } 
        else {
            pResult = new LayoutState(-1, 0, 7);
        }

        int endLine = pResult.endLine;
        int startLine = pResult.startLine;

        // Progress is the fraction times endLine plus startLine, truncated to an int. For erase,
        // the fraction adds the preCmdCount - total steps already done; for finalize it does the
        // same against the stage total. For example, a finalize with startLine 20, endLine 79,
        // stage total 80, total 80 and current 40 gives 40 / 80 * 79 + 20 = 59.
        if (startLine >= 0) {
            int convertedProgress;
            if (task instanceof EraseFlashPartitionTask || task instanceof EraseFlashPartitionRelay) {
                convertedProgress = (int) ((float)(current + (preCmdCount - total)) / (float)preCmdCount * endLine + startLine);
            } 
            else if (task instanceof FinalizeTask || task instanceof FinalizeRelay) {
                convertedProgress = (int) ((float)(current + (totalArray[id] - total)) / totalArray[id] * endLine + startLine);
            } 
            else {
                convertedProgress = (int) ((float)current / total * endLine + startLine);
            }

            boolean shouldReport = false;
            DualAction dualAct = this.dualAction;
            
            // Progress is reported only for an active StartFota or RestoreNewFileSystem, dual or
            // single. Commit, reset and cancel stay silent.
            if (DualAction.StartFota == dualAct || DualAction.RestoreNewFileSystem == dualAct) {
                shouldReport = true;
            } 
            else {
                SingleAction singleAct = this.singleAction;
                if (SingleAction.StartFota == singleAct || SingleAction.RestoreNewFileSystem == singleAct) {
                    shouldReport = true;
                }
            }

            if (shouldReport) {
                if (isNeedToUpdateFileSystem) {
                    // With a file system update the progress is split into two halves
                    if (fileSystemPath != null || isAgentOnly) {
                        // For example, 80 becomes 40, or 90 when binFilePath is null and
                        // fileSystemPath is set, which puts the file-system image in the upper
                        // half.
                        convertedProgress /= 2;
                        if (binFilePath == null && fileSystemPath != null) {
                            convertedProgress += 50;
                        }
                    }
                }

                logger.d("AirohaFotaMgrEx1562", "role:" + role + ", convertedProgress: " + convertedProgress);
                fotaListener.notifyFotaProgressChanged(convertedProgress, role);
            }
        }
    }

    /**
     * Records a dual action and, when flashing is allowed, posts a TaskWorker on mainHandler after
     * 1000 ms. FotaComplete is stored but nothing is posted. TwsCommit with isAgentOnly set is
     * neither stored nor posted.
     */
    public final void notifyDualAction(DualAction actionEnum) {
        LorvevelLogger log = logger;
        log.d("AirohaFotaMgrEx1562", "notifyDualAction");

        StringBuilder sb = new StringBuilder();
        sb.append("actionEnum= ");
        sb.append(actionEnum);
        String msg = LogUtil.formatMessage(log, "AirohaFotaMgrEx1562", sb.toString(), "mActingDualAction= ").append(dualAction).toString();
        log.d("AirohaFotaMgrEx1562", msg);

        LogHelper.logBool(new StringBuilder("gIsDoingCommit= "), BaseTask.isCommitting, log, "AirohaFotaMgrEx1562");
        
        if (DualAction.FotaComplete == actionEnum) {
            dualAction = actionEnum;
            log.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } 
        else if (DualAction.TwsCommit == actionEnum && isAgentOnly) {
            log.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
        } 
        else {
            dualAction = actionEnum;
            LogHelper.logBool(new StringBuilder("mIsFlashOperationAllowed= "), isFlashAllowed, log, "AirohaFotaMgrEx1562");

            if (isFlashAllowed) {
                // startDualFota2 reads the action from a PooledCharBuffer's buffer and the battery
                // threshold from its length. stateInfo carries both, with the length set earlier
                // in start3.
                stateInfo.buffer = dualAction;
                mainHandler.postDelayed(new TaskWorker(this, actionEnum, 25, false), 1000L);
            } 
            else {
                fotaListener.notifyFotaErrorCode(BatteryStatus.INTERRUPTED);
            }
        }
    }

    /**
     * Single-device counterpart with the same rules: Commit takes the place of TwsCommit, the
     * action is kept in progressState.d, and a SwitchRunnable is posted instead.
     */
    public final void notifySingleAction(SingleAction actionEnum) {
        LorvevelLogger log = logger;
        log.d("AirohaFotaMgrEx1562", "actionEnum= " + actionEnum);

        log.d("AirohaFotaMgrEx1562", "mActingSingleAction= " + singleAction);

        if (SingleAction.FotaComplete == actionEnum) {
            singleAction = actionEnum;
            log.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } 
        else if (SingleAction.Commit == actionEnum && isAgentOnly) {
            log.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
        } 
        else {
            singleAction = actionEnum;
            LogHelper.logBool(new StringBuilder("mIsFlashOperationAllowed= "), isFlashAllowed, log, "AirohaFotaMgrEx1562");

            if (isFlashAllowed) {
                progressState.d = singleAction;
                mainHandler.postDelayed(new SwitchRunnable(this, 29), 1000L);
            } 
            else {
                fotaListener.notifyFotaErrorCode(BatteryStatus.INTERRUPTED);
            }
        }
    }

    /**
     * Fills the one shared singleFotaInfo object in place, lastStatus included, and passes that
     * same instance to every non-null listener.
     */
    public final void notifySingleFotaInfo(String fileName, String version) {
        logger.d(TAG, "notifySingleFotaInfo");

        FileSystemInfo info = singleFotaInfo;
        info.name = fileName;
        info.version = version;
        info.lastStatus = lastStatus;

        for (FotaEventListener listener : (Collection<FotaEventListener>) dispatcher.listeners.values()) {
            if (listener != null) {
                listener.onFotaInfoUpdated(info);
            }
        }
    }

    /**
     * Replaces the queue with the pair info query and starts it. Each role first gets a one-byte
     * length and then a one-byte write at 14848, so the length task matches the payload that
     * follows. Both partitions are then queried with opcodes 0 and 1, followed by byte commands,
     * commands 0 and 6, battery checks 0 and 2, and byte commands 3 and 7 last.
     */
    public final void queryDualFotaInfo2() {
        LorvevelLogger log = logger;
        log.d(TAG, "queryDualFotaInfo()");
        resetCmdQueue();
        isDualFota = true;

        log.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        // Reset here so a file-system flag from an earlier session does not carry into this query.
        isNeedToUpdateFileSystem = false;

        cmdQueue.offer(new FotaCommandTask(this, 7));
        cmdQueue.offer(new SendLengthTask(this, (short) 1, 0));
        cmdQueue.offer(new WriteDataTask(this, 14848, new byte[] { 0 }, 0));
        cmdQueue.offer(new SendLengthTask(this, (short) 1, 1));
        cmdQueue.offer(new WriteDataTask(this, 14848, new byte[] { 0 }, 1));

        Opcode[] opcodes = createFlagArray();
        cmdQueue.offer(new QueryPartitionInfoTask(this, opcodes, 0));
        cmdQueue.offer(new QueryPartitionInfoTask(this, opcodes, 1));
        
        byte[] payload = {-1};
        cmdQueue.offer(new ByteCommandTask(this, payload, 2));
        cmdQueue.offer(new ByteCommandTask(this, payload, 6));
        cmdQueue.offer(new ByteCommandTask(this, payload, 1));
        cmdQueue.offer(new ByteCommandTask(this, payload, 5));
        cmdQueue.offer(new FotaCommandTask(this, 0));
        cmdQueue.offer(new FotaCommandTask(this, 6));
        cmdQueue.offer(new BatteryCheckTask(this, 0));
        cmdQueue.offer(new BatteryCheckTask(this, 2));
        cmdQueue.offer(new ByteCommandTask(this, payload, 3));
        cmdQueue.offer(new ByteCommandTask(this, payload, 7));
        runNextCommand();
    }

    /**
     * Single-device info query for the agent role. It queues the same length and write pair, a
     * partition query with both opcodes, command 0, byte commands 2 and 1, battery check 0 and
     * byte command 3.
     */
    public final void querySingleFotaInfo2() {
        DeviceRole2 role = DeviceRole2.AGENT;
        byte id = role.getId();
        LorvevelLogger log = logger;
        log.d(TAG, "querySingleFotaInfo()");
        
        resetCmdQueue();
        isDualFota = false;

        log.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        isNeedToUpdateFileSystem = false;

        if (id == role.getId()) {
            cmdQueue.offer(new SendLengthTask(this, (short) 1, 0));
            cmdQueue.offer(new WriteDataTask(this, 14848, new byte[] { 0 }, 0));
            Opcode[] opcodes = createFlagArray();
            cmdQueue.offer(new QueryPartitionInfoTask(this, opcodes, 0));
            cmdQueue.offer(new FotaCommandTask(this, 0));
            byte[] payload = {-1};
            cmdQueue.offer(new ByteCommandTask(this, payload, 2));
            cmdQueue.offer(new ByteCommandTask(this, payload, 1));
            cmdQueue.offer(new BatteryCheckTask(this, 0));
            cmdQueue.offer(new ByteCommandTask(this, payload, 3));
        }

        if (id == DeviceRole2.PARTNER.getId()) {
            cmdQueue.offer(new FotaCommandTask(this, 7));
            cmdQueue.offer(new SendLengthTask(this, (short) 1, 1));
            cmdQueue.offer(new WriteDataTask(this, 14848, new byte[] { 0 }, 1));
            Opcode[] opcodes = createFlagArray();
            cmdQueue.offer(new QueryPartitionInfoTask(this, opcodes, 1));
            cmdQueue.offer(new FotaCommandTask(this, 6));
            byte[] payload = {-1};
            cmdQueue.offer(new ByteCommandTask(this, payload, 6));
            cmdQueue.offer(new ByteCommandTask(this, payload, 5));
            cmdQueue.offer(new BatteryCheckTask(this, 2));
            cmdQueue.offer(new ByteCommandTask(this, payload, 7));
        }
        runNextCommand();
    }
    
    /**
     * Empties cmdQueue and returns, in order, every task not listed under key in the current
     * task's stageTasks. For example, if that list holds compare and erase and the queue holds
     * compare, battery, erase and finalize, the result holds battery and finalize. The key must
     * map to a list, and cmdQueue is left empty.
     */
    public final ConcurrentLinkedQueue drainQueueExcept(SkipType key) {
        ConcurrentLinkedQueue result = new ConcurrentLinkedQueue();
        LinkedList tasks = (LinkedList) this.currentCmd.stageTasks.get(key);
        
        while (this.cmdQueue.size() > 0) {
            BaseTask task = (BaseTask) this.cmdQueue.poll();
            if (tasks.contains(task)) {
                continue;
            }
            result.add(task);
        }
        return result;
    }

    /**
     * Clears the old queue before replacing it, so any code still holding the old reference also
     * sees it empty.
     */
    public final void resetCmdQueue() {
        ConcurrentLinkedQueue queue = this.cmdQueue;
        if (queue != null) {
            queue.clear();
        }
        this.cmdQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Sets the paths for a single device and clears leftFilePath. reportProgress reads binFilePath
     * and fileSystemPath to split progress between the image and the file system.
     */
    public final void setFilePath(String binFilePath, String fileSystemPath) {
        LorvevelLogger log = this.logger;
        log.d("AirohaFotaMgrEx1562", "setFilePath");
        log.d("AirohaFotaMgrEx1562", "binFilePath = " + binFilePath);
        log.d("AirohaFotaMgrEx1562", "fileSystemPath = " + fileSystemPath);
        this.binFilePath = binFilePath;
        this.leftFilePath = null;
        this.fileSystemPath = fileSystemPath;
    }

    /**
     * Pair form: rightFilePath goes into binFilePath, which reportProgress and startCommitProcess
     * then use just as in the single-device case.
     */
    public final void setDualFilePaths(String rightFilePath, String leftFilePath, String fileSystemPath) {
        LorvevelLogger log = this.logger;
        log.d("AirohaFotaMgrEx1562", "setFilePath");
        log.d("AirohaFotaMgrEx1562", "rightFilePath = " + rightFilePath);
        log.d("AirohaFotaMgrEx1562", "leftFilePath = " + leftFilePath);
        log.d("AirohaFotaMgrEx1562", "fileSystemPath = " + fileSystemPath);
        this.binFilePath = rightFilePath;
        this.leftFilePath = leftFilePath;
        this.fileSystemPath = fileSystemPath;
    }
}
