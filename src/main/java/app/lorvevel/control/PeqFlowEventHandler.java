/*
 * Turns completion, error, data and timeout callbacks from the PEQ settings manager into results
 * for the device's running flow, all through the shared LorvevelPeqControl context.
 * onActionCompleted dispatches on the PeqGainMode that finished. Depending on the mode, it reports
 * a result through context.updateResult or starts the next step: under the manager's lock it
 * resets the shared PeqState, fills its stage queue and calls runQueue. onMessageReceived and
 * onFrameReceived build context.eqSettings in two parts, which a later completion then reports.
 * loadBackupPeqSubContent restores one category's stage from backup bytes into the subset table,
 * then queues stages that save it and send the category. Every handler except onActionError
 * returns early when the device has no running flow; onActionError still reports failure, with a
 * null message.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peq.PeqGainMode;
import app.lorvevel.peq.PeqRole;
import app.lorvevel.samplerate.SampleRate;
import app.lorvevel.peqdata.PeqCoefSet;
import app.lorvevel.peqdata.PeqSettingsFrame;
import app.lorvevel.peqdata.PeqStageInfo;
import app.lorvevel.peqdata.PeqState;
import util.ByteUtils;
import peq.stage.PeqSaveKind;
import peq.stage.PeqStage;
import peq.stage.PeqStageDefault;
import peq.stage.PeqStageLoadUiExtData;
import peq.stage.PeqStageLoadUiExtDataRelay;
import peq.stage.PeqStageReclaimNvkey;
import peq.stage.PeqStageReclaimNvkeyPrimary;
import peq.stage.PeqStageSendCmd;
import peq.stage.PeqStageVariant;
import logging.LogUtil;

/**
 * PeqFlowEventHandler: PEQ event handler for flow.
 */
public final class PeqFlowEventHandler {

    /**
     * The control whose device, logger, settings list, indexes and updateResult every handler
     * reads or changes. All state these handlers share lives on it.
     */
    public final LorvevelPeqControl context;
    public PeqFlowEventHandler(LorvevelPeqControl context) {
        this.context = context;
    }


    /**
     * Receives the mode of the operation that just finished. A null mode or a missing running flow
     * ends the call without reporting any result.
     */
    public final void onActionCompleted(PeqGainMode mode) {

        context.logger.d(context.tag, "function = OnActionCompleted");
        if (mode == null) {
            context.logger.d(context.tag, "state = action is null");
            return;
        }
        context.logger.d(context.tag, "state = OnActionCompleted: " + mode);

        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mLorvevelSDK.mRunningFlow is null");
            return;
        }

