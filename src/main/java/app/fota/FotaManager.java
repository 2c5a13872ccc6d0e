package app.fota;

import android.content.Context;
import android.os.Handler;

import app.compat.RetryConfig;
import app.connection.ConnectionManager;
import app.fota.stage.AbortCommand;
import app.fota.stage.AgentInfoCommand;
import app.fota.stage.IntegrityCheckCommand;
import app.fota.stage.ProgramCommand;
import app.fota.stage.StartCommand;
import app.fota.state.FotaAction;
import app.fota.state.FotaStage;
import app.host.AbstractHost;
import app.lorvevel.control.FotaFailureHandler;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.text.TaskWorker;
import card.command.FotaStateCommand;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.ota.FotaSettings;
import command.BaseCommand;
import fota.LayoutState;
import link.LinkAddress;
import model.CommandType;
import model.ErrorCode;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The AB155x ("RACE") update manager. It runs a queue of RACE commands over one host: the
 * version and state queries, then the stage that the queried states call for (start, role
 * switch, commit). Each command's answer arrives through onFrame; a completed command starts the
 * next one, a failed one ends the update. Progress and errors go to the listener managers:
 * listenerManager holds the FotaListeners ("LorvevelRaceFotaMgr"), exListenerManager the
 * controller's FotaFailureHandler ("LorvevelFotaMgrEx").
 */
public final class FotaManager {
    public static DeviceRole2 role = DeviceRole2.AGENT;

    public LorvevelLogger logger;
    public Context context;
    public Handler handler;
    public String targetAddress;
    public ConnectionManager connectionManager;
    public AbstractHost host;
    public AbstractHost connection;
    public HostEventDispatcher hostStateListener;
    public ListenerManager listenerManager;
    public ListenerManager owner;
    public ListenerManager exListenerManager;
    public ListenerManager eventManager;
    public final FotaManager errorNotifier = this;
    public Object onUpdateCompleteListener;
    public Object onUpdateProgressListener;
    public Object pendingParams;
    public Object pendingCallback;

    public int agentState;
    public int partnerState;
    public int dualState;
    public int agentFotaState = 65535;
    public int partnerFotaState = 65535;
    public int historyState;
    public boolean isResumable;
    public RetryConfig retryConfig;
    public LayoutState layoutState;
    public boolean checkBattery;
    public int batteryThreshold;
    public boolean batteryOk = true;
    public long sentBytes;
    public long totalBytes;
    public int partitionIndex;
    public int responseTimeoutMs;
    public int commandIntervalMs;
    public boolean isCanceled;
    public int expectedResponses;
    public boolean isAgentDone;
    public boolean isPartnerDone;
    public boolean isCommitted;
    public boolean isDualQuery;
    public boolean isBackground;
    public boolean inBackground;
    public ReentrantLock sendLock;
    public ReentrantLock queueLock;
    public ReentrantLock stateLock;
    public int errorCode;
    public DeviceRole2 currentRole;
    public boolean isActive;
    public boolean fotaActive;
    public FotaAction fotaAction;
    public FotaAction actingSingleAction = FotaAction.UNKNOWN;
    public FotaStage fotaStage;
    public FotaStage lastStage = FotaStage.UNKNOWN;
    public boolean needRoleSwitch;
    public boolean isDoingCommit;
    public boolean commitPending;
    public boolean rolePending;
    public boolean isFlashOperationAllowed = true;
    public boolean isAgentRight;
    public boolean isAgentRightSide;
    public String agentVersion;
    public String partnerVersion;
    public byte integrityCheckType;
    public byte storageType;
    public int partitionAddress;
    public int partitionLength;
    public int secondPartitionLength;

    public String leftBinFilePath;
    public String rightBinFilePath;
    public InputStream singleBin;
    public InputStream leftBin;
    public InputStream rightBin;
    public boolean leftFirst = true;
    public int leftLimit;
    public int rightLimit;

    public ConcurrentLinkedQueue<BaseCommand> commandQueue = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<BaseCommand> stageQueue = commandQueue;
    public BaseCommand currentCommand;
    public BaseCommand currentStage;
    public int commandLimit = 1;
    public int waitLimit = 1000;
    public int checkInterval = 50;
    public Timer timeoutTimer;
    public TimerTask timeoutTask;
    public Timer retryTimer;
    public final Object disconnectMonitor = new Object();
    public LinkAddress linkAddress;
    public FotaSettings fotaSettings;
    public int roleSwitchCount;
    public boolean pendingReinit;
    public boolean resumeCommit;

