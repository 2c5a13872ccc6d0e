/*
 * Runs one relay-update job on a FotaRelayManager, chosen by kind. Kind 0 waits briefly, empties
 * the stage queue and queries again. Any other kind renews the queue, marks the dual action as
 * StartFota, switches the channel to PARTNER, and queues a fixed sequence of seven stages before
 * starting the poll.
 */
package fota;

import com.lorvevel.liblogger.LorvevelLogger;
import role.DeviceRole2;
import java.util.Collection;
import log.LogUtil;
import relaystage.ActionState;
import relaystage.IntegrityStage;
import fota.stage2.WriteState;
import fota.stage.StageRequest;
import fota.stage.FotaStage;
import fota.stage.SkipType;
import state.FotaState;
import tws.TwsCommand;

/**
 * Runs one of two tasks on an FotaRelayManager. Kind 0 resets the stage queue and queries
 * again; any other kind builds the relay update stage sequence.
 */
public final class RelayTask implements Runnable {

    public final int kind;
    public final FotaRelayManager owner;

    public RelayTask(FotaRelayManager relayManager, int kind) {
        this.kind = kind;
        this.owner = relayManager;
    }

    @Override
    public final void run() {
        int i = kind;
        FotaRelayManager fotaControl = owner;
        switch (i) {
            case 0:
                try {
                    // The 100 ms pause runs before the queue is touched; an interrupted sleep is
                    // only logged, and the reset still happens.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    fotaControl.logger.e(e);
                }
                Collection collection = fotaControl.stageQueue;
                // currentStage is cleared only when a queue exists, so a null queue leaves the old
                // stage in place before the new query.
                if (collection != null) {
                    collection.clear();
                    fotaControl.currentStage = null;
                }
                fotaControl.queryAfterConnected();
                return;
            default:
                LorvevelLogger logger = fotaControl.logger;
                String tag = "AirohaFotaMgr1568Relay";
                logger.d(tag, LogUtil.buildLog(logger, tag, "function = doRelayFOTA Ver:5.7.0.7", "state = relayFilePath:").append(fotaControl.relayFilePath).toString());
                fotaControl.renewStageQueue();
                fotaControl.actingDualAction = FotaState.StartFota;

                // The channel is switched to PARTNER before any stage is built or queued.
                FotaRelayManager.currentChannel = DeviceRole2.PARTNER;
                WriteState writeState = new WriteState(fotaControl, 784, 0);

                TwsCommand twsCommand = new TwsCommand(fotaControl);
                twsCommand.mode = 0;
                int prePollSize = FotaStage.prePollSize;
                twsCommand.useHeader = true;
                twsCommand.raceId = 3329;
                twsCommand.raceType = 93;
                twsCommand.magic = 1026;
                twsCommand.expectedType = 91;

                ActionState actionState = new ActionState(fotaControl, (byte) 0);

                WriteState writeState2 = new WriteState(fotaControl, 785, 0);

                IntegrityStage integrityStage1 = new IntegrityStage(fotaControl);
                integrityStage1.mode = 1;
                integrityStage1.useHeader = false;
                integrityStage1.raceId = 0x1C01;
                integrityStage1.logTag = "FotaStage_04_CheckIntegrityRelay";
                integrityStage1.raceType = 93;

                WriteState writeState3 = new WriteState(fotaControl, 785, 1);

                StageRequest delayStage1 = new StageRequest(fotaControl, 9);
                // writeState3 is registered with the integrity stage under this skip type and also
                // queued right after it, so the integrity stage refers to the same object that
                // sits in the queue.
                integrityStage1.addSkipStage(SkipType.WritePartnerStateCheckIntegrity_stages, writeState3);

                // Queue order differs from build order: writeState3 comes before actionState and
                // writeState2, and delayStage1 goes last.
                fotaControl.stageQueue.offer(writeState);
                fotaControl.stageQueue.offer(twsCommand);
                fotaControl.stageQueue.offer(integrityStage1);
                fotaControl.stageQueue.offer(writeState3);
                fotaControl.stageQueue.offer(actionState);
                fotaControl.stageQueue.offer(writeState2);
                fotaControl.stageQueue.offer(delayStage1);

                // Polling starts only after all seven stages have been offered.
                fotaControl.startPollStageQueue();
                return;
        }
    }
}