        switch (mode) {

            case LoadUiData:

                // A running-settings query answers with the one current setting. A get-all query
                // hands off to getAllEqPayload. Other command types get no result here.
                if (context.device.runningFlow.type == FlowType.GET_RUNNING_EQ_SETTINGS) {

                    LinkedList<LorvevelEQSettings> eqStatusList = new LinkedList<>();
                    eqStatusList.add(context.eqSettings);
                    LorvevelBaseMsg msg = new LorvevelEQStatusMsg(eqStatusList);
                    if (context.device.runningFlow.type == FlowType.SET_EQ_SETTINGS)
                        msg.setMessageId(LorvevelMessageID.PEQ_INFO);
                    else
                        msg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                    context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
                else if (context.device.runningFlow.type == FlowType.GET_ALL_EQ_SETTINGS) {

                    LorvevelPeqControl.getAllEqPayload(context);
                }
                break;

            // Moves the setting whose category is replaceFromId into the slot of the one whose
            // category is replaceToId, then removes it from its old slot. Example: categories
            // [1,2,3] with from=3 and to=1 give [3,2], where entry 3 now has payload index 1.
            case UpdateUiExtData: {

                int replaceFromIndex = -1;
                for (int i = 0 ; i < context.eqSettingList.size() ; i++) {
                    if (context.eqSettingList.get(i).getCategoryId() == context.replaceFromId) {
                        replaceFromIndex = i;
                        break;
                    }
                }

                int replaceToIndex = -1;
                for (int i = 0 ; i < context.eqSettingList.size() ; i++) {
                    if (context.eqSettingList.get(i).getCategoryId() == context.replaceToId) {
                        replaceToIndex = i;
                        break;
                    }
                }


                LorvevelEQSettings eqSetting = context.eqSettingList.get(replaceFromIndex);
                LorvevelEQSettings eqSettingTo = context.eqSettingList.get(replaceToIndex);

                // Status 1 on the entry being replaced is carried over to the entry taking its
                // place.
                if (eqSettingTo.getStatus() == 1) {
                    eqSetting.setStatus(1);
                }

                // Take over the position of the replaced entry.
                eqSetting.getEqPayload().setIndex(replaceToIndex + 1);
                context.eqSettingList.set(replaceToIndex, eqSetting);

                // remove replace from EQualiser
                context.eqSettingList.remove(replaceFromIndex);
                LinkedList<LorvevelEQSettings> eqStatusList = new LinkedList<>();
                eqStatusList.addAll(context.eqSettingList);

                LorvevelBaseMsg status = new LorvevelBaseMsg();
                status.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, status);
                break;
            }

            // Both modes re-read the manager state and store the stage count and current index on
            // the context before reporting the current eqSettings as PEQ_INFO.
            case SetPEQGroupIdx:
            case UpdateAndSave: {

                // re-fresh peq
                context.peqMgr.refresh();

                context.expectedCount = context.peqMgr.peqState.stageInfos.size();
                context.activeIndex = context.peqMgr.peqState.currentIndex;

                LinkedList<LorvevelEQSettings> eqStatusList = new LinkedList<>();
                eqStatusList.add(context.eqSettings);
                LorvevelBaseMsg msg = new LorvevelEQStatusMsg(eqStatusList);
                msg.setMessageId(LorvevelMessageID.PEQ_INFO);
                context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                break;
            }

            // Starts a second pass for the setting at offset replacedId. It switches the manager
            // to ReadUiExtData mode, clears the state and queues one stage that loads UiExtData
            // from the offset's NV key.
            case ReplacePEQSetting: {

                LorvevelPeqSettings pm = context.peqMgr;
                int peqNvOffset = context.replacedId;
                PeqRole role = context.getPeqRole();
                LorvevelLogger logger = pm.logger;
                PeqState ps = pm.peqState;
                ReentrantLock lock = pm.lock;
                // Only offsets 0 through 3 are accepted. Any other value only logs and leaves the
                // flow without a result.
                if (peqNvOffset >= 0 && peqNvOffset <= 3) {
                    try {
                        // The first tryLock takes a free lock without waiting. Otherwise the code
                        // waits up to 5000 ms, and if that also fails nothing is queued and
                        // nothing is reported.
                        if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            pm.updateMode = PeqGainMode.ReadUiExtData;
                            ps.reset();
                            ps.setPeqNvOffset(peqNvOffset);
                            // Roles other than CLIENT load directly. A CLIENT queues the relay
                            // variant instead, named explicitly and flagged isRelay.
                            if (role != PeqRole.CLIENT) {
                                ps.stageQueue.offer(new PeqStageLoadUiExtData(pm, ps.peqNvKeyId, 0));
                            } else {
                                ConcurrentLinkedQueue<PeqStage> q = ps.stageQueue;
                                PeqStage stage = new PeqStageLoadUiExtDataRelay(pm, ps.peqNvKeyId, 0);
                                stage.stageName = "PeqStageLoadUiExtDataRelay";
                                stage.isRelay = true;
                                q.offer(stage);
                            }
                            // The queue is filled completely before runQueue is called.
                            pm.runQueue();
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        // The lock may not be held here, because both tryLock calls can fail or an
                        // exception can come first, so unlocking is guarded.
                        if (lock.isHeldByCurrentThread()) {
                            lock.unlock();
                        }
                    }
                    break;
                }
                logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                break;
            }

            // Reports success with a RESET_EQ_STATUS message that carries no settings list.
            case ResetPEQSetting:

                LorvevelBaseMsg status = new LorvevelBaseMsg();
                status.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                // The result is reported with this message.
                context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, status);
                break;

            // Refreshes and records the count and index as above, then answers according to the
            // flow type.
            case GetEqSetting:

                context.peqMgr.refresh();

                context.expectedCount = context.peqMgr.peqState.stageInfos.size();
                context.activeIndex = context.peqMgr.peqState.currentIndex;

                if (context.device.runningFlow.type == FlowType.GET_RUNNING_EQ_SETTINGS) {

                    // activeIndex is 1-based, so the stage info is read at activeIndex - 1; for
                    // example, currentIndex 2 reads the second entry. With no entry there,
                    // settings are built from the index itself.
                    PeqStageInfo stageInfo = context.peqMgr.peqState.getStageInfo(context.activeIndex - 1);
                    if (stageInfo == null) {
                        LorvevelEQSettings eqSetting = context.createSettings(context.activeIndex);
                        LinkedList<LorvevelEQSettings> eqSettingList = new LinkedList<>();
                        eqSettingList.add(eqSetting);
                        LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(eqSettingList);
                        eqStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);
                        break;
                    }