    /**
     * Registers a FotaListener under tag. The first registration also joins the names the
     * commands read: owner is the FotaListener manager and eventManager the failure handlers'.
     */
    public void addListener(String tag, FotaListener fotaListener) {
        owner = listenerManager;
        eventManager = exListenerManager;
        connection = host;
        synchronized (listenerManager) {
            if (!listenerManager.listeners.containsKey(tag)) {
                logger.d("LorvevelRaceFotaMgr", "addListener: tag = " + tag);
                listenerManager.listeners.put(tag, fotaListener);
            }
        }
    }

    /**
     * Opens the image files and queries the versions, the battery, the agent's side and the state
     * of one or both buds; the state answer picks the stage (runStage).
     */
    public void startFota(LinkAddress linkAddress, int batteryLevelThrd, boolean background, boolean dual) throws Exception {
        logger.d("LorvevelRaceFotaMgr", "startFota: dual = " + dual);
        this.linkAddress = linkAddress;
        releaseResources();
        batteryThreshold = batteryLevelThrd;
        inBackground = background;
        isBackground = background;
        isDualQuery = dual;
        isCanceled = false;
        openImages();
        isActive = true;
        fotaActive = true;
        fotaAction = FotaAction.StartFota;
        lastStage = FotaStage.UNKNOWN;
        resetQueue();
        commandQueue.offer(new AgentInfoCommand(this, DeviceRole2.AGENT.getId(), 0));
        if (checkBattery) {
            commandQueue.offer(new AgentInfoCommand(this, DeviceRole2.AGENT.getId(), 1));
        }
        if (dual) {
            commandQueue.offer(new FotaStateCommand(this, 4));
        }
        commandQueue.offer(new FotaStateCommand(this, dual ? 6 : 1));
        executeNext();
    }

    /**
     * Opens the image files afresh. Each pass of a dual update streams one image, that of the bud
     * in the agent's role, and counts its progress from 0.
     */
    void openImages() throws Exception {
        releaseResources();
        if (isDualQuery) {
            leftBin = new FileInputStream(leftBinFilePath);
            rightBin = new FileInputStream(rightBinFilePath);
            totalBytes = (isAgentRightSide ? rightBin : leftBin).available();
        } else {
            singleBin = new FileInputStream(leftBinFilePath != null ? leftBinFilePath : rightBinFilePath);
            totalBytes = singleBin.available();
        }
        sentBytes = 0;
    }

    /**
     * Queues the commands of one stage: StartFota starts the transfer, queries the partition and
     * checks the image; RoleSwitch sends the role switch, TwsCommit reports the transfer done.
     */
    public void runStage(FotaStage stage) {
        logger.d("LorvevelRaceFotaMgr", "runStage: " + stage);
        lastStage = stage;
        fotaStage = stage;
        switch (stage) {
            case StartFota:
                try {
                    openImages();
                } catch (Exception e) {
                    logger.e(e);
                    finishWithError(CommandType.None, ErrorCode.EXCEPTION);
                    return;
                }
                commandQueue.offer(new StartCommand(this, isResumable));
                commandQueue.offer(new FotaStateCommand(this, isDualQuery ? 5 : 0));
                commandQueue.offer(new ProgramCommand(this));
                commandQueue.offer(new IntegrityCheckCommand(this));
                commandQueue.offer(new FotaStateCommand(this, isDualQuery ? 6 : 1));
                break;
            case RoleSwitch:
                // The first bud holds its image: the second pass fills the other half of the bar.
                for (Object handler : exListenerManager.listeners.values()) {
                    ((FotaFailureHandler) handler).controller.transferStopped = true;
                }
                // Then the role-switch command (0x0CD7), with the switch count and its limit.
                new TaskWorker(13, stage, this).run();
                return;
            case TwsCommit:
                // Both buds hold the image: the transfer is reported done, applyNewFirmware commits it.
                new TaskWorker(13, stage, this).run();
                return;
            default:
                return;
        }
        // A stage picked while a command's answer is handled runs once that command is done.
        if (currentCommand == null) {
            executeNext();
        }
    }

    /**
     * Takes the next command off the queue, builds its request and writes its packets to the
     * host, then waits for the answer under the response timeout. An empty queue ends the run.
     */
    public void executeNext() {
        stopTimeoutTimer();
        BaseCommand command = commandQueue.poll();
        currentCommand = command;
        currentStage = command;
        if (command == null) {
            logger.d("LorvevelRaceFotaMgr", "executeNext: queue empty");
            return;
        }
        if (host == null || !host.isOpened()) {
            finishWithError(CommandType.None, ErrorCode.CONNECTION_ERROR);
            return;
        }
        command.createRequest();
        if (command.failed) {
            finishWithError(command.commandType, command.errorCode);
            return;
        }
        for (int i = 0; i < Math.max(1, commandLimit) && !command.queue.isEmpty(); i++) {
            command.sendNext();
        }
        startTimeoutTimer();
    }

