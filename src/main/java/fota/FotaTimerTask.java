/*
 * Runs the cancel, ping and retry timers of a firmware-update session for whichever manager it was
 * built with: run sends single-link tasks to runForSingle and handles relay tasks inline. Ping
 * checks the link, counts unanswered pings in the static PingCommand.pingCounter that both paths
 * share, then stops the current stage and queues a fresh PingCommand. Retry may do nothing, skip a
 * timed-out stage, fail a commit, or hand off to the manager's retryAction.
 */
package fota;

import com.lorvevel.liblogger.LorvevelLogger;
import role.DeviceRole2;
import java.util.TimerTask;
import log.LogUtil;
import fota.stage.FotaStage;
import fota.stage.PacketSource;
import tws.PingCommand;
import unnamed.LogHelper;

/**
 * Timer bodies for FotaRelayManager chosen by kind: 0 cancels, 1 sends a ping, and any other
 * value retries the current stage.
 */
public final class FotaTimerTask extends TimerTask {
    public final int kind;
    public final FotaRelayManager owner;
    /**
     * Set instead of owner when the single-link manager runs the timer.
     */
    public final FotaManager single;

    /**
     * Exactly one of owner and single is non-null, and run checks single first, so this
     * constructor selects the relay branches.
     */
    public FotaTimerTask(FotaRelayManager relayManager, int kind) {
        this.kind = kind;
        this.owner = relayManager;
        this.single = null;
    }

    /**
     * Leaves owner null, so run goes to runForSingle.
     */
    public FotaTimerTask(FotaManager manager, int kind) {
        this.kind = kind;
        this.owner = null;
        this.single = manager;
    }

    /**
     * The same three timers for the single-link manager: cancel, ping, retry.
     */
    private void runForSingle(FotaManager manager) {
        switch (kind) {
            case 0:
                manager.mLogger.d("AirohaFotaMgr1568", "function = CancelTask:run()");
                manager.startSendCancelCmd2();
                return;
            case 1: {
                // A closed device stops the ping timer without counting the ping or reporting an
                // error.
                if (!manager.device.isOpened()) {
                    manager.stopPingTimerTask2();
                    return;
                }
                // The shared counter is incremented before the check, so any value of 4 or more
                // after the increment stops pinging and reports PING_FAIL.
                if (PingCommand.pingCounter.addAndGet(1) > 3) {
                    manager.stopPingTimerTask2();
                    manager.notifyErrorCode(FotaError.PING_FAIL);
                    return;
                }
                // The running stage is stopped and the queue renewed before the ping is offered,
                // then polling restarts to pick it up.
                PacketSource packetSource = manager.currentStage;
                if (packetSource != null) {
                    ((FotaStage) packetSource).stop2();
                }
                manager.renewStageQueue2();
                // The ping mode byte is 1 in dual mode and 0 otherwise, as in the relay branch.
                manager.stageQueue.offer(new PingCommand(manager, (byte) (manager.dualMode ? 1 : 0)));
                manager.startPollStageQueue();
                return;
            }
            default:
                // Unlike the relay branch, no completed-stage, interval-query or commit check
                // comes before this retry.
                FotaManager.retryAction(manager);
        }
    }