                    int stageId = stageInfo.categoryId;

                    // Category ids up to 100 are built locally and reported at once. Larger ids
                    // are relayed on a separate PeqRelayThread using the stage's offset, and this
                    // call reports nothing. The 101 to 104 that loadBackupPeqSubContent assigns
                    // take this path.
                    if (stageId <= 100) {
                        LorvevelEQSettings eqSetting = context.createSettings(stageId);
                        LinkedList<LorvevelEQSettings> eqSettingList = new LinkedList<>();
                        eqSettingList.add(eqSetting);
                        LorvevelEQStatusMsg eqStatusMsg = new LorvevelEQStatusMsg(eqSettingList);
                        eqStatusMsg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        context.updateResult(LorvevelStatusCode.STATUS_SUCCESS, eqStatusMsg);

                    } else {
                        int peqNvOffset = stageInfo.offset;
                        new PeqRelayThread(context, peqNvOffset).start();
                    }
                }
                else {

                    if (context.device.runningFlow.type == FlowType.GET_ALL_EQ_SETTINGS) {

                        LorvevelPeqControl.getAllEqPayload(context);
                    }
                }
                break;

            // Stamps replaceToIndex on the state's uiExtData frame even when the offset check
            // below fails. With a valid offset and the lock held, it writes the frame back for
            // that offset in UpdateUiExtData mode.
            case ReadUiExtData: {

                LorvevelPeqSettings pm = context.peqMgr;
                PeqSettingsFrame uiExtData = pm.peqState.uiExtData;
                uiExtData.index = context.replaceToIndex;
                int peqNvOffset = context.replacedId;
                PeqRole role = context.getPeqRole();
                LorvevelLogger logger = pm.logger;
                PeqState ps = pm.peqState;
                ReentrantLock lock = pm.lock;
                if (peqNvOffset >= 0 && peqNvOffset <= 3) {
                    try {
                        if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            pm.updateMode = PeqGainMode.UpdateUiExtData;
                            ps.reset();
                            ps.setPeqNvOffset(peqNvOffset);
                            pm.writeUiExtData(peqNvOffset, uiExtData, role);
                            pm.runQueue();
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        if (lock.isHeldByCurrentThread()) {
                            lock.unlock();
                        }
                    }
                    break;
                }
                logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                break;
            }

            default:
                break;
        }
    }

    /**
     * Always reports STATUS_FAIL. The message carries the running flow's messageId, or is null
     * when no flow is running.
     */
    public final void onActionError(PeqGainMode mode) {

        context.logger.d(context.tag, "function = OnActionError: " + mode);

        LorvevelBaseMsg msg = null;
        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mRunningFlow is null");

        } else {
            context.logger.d(context.tag, "state = RunningFlow: " + context.device.runningFlow.type);
            msg = new LorvevelBaseMsg();
            msg.setMessageId(context.device.runningFlow.messageId);
        }

        context.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Load flow for backup|reset PEQ by Category ID.
     */
    public final void loadBackupPeqSubContent() {

        context.logger.d(context.tag, "function = OnLoadBackupPeqSubContent");

        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelPeqSettings pm = context.peqMgr;

        // resetCategoryId is 1-based. Further down, categoryId - 1 selects the stage and subset to
        // restore, and categoryId itself is sent as the command byte.
        int categoryId = context.resetCategoryId;
        PeqRole role = context.getPeqRole();

        ReentrantLock lock = pm.lock;
        PeqState ps = pm.peqState;

        try {
            // Same two-step lock wait as in onActionCompleted. If both attempts fail, the method
            // returns with no result and no error reported.
            if (!lock.tryLock()) {
                if (!lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            pm.updateMode = PeqGainMode.ResetPEQSetting;
            // The queue reference is taken here, and every stage offered at the end goes into it.
            ConcurrentLinkedQueue<PeqStage> q = ps.stageQueue;
            if (q != null) {
                ps.reset();
            }

            ps.logger.d("getBackup: ", ByteUtils.toHex("", ps.backupData));
            // With no backup bytes, the method returns after the reset without reporting anything;
            // updateMode stays at ResetPEQSetting.
            if ((ps.backupData == null) || (ps.backupData.length == 0)) {
                return;
            }

            LinkedList<PeqStageInfo> tempStages = new LinkedList<>();
            LinkedList<byte[]> tempByte = new LinkedList<>();
            LinkedList<byte[]> newByte = new LinkedList<>();

            // The backup starts with a two-byte stage count. Each stage is a two-byte count plen
            // followed by plen four-byte values, so a stage spans 2 + plen * 4 bytes; with plen 5,
            // a stage at byte 2 ends at byte 24.
            byte[] data = ps.backupData;
            int numStage = ByteUtils.toInt(data[1], data[0]);
            int nowIndex = 2;
            int tempIndex = 2;
            for (int i = 0; i < numStage; i++) {

                PeqStageInfo stage = new PeqStageInfo();
                int plen = ByteUtils.toInt(data[nowIndex + 1], data[nowIndex]);

                // The stage id is read from bytes 4 and 5 of the stage, in swapped order.
                byte[] hold = {data[nowIndex + 5], data[nowIndex + 4]};
                int pid = ByteUtils.toInt(hold[0], hold[1]);
                // Ids frameBase+28 to +30 map to offset newId - 28 and category newId + 73; for
                // example, frameBase+30 gives offset 2 and category 103. Any other stage gets
                // offset 0 and category equal to its position plus one.
                if ((pid == LorvevelPeqSettings.frameBase + 28) ||
                        (pid == LorvevelPeqSettings.frameBase + 29) ||
                        (pid == LorvevelPeqSettings.frameBase + 30)) {
                    int newId = ByteUtils.toInt(hold[0], hold[1]) - LorvevelPeqSettings.frameBase;
                    int offset = newId - 28;
                    stage.offset = offset;
                    stage.categoryId = newId + 4 * 18 + 1;

                } else if (pid == LorvevelPeqSettings.frameBase + 31) {

                    // frameBase+31 follows the same mapping, giving offset 3 and category 104.
                    int newId = ByteUtils.toInt(hold[0], hold[1]) - LorvevelPeqSettings.frameBase;
                    int offset = newId - 28;
                    stage.offset = offset;
                    stage.categoryId = newId + 4 * 18 + 1;
                } else {
                    stage.offset = 0;
                    stage.categoryId = tempStages.size() + 1;
                }

                // Each copied chunk includes its own count field, so it can later be placed into
                // another table unchanged.
                nowIndex = nowIndex + 2 + plen * 4;
                int long1 = nowIndex - tempIndex;
                byte[] coef = new byte[long1];
                System.arraycopy(data, tempIndex, coef, 0, coef.length);
                tempByte.add(coef);
                tempStages.add(stage);

                tempIndex = nowIndex;
            }

            // The current subset table uses the same layout and is split the same way, so single
            // entries can be swapped.
            byte[] pe = ps.readPeqSubsets();
            int numS = ByteUtils.toInt(pe[1], pe[0]);
            int tempI = 2;
            int nowI = 2;
            for (int i = 0; i < numS; i++) {

                int plen = ByteUtils.toInt(pe[nowI + 1], pe[nowI]);

                nowI = nowI + 2 + plen * 4;

                int long1 = nowI - tempI;
                byte[] coef = new byte[long1];
                System.arraycopy(pe, tempI, coef, 0, coef.length);
                newByte.add(coef);

                tempI = nowI;
            }

            // Only the entry at categoryId - 1 is replaced, in both the stage info list and the
            // byte list; every other entry keeps its current content. Category 2 replaces the
            // second entry.
            int index = categoryId - 1;
            LinkedList<PeqStageInfo> stages = ps.stageInfos;
            stages.set(index, tempStages.get(index));
            ps.stageInfos = stages;
            newByte.set(index, tempByte.get(index));
            // The new table is a two-byte header followed by all chunks in order; for example,
            // chunks of 22, 22 and 30 bytes give 76 bytes. The count goes into b[0] only.
            int newLong = 2;
            for (byte[] it : newByte) {
                newLong += it.length;
            }
            byte[] b = new byte[newLong];
            b[0] = (byte) newByte.size();
            int ind = 2;
            for (byte[] add : newByte) {
                System.arraycopy(add, 0, b, ind, add.length);
                ind += add.length;
            }

            ps.writePeqSubsets(b);
            ps.header[0] = 0x00;
            ps.header[1] = 0x00;

            // Queue order depends on role. Non-CLIENT roles reclaim the NV key and run variant 10.
            // Non-AGENT roles run variant 0, the primary reclaim and the default stage. Every role
            // then runs variants 3 and 5 and sends the category as a byte.
            if (role != PeqRole.CLIENT) {
                q.offer(new PeqStageReclaimNvkey(pm, PeqSaveKind.SavePeqPath));
                q.offer(new PeqStageVariant(pm, 10));
            }

            if (role != PeqRole.AGENT) {
                q.offer(new PeqStageVariant(pm, 0));
                q.offer(new PeqStageReclaimNvkeyPrimary(pm, PeqSaveKind.SavePeqPath));
                q.offer(new PeqStageDefault(pm));
            }

            q.offer(new PeqStageVariant(pm, 3));
            q.offer(new PeqStageVariant(pm, 5));
            int finalIndex = categoryId;
            q.offer(new PeqStageSendCmd(pm, (byte) finalIndex));
            // The queue starts while the lock is still held; the lock is released only in the
            // finally block.
            pm.runQueue();

        } catch (Exception e) {

            // Any failure during parsing or queuing is logged and then reported through
            // onActionError with the current updateMode.
            pm.logger.e(e);
            pm.flowHandler.onActionError(pm.updateMode);
        } finally {

            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Converts a received coefficient set into context.eqSettings without reporting anything; a
     * later completion reports it. Null data reports failure at once.
     */
    public final void onMessageReceived(PeqCoefSet uiData) {

        context.logger.d(context.tag, "function = OnLoadPeqUiData");
        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mRunningFlow is null");
            return;
        }

        if (uiData == null) {
            context.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
            return;
        }

        if (context.device.runningFlow.type == FlowType.GET_ALL_EQ_SETTINGS) {

            // In a get-all flow, each arrival is appended with a 1-based index equal to the list
            // size plus one, so the third arrival gets index 3.
            int index = context.eqSettingList.size() + 1;
            context.eqSettings = LorvevelPeqControl.convertToEqPayload(context, index, uiData);
            context.eqSettingList.add(context.eqSettings);

        } else {

            // In any other flow, the setting takes the active index and is marked active with
            // status 1.
            context.eqSettings = LorvevelPeqControl.convertToEqPayload(context, context.activeIndex, uiData);
            context.eqSettings.setStatus(1);
        }
    }

    /**
     * Fills category, index, sample rate, band count and gains into the existing
     * context.eqSettings. It therefore needs eqSettings to be set already, as onMessageReceived
     * does.
     */
    public final void onFrameReceived(PeqSettingsFrame uiExtData) {

        context.logger.d(context.tag, "function = OnLoadPeqUiExtData");
        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mRunningFlow is null");
            return;
        }

        if (uiExtData == null) {

            context.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
            return;
        }

        context.eqSettings.setCategoryId(uiExtData.categoryId);
        context.eqSettings.getEqPayload().setIndex(uiExtData.index);
        context.eqSettings.getEqPayload().setSampleRate(uiExtData.sampleRate);

        int[] sampleRates = LorvevelPeqControl.getAllSampleRates(context.eqSettings.getEqPayload().getSampleRate());
        context.eqSettings.getEqPayload().setAllSampleRates(sampleRates);

        // A sample rate below R8's value is replaced. The default is R441, but when exactly three
        // rates are available, the first that is neither R441 nor R48 is used.
        if (uiExtData.sampleRate < SampleRate.R8.getSampleRateValue()) {

            int sampleRate = SampleRate.R441.getSampleRateValue();
            if (sampleRates.length == 3) {
                for (int sampleRateTemp : sampleRates) {
                    if (sampleRateTemp != SampleRate.R441.getSampleRateValue() &&
                            sampleRateTemp != SampleRate.R48.getSampleRateValue()) {
                        sampleRate = sampleRateTemp;
                        break;
                    }
                }
            }

            context.eqSettings.getEqPayload().setSampleRate(sampleRate);
        }

        context.eqSettings.getEqPayload().setBandCount(uiExtData.bandCount);
        // preGain is stored in hundredths, so 250 becomes 2.5 on both channels. Calibration is
        // always reset to 0.
        context.eqSettings.getEqPayload().setLeftGain((float)(uiExtData.preGain / 100.0));
        context.eqSettings.getEqPayload().setRightGain((float)(uiExtData.preGain / 100.0));
        context.eqSettings.getEqPayload().setCalibration((float)0.0);

        context.logger.d(context.tag, "state = CategoryId: " + context.eqSettings.getCategoryId());
        context.logger.d(context.tag, "state = BandCount: " + context.eqSettings.getEqPayload().getBandCount());
        context.logger.d(context.tag, "state = LeftGain: " + context.eqSettings.getEqPayload().getLeftGain());
    }


    /**
     * Handles a response timeout: it logs the id, then reports STATUS_TIMEOUT with the running
     * flow's messageId. With no running flow, nothing is reported.
     */
    public final void onTextEvent(String messageId) {

        LogUtil.debugConcat(context.logger, "function = onResponseTimeout: ", messageId, context.tag);
        if (context.device.runningFlow == null) {
            context.logger.d(context.tag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(context.device.runningFlow.messageId);
        context.logger.d(context.tag, "state = RunningFlow: " + context.device.runningFlow.type);
        context.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }
}