    /**
     * Hands a received RACE frame to the running command; returns whether it took it. A command
     * that failed ends the update; one whose packets are all answered starts the next; else its
     * request is sent again, up to the retry limit.
     */
    public boolean onFrame(byte[] frame) {
        BaseCommand command = currentCommand;
        if (command == null || frame.length < 6 || Packet.readId(frame) != command.commandId) {
            return false;
        }
        stopTimeoutTimer();
        byte status = frame.length > 6 ? frame[6] : 0;
        command.respReceived = true;
        int answered = countAnswered(command);
        command.handleResponse(frame[1], frame, status, frame.length);
        if (command.failed || command.hasError) {
            finishWithError(command.commandType, command.errorCode != null ? command.errorCode : ErrorCode.EXCEPTION);
        } else if (command.isCompleted() || command.completed) {
            retryConfig.attempts = 0;
            onCommandDone(command);
            // A stage picked from this answer may have sent its own command already.
            if (currentCommand == command) {
                executeNext();
            }
        } else if (countAnswered(command) > answered) {
            // One packet of a longer command is answered: the next one goes out.
            retryConfig.attempts = 0;
            notifyProgress();
            command.sendNext();
            startTimeoutTimer();
        } else if (retryConfig.attempts < retryConfig.maxRetries) {
            retryConfig.attempts++;
            handler.postDelayed(() -> {
                command.pending.clear();
                command.createRequest();
                while (!command.queue.isEmpty()) {
                    command.sendNext();
                }
                startTimeoutTimer();
            }, retryConfig.delayMs);
        } else if (!command.isRespStatusSuccess()) {
            finishWithError(command.commandType, command.errorCode != null ? command.errorCode : ErrorCode.CMD_RETRY_FAIL);
        } else if (host.isOpened()) {
            // With the link down, as a role switch or commit awaits, the disconnect handler goes on.
            finishWithError(command.commandType, ErrorCode.CMD_RETRY_FAIL);
        }
        return true;
    }

    /** Counts a finished stage command into the progress the failure handlers report. */
    void onCommandDone(BaseCommand command) {
        if (command instanceof IntegrityCheckCommand) {
            sentBytes = totalBytes;
            if (isDualQuery) {
                isAgentDone = true;
                isPartnerDone = true;
            } else {
                isAgentDone = true;
            }
        }
        // The last block written counts; what follows the image must not report it again.
        if (command instanceof ProgramCommand) {
            notifyProgress();
        }
        if (commitPending && commandQueue.isEmpty()) {
            isCommitted = true;
        }
    }

    void notifyProgress() {
        if (totalBytes > 0) {
            exListenerManager.notifyFotaProgressChanged((int) (Math.min(sentBytes, totalBytes) * 100 / totalBytes), currentRole);
        }
    }

    static int countAnswered(BaseCommand command) {
        int answered = 0;
        for (Object packet : command.pending.values()) {
            if (((Packet) packet).status == PacketStatus.Success) {
                answered++;
            }
        }
        return answered;
    }

    /** Reports an error, such as a low battery, to the failure handlers. */
    public void reportError(ErrorCode code) {
        exListenerManager.notifyError2(code);
    }

    /** Marks the transfer done on both sides and closes the image files. */
    public void finishTransfer() {
        logger.d("LorvevelFotaMgrEx", "finishTransfer()");
        isAgentDone = true;
        isPartnerDone = true;
        sentBytes = totalBytes;
        releaseResources();
    }

    /** Queries the firmware versions of both buds. */
    public void queryDualFwVersion() {
        logger.d("LorvevelRaceFotaMgr", "getDualFwVersion");
        isDualQuery = true;
        isCanceled = false;
        resetQueue();
        Packet.waitForResponse = false;
        commandQueue.offer(new AgentInfoCommand(this, DeviceRole2.AGENT.getId(), 0));
        commandQueue.offer(new AgentInfoCommand(this, DeviceRole2.PARTNER.getId(), 0));
        executeNext();
    }

    /** Commits the transferred image (0x1C02): the device takes it and drops the link to reboot. */
    public void applyNewFirmware(int partitionIndex) {
        logger.d("LorvevelRaceFotaMgr", "applyNewFirmware: " + partitionIndex);
        this.partitionIndex = partitionIndex;
        resetQueue();
        commitPending = true;
        isDoingCommit = true;
        BaseCommand commit = new FotaStateCommand(this, 9, false);
        commit.tag = "30_Commit";
        commit.commandId = 7170;
        commit.respType = 0x5B;
        commit.timeout = 15000;
        commandQueue.offer(commit);
        executeNext();
    }