    @Override
    public final void run() {
        if (single != null) {
            runForSingle(single);
            return;
        }
        int i = kind;
        FotaRelayManager deviceControl = owner;
        switch (i) {
            case 0: { // CancelTask
                LorvevelLogger logger = deviceControl.logger;
                DeviceRole2 currentChannel = FotaRelayManager.currentChannel;
                logger.d("AirohaFotaMgr1568Relay", "function = CancelTask:run()");
                // The channel is set to AGENT whether or not the cancel command is sent.
                FotaRelayManager.currentChannel = DeviceRole2.AGENT;

                // While TWS is paused the link stays open and no cancel command goes out; the
                // timer reference is cleared either way.
                if (!deviceControl.isTwsPaused) {
                    deviceControl.connection.disconnect("LorvevelFOTA");
                    deviceControl.startSendCancelCmd();
                }
                deviceControl.cancelCmdTimer = null;
                break;
            }

            case 1: { // Ping request
                LorvevelLogger logger = deviceControl.logger;
                String tag = "AirohaFotaMgr1568Relay";
                logger.d(tag, "function = sendPingReq()");
                if (!deviceControl.connection.isOpened()) {
                    logger.d(tag, "error = Device is disconnected, so stop the ping task");
                    deviceControl.stopPingTimerTask();
                    return;
                }

                // The increment comes before the check, and the log prints the count minus one, so
                // a counter of 4 logs 3 just before PING_FAIL is raised.
                int incrementedPingCount = PingCommand.pingCounter.addAndGet(1);
                if (incrementedPingCount > 3) {
                    int decrementedPingCount = incrementedPingCount - 1;
                    logger.d(tag, "error = the No Resp Count of Ping: " + decrementedPingCount + " is out of limit");

                    deviceControl.stopPingTimerTask();
                    deviceControl.notifyErrorCode(FotaError.PING_FAIL);
                    return;
                }
                // Same order as the single-link ping: stop the stage, renew the queue, offer the
                // ping, then poll.
                PacketSource packetSource = deviceControl.currentStage;
                if (packetSource != null) {
                    ((FotaStage) packetSource).stop2();
                }

                deviceControl.renewStageQueue();

                if (deviceControl.isDualMode) {
                    PingCommand pingMode1 = new PingCommand(deviceControl, (byte) 1);
                    deviceControl.stageQueue.offer(pingMode1);
                } else {
                    PingCommand pingMode0 = new PingCommand(deviceControl, (byte) 0);
                    deviceControl.stageQueue.offer(pingMode0);
                }

                deviceControl.startPollStageQueue();
                break;
            }
            default: { // RetryTask
                LorvevelLogger logger = deviceControl.logger;
                DeviceRole2 currentChannel2 = FotaRelayManager.currentChannel;
                logger.d("AirohaFotaMgr1568Relay", "function = RetryTask: run()");

                PacketSource packetSource = deviceControl.currentStage;
                // A stage that has already completed needs no retry, so the timer does nothing.
                if (packetSource != null && packetSource.isCompleted()) {
                    return;
                }
                packetSource = deviceControl.currentStage;
                // 7196: RACE_FOTA_QUERY_TRANSMIT_INTERVAL
                if (packetSource != null && ((FotaStage) packetSource).raceId == 7196) {
                    logger.d("AirohaFotaMgr1568Relay", "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                    // That stage is not retried: its response and long-packet timers are stopped,
                    // and the next queued stage, if any, is polled and started directly, bypassing
                    // retryAction. An empty queue leaves currentStage null.
                    deviceControl.stopRespTimers();
                    deviceControl.cancelLongPacketTimer();

                    PacketSource nextStage = (PacketSource) deviceControl.stageQueue.poll();
                    deviceControl.currentStage = nextStage;
                    if (nextStage != null) {
                        deviceControl.notifyAppListenerStatus("Started: " + nextStage.getClass().getSimpleName());
                        ((FotaStage) deviceControl.currentStage).start2();
                    }
                    return;
                }

                // During a commit the attempt counter is checked first. At commitCount 4 or more
                // the commit is abandoned: COMMIT_FAIL goes out through both notifyFotaError and
                // notifyErrorCode, error command 2 is sent, and no retry follows. At 3 or less it
                // falls through to retryAction.
                if (deviceControl.isDoingCommit) {
                    StringBuilder commitLog = LogUtil.buildLog(logger, "AirohaFotaMgr1568Relay", "state = mIsDoingCommit is true", "variable = mCounterForRhoOrCommit: ");
                    LogHelper.logCounter(commitLog, deviceControl.commitCount, logger, "AirohaFotaMgr1568Relay");
                    if (deviceControl.commitCount > 3) {
                        deviceControl.isDoingCommit = false;
                        FotaError commitFailError = FotaError.COMMIT_FAIL;
                        deviceControl.notifyFotaError(commitFailError.toString());
                        deviceControl.notifyErrorCode(commitFailError);
                        deviceControl.sendErrorCmd((byte) 2);
                        return;
                    }
                }
                FotaRelayManager.retryAction(deviceControl);
            }
        }
    }
}