    /** Cancels the update: the queue is dropped and the device is told to abort. */
    public void stopFota() {
        logger.d("LorvevelRaceFotaMgr", "stopFota");
        isCanceled = true;
        resetQueue();
        stopRetryTimer();
        if (host != null && host.isOpened()) {
            commandQueue.offer(new AbortCommand(this));
            executeNext();
        } else {
            listenerManager.notifyError(CommandType.None, ErrorCode.USER_CANCELLED);
        }
        isActive = false;
        fotaActive = false;
        releaseResources();
    }

    /**
     * Blocks until the host reports its disconnect or timeoutMs pass (a command's timeout, 15000
     * for the role switch and the commit); without a timeout of its own the command waits the
     * 15 s that its log names. Returns whether the link is down.
     */
    public boolean waitForDisconnect(int timeoutMs) {
        synchronized (disconnectMonitor) {
            try {
                disconnectMonitor.wait(timeoutMs > 0 ? timeoutMs : 15000L);
            } catch (InterruptedException e) {
                logger.e(e);
            }
        }
        return host == null || !host.isOpened();
    }

    public void resetQueue() {
        commandQueue.clear();
        currentCommand = null;
        currentStage = null;
    }

    public void resetTransfer() {
        sentBytes = 0;
        isAgentDone = false;
        isPartnerDone = false;
    }

    public void resetSession() {
        resetQueue();
        synchronized (disconnectMonitor) {
            disconnectMonitor.notifyAll();
        }
    }

    public void cancelTimers() {
        stopTimeoutTimer();
        stopRetryTimer();
    }

    public synchronized void startTimeoutTimer() {
        if (timeoutTimer == null) {
            timeoutTimer = new Timer(true);
        }
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                final TimerTask task = this;
                handler.post(() -> {
                    synchronized (FotaManager.this) {
                        if (timeoutTask != task) {
                            return;
                        }
                    }
                    BaseCommand command = currentCommand;
                    finishWithError(command != null ? command.commandType : CommandType.None, ErrorCode.TIMEOUT);
                });
            }
        };
        timeoutTimer.schedule(timeoutTask, responseTimeoutMs);
    }

    public synchronized void stopTimeoutTimer() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public void stopRetryTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /** Closes the image files. */
    public void releaseResources() {
        for (InputStream in : new InputStream[]{singleBin, leftBin, rightBin}) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
        singleBin = null;
        leftBin = null;
        rightBin = null;
    }

    void finishWithError(CommandType commandType, ErrorCode code) {
        if (code == null) {
            code = ErrorCode.EXCEPTION;
        }
        logger.e("LorvevelRaceFotaMgr", "failed: " + commandType + " " + code);
        stopTimeoutTimer();
        resetQueue();
        isActive = false;
        fotaActive = false;
        errorCode = code.ordinal();
        listenerManager.notifyError(commandType, code);
        releaseResources();
    }

    /**
     * Starts the update of both buds with the agent's image first (agentPath) and the partner's
     * second, on the link and with the battery threshold and mode of settings.
     */
    public void startDualFota(String agentPath, String partnerPath, FotaSettings settings) {
        leftBinFilePath = agentPath;
        rightBinFilePath = partnerPath;
        try {
            startFota(linkAddress, settings.getBatteryLevelThrd(), settings.isBackgroundFOTA(), true);
        } catch (Exception e) {
            logger.e(e);
            finishWithError(CommandType.None, ErrorCode.EXCEPTION);
        }
    }

    /** Drops what the last run left: queue, timers, transfer counts and flags. */
    public void reinit() {
        logger.d("LorvevelRaceFotaMgr", "reinit()");
        cancelTimers();
        resetQueue();
        resetTransfer();
        roleSwitchCount = 0;
        rolePending = false;
        isDoingCommit = false;
        isCommitted = false;
    }

    /** Runs the queued commands again after delayMs, once the link is back. */
    public void continueStages(int delayMs) {
        logger.d("LorvevelRaceFotaMgr", "continueStages(" + delayMs + ")");
        handler.postDelayed(() -> {
            if (currentCommand == null && !commandQueue.isEmpty()) {
                executeNext();
            }
        }, delayMs);
    }

    /**
     * After the link came back from a role switch or commit: the states are queried again, and
     * their answer picks the stage that goes on (runStage).
     */
    public void restartTransfer() {
        logger.d("LorvevelRaceFotaMgr", "restartTransfer: resumeCommit = " + resumeCommit);
        rolePending = false;
        fotaActive = true;
        isActive = true;
        resetQueue();
        commandQueue.offer(new FotaStateCommand(this, isDualQuery ? 6 : 1));
        executeNext();
    }

    /** The long-packet timer's retry: sends the running command's request again. */
    public void retryAction() {
        BaseCommand command = currentCommand;
        if (command == null || host == null || !host.isOpened()) {
            return;
        }
        command.pending.clear();
        command.createRequest();
        while (!command.queue.isEmpty()) {
            command.sendNext();
        }
        startTimeoutTimer();
    }
}
