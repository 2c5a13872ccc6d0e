/*
 * Connects a device-control API to a queue of flow requests and turns device notifications back
 * into results for the caller. Each public request method packs its arguments into a string-keyed
 * map, wraps them in a FlowRequest with a flow type and message ID, and hands it to flowManager.
 * The callback methods look at flowManager.runningFlow to decide whether to answer and how.
 * Results go through the request's resultHandler via sendFlowResult or, when it has none, through
 * the inherited updateResult. Some notifications cache values in shared fields that a later
 * notification in the same flow compares against, so the order in which the device sends them
 * matters.
 */
package app.lorvevel.control;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import app.bluetooth.control.BaseControl;
import app.callback.ResponseCallback;
import app.protocol3.ProtocolCallbacks;
import flow.FlowEntry;
import logging.LogUtil;
import unnamed.LogHelper;
import util.ByteUtils;
import device.DeviceRole;
import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;

/**
 * Serves as both the request side (LorvevelDeviceControl) and the notification side
 * (ProtocolCallbacks, ResponseCallback, EarCanalListener) of the same flows, so both sides share
 * the fields below.
 */
public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {
    /**
     * Filled by onByteShort with the gain and raw filter index the device reports;
     * getAncPassthruFilterIndex reads the filter back from it.
     */
    public final LorvevelAncSettings ancSettings;
    /**
     * Built up across notifications during an ear canal compensation flow: onByteShort sets its
     * filter and updateEarCanalCompensation then compares against it, so that filter must arrive
     * first to be taken into account.
     */
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo;
    public volatile boolean connected;
    public final SdkManager flowManager;
    public final String logTag;
    /**
     * Holds the agent's AI setting from onByteDual, sign-extended from a byte, so that the
     * partner's later report can be compared with it.
     */
    public volatile int lastStatus;
    public final EnvironmentDetectionManager ancController;
    public final LorvevelLogger logger;
    public volatile int retryCount;
    /**
     * Written by onToggle and pushed to flowManager; onByteDual reads it to decide whether to wait
     * for a partner report.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Chooses which payload byte in onByteBlock is the right ear's value and which is the left's.
     */
    public volatile boolean agentIsRight;

    // Walks the data as length/type/value records.
    public final LorvevelPBPInfo parsePbpInfo(byte[] pbpByte) {
        // Input shorter than two bytes has no complete length and type pair, so an empty info
        // object comes back; fields that no record sets also stay at their defaults.
        LorvevelPBPInfo tempPbpInfo = new LorvevelPBPInfo();
        if (pbpByte.length < 2) {
            return tempPbpInfo;
        }
        // A record's length byte counts its type byte plus its value bytes, and endIndex always
        // points at the current type byte. For {3, T, a, b} the length is 3, the type sits at
        // index 1, and the value is indexes 2 to 3.
        byte tempLength = pbpByte[0];
        byte tempType = pbpByte[1];
        int endIndex = 1;

        while (endIndex < pbpByte.length) {
            // Stops at a length below 1, which includes bytes above 0x7F because they read as
            // negative, and at a record that would run past the end of the array, so a truncated
            // tail is dropped rather than read out of bounds.
            if (tempLength < 1 || endIndex + tempLength > pbpByte.length) {
                break;
            }
            // Copies from the byte after the type up to endIndex + length (exclusive), so the
            // value has length - 1 bytes. For length 6 that is 5 bytes, which makes index 4 valid
            // in the branch below.
            byte[] tempValue = Arrays.copyOfRange(pbpByte, endIndex + 1, endIndex + tempLength);

            LorvevelLogger logger = this.logger;
            String tag = this.logTag;
            logger.d(tag, "L= " + (int) tempLength);
            logger.d(tag, "T= " + ByteUtils.toHex(tempType));
            LogUtil.logBytes(tempValue, "", new StringBuilder("V= "), logger, tag);

            switch (tempType) {
                case (byte) 0x16:
                    if (tempValue.length < 3) {
                        break;
                    }
                    // The three id bytes are stored in reverse order: value bytes 4, 3, 2 become
                    // id[0], id[1], id[2].
                    if (tempValue[0] == 0x52 && tempValue[1] == 0b00011000 && tempLength == 6) {
                        tempPbpInfo.id = new byte[]{tempValue[4], tempValue[3], tempValue[2]};
                        LogUtil.logBytes(tempPbpInfo.id, "", new StringBuilder("pbpInfo.id= "), logger, tag);
                    } else if (tempValue[0] == 0x56 && tempValue[1] == 0b00011000) {
                        // Only the lowest bit of the third value byte counts; the other bits are
                        // ignored.
                        tempPbpInfo.encrypted = 0 != (tempValue[2] & 0b00000001);
                        LogHelper.logBoolean(new StringBuilder("pbpInfo.encrypted= "), tempPbpInfo.encrypted, logger, tag);
                    }
                    break;
                case (byte) 0x30:
                    // Records of this type carry the name as raw UTF-8 bytes with no terminator.
                    tempPbpInfo.name = new String(tempValue, StandardCharsets.UTF_8);
                    break;
                default:
                    break;
            }
            // Adding the length to the type index lands on the next record's length byte. For the
            // {3, T, a, b, ...} example, 1 + 3 = 4.
            endIndex += tempLength;

            // Reads the next length and type only when both bytes exist; a single stray byte left
            // at the end ends the walk.
            if (endIndex + 1 < pbpByte.length) {
                tempLength = pbpByte[endIndex];
                endIndex++;
                tempType = pbpByte[endIndex];
            } else {
                break;
            }
        }
        return tempPbpInfo;
    }

    @Override
    public final void onByteShort(byte filterIndex, short gainNq) {
        LorvevelLogger logger = this.logger;
        String str = this.logTag;
        logger.d(str, "notifyAncStatus");
        SdkManager manager = this.flowManager;
        FlowRequest runningFlow = manager.runningFlow;
        // While an ear canal compensation status is being fetched, this notification only records
        // the filter in earCanalCompensationInfo for updateEarCanalCompensation to compare later,
        // and leaves ancSettings unchanged.
        if (runningFlow != null && runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensationInfo.setFilter(ancFilterOrdinal(filterIndex));
            return;
        }
        logger.d(str, "function = notifyAncStatus");
        if (manager.runningFlow == null) {
            logger.d(str, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings settings = ancSettings;
        // The device sends the gain scaled by 100, so 250 becomes 2.5. The filter is stored raw
        // and mapped to a UI ordinal only when read back.
        settings.setAncGain((double) gainNq / 100.0d);
        settings.setAncPassthruFilter(filterIndex);
    }

    public final void completeFlow(FlowRequest flowRequest, byte b, Object obj) {
        // Any non-zero device status byte counts as failure; the result goes only through the
        // request's resultHandler, and the returned flag is ignored.
        sendFlowResult(flowRequest, b == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, obj);
    }

    @Override
    public final void onResponseTimeout() {
        SdkManager manager = this.flowManager;
        FlowRequest runningFlow = manager.runningFlow;
        String str = this.logTag;
        LorvevelLogger logger = this.logger;
        if (runningFlow == null) {
            logger.d(str, "state = mRunningFlow is null");
            return;
        }
        String obj = LogHelper.concat("TIMEOUT: ", "" + manager.runningFlow.type);
        LorvevelStatusCode code = LorvevelStatusCode.STATUS_TIMEOUT;
        // sendFlowResult returns false when the flow has no resultHandler, and only then is the
        // inherited updateResult used. Because runningFlow is read again here, updateResult
        // receives a null message if the flow was cleared in the meantime.
        if (!sendFlowResult(runningFlow, code, obj)) {
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (manager.runningFlow != null) {
                logger.d(str, "error = onResponseTimeout: " + manager.runningFlow.type);
                LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
                lorvevelBaseMsg2.setMessageId(manager.runningFlow.messageId);
                lorvevelBaseMsg2.setMsgContent("TIMEOUT: " + manager.runningFlow.type);
                lorvevelBaseMsg = lorvevelBaseMsg2;
            }
            updateResult(code, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onClosed() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onToggle(boolean isPartnerExisting) {
        this.logger.d(this.logTag, "function = notifyPartnerIsExisting");
        // Stored and forwarded to flowManager even when no flow is running, so later onByteDual
        // calls see the current partner state.
        this.isPartnerExisting = isPartnerExisting;
        this.flowManager.setPartnerExisting(this.isPartnerExisting);
        FlowRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // Only a pending TWS status request is answered; other running flows take the partner
        // state silently.
        if (runningFlow.type == FlowType.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(this.isPartnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onByteBlock(byte b, byte[] ancData) {
        this.logger.d(this.logTag, "function = notifyLeakageDetectionStatus");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // Only a success status with a first payload byte of 0x01 and exactly three bytes yields a
        // result. ancData must hold at least one byte here, and every other combination is dropped
        // without a reply.
        if (b == 0) {
            int tempLength = ancData.length;
            if (ancData[0] == 0x01) {
                if (tempLength == 3) {
                    LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                    // Byte 1 is the agent's value and byte 2 the partner's, so agentIsRight
                    // decides which ear each one is assigned to.
                    if (agentIsRight) {
                        sealingInfo.setRightSealing(ancData[1] == 0x00 ? 0 : ancData[1]);
                        sealingInfo.setLeftSealing(ancData[2] == 0x00 ? 0 : ancData[2]);
                    } else {
                        sealingInfo.setLeftSealing(ancData[1] == 0x00 ? 0 : ancData[1]);
                        sealingInfo.setRightSealing(ancData[2] == 0x00 ? 0 : ancData[2]);
                    }

                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                    lorvevelBaseMsg.setMsgContent(sealingInfo);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }
    }

    @Override
    public final void resetGestureStatus(int gestureMask, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap tempRequestSettings = new HashMap();
        tempRequestSettings.put("RESET_GESTURE", gestureMask);
        // Queued without flowHandler or resultHandler, so any result for this flow comes through
        // updateResult rather than sendFlowResult.
        FlowRequest tempRequest = new FlowRequest(FlowType.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, tempRequestSettings, lorvevelDeviceListener);
        this.flowManager.addFlow(tempRequest);
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowRequest request = new FlowRequest(FlowType.RESET_BIS, LorvevelMessageID.LEAUDIO_BIS_RESET, lorvevelDeviceListener);
        // Sets both handlers, so sendFlowResult, onResponseTimeout and onStopped answer this flow
        // through resultHandler instead of updateResult.
        request.flowHandler = new DeviceControlCallback(this, 2);
        request.resultHandler = new DeviceControlCallback(this, 18);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener lorvevelDeviceListener) {
        LorvevelLogger logger = this.logger;
        String str = this.logTag;
        logger.d(str, "restoreAncUserTriggerCoef-begin");
        FlowRequest request = new FlowRequest(FlowType.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
        logger.d(str, "restoreAncUserTriggerCoef-end");
    }

    @Override
    public final void resumeDsp(boolean isLeftRole, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap();
        // The boolean travels under this map key; the flow that flowManager runs reads it back
        // from the same key.
        hashMap.put("KEY_DSP_RESUME_LEFT_ROLE", isLeftRole);
        FlowRequest flowRequest = new FlowRequest(FlowType.RESUME_DSP, LorvevelMessageID.DSP_RESUME, hashMap, lorvevelDeviceListener);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void onStart() {
        LorvevelLogger logger = this.logger;
        String str = this.logTag;
        logger.d(str, "function = notifySetKeyMap");
        if (this.flowManager.runningFlow == null) {
            logger.d(str, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onByteDual(byte role, byte aiSetting) {
        this.logger.d(this.logTag, "function = notifyGetVaIndex");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // An agent report is returned at once only when no partner is present; otherwise it is
        // just cached in lastStatus until the partner reports. This means the agent report has to
        // arrive before the partner report.
        if (role == DeviceRole.AGENT.getId()) {
            if (!this.isPartnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, aiSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
            this.lastStatus = aiSetting;
            return;
        }

        if (role == DeviceRole.PARTNER.getId()) {
                // The partner result succeeds only if it matches the cached agent value. For
                // example, agent 1 and partner 1 succeed, while agent 1 and partner 0 fail the
                // flow.
                if (aiSetting == this.lastStatus) {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, aiSetting);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                } else {
                    this.logger.d(this.logTag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                    sendFlowFailure(this.flowManager.runningFlow, "Agent and Partner have the different AI setting.");
                }
        }
    }

    @Override
    public final void onShortValue2(short gainOutNq) {
        LorvevelLogger logger = this.logger;
        String str = this.logTag;
        logger.d(str, "function = notifySetAncPassThruPureGainOnly");
        if (this.flowManager.runningFlow == null) {
            logger.d(str, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        // The gain is passed on exactly as received, as a Short, without the division by 100 that
        // onByteShort applies.
        msg.setMsgContent(gainOutNq);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final int getAncPassthruFilterIndex() {
        // Maps the raw filter index cached in ancSettings to a UI_ANC_FILTER ordinal. Raw 8, and
        // any value without a case, returns 0.
        switch(this.ancSettings.getAncPassthruFilter()) {
            case 0:
                return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case 1:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 4:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case 5:
                return LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
            case 6:
                return LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
            case 7:
                return LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
            case 9:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            case 12:
                return LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal();
            case 13:
                return LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal();
            case 14:
                return LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal();
        }
        return 0;
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap<>();
        // The key is spelled exactly as the flow that consumes it expects, so it must not be
        // corrected here alone.
        hashMap.put("KEY_BIS_PLAY_SBUGROUP", lorvevelLeAudioSubGroup);
        FlowRequest flowRequest = new FlowRequest(FlowType.PLAY_SUBGROUP_BIS, LorvevelMessageID.LEAUDIO_PLAY_BIS, hashMap, lorvevelDeviceListener);
        flowRequest.flowHandler = new DeviceControlCallback(this, 10);
        flowRequest.resultHandler = new DeviceControlCallback(this, 18);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void updateEarCanalCompensation(byte canalCompensationOnOff, byte canalCompensationFilter, byte defaultFilter) {
        this.logger.d(this.logTag, "notifyEarCanalCompensationStatus");

        FlowRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow != null) {
            // In a GET flow the on/off flag is 1 only when the device reports it on and the filter
            // recorded earlier by onByteShort matches the compensation filter. With no earlier
            // filter, or a different one, it is reported as 0.
            if (runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
                this.earCanalCompensationInfo.setEarCanalCompensationStatus(canalCompensationOnOff);
                this.earCanalCompensationInfo.setEarCanalCompensationFilter(ancFilterOrdinal(canalCompensationFilter));
                this.earCanalCompensationInfo.setDefaultFilter(ancFilterOrdinal(defaultFilter));

                if (this.earCanalCompensationInfo.getFilter() == ancFilterOrdinal(canalCompensationFilter)) {
                    if (canalCompensationOnOff == 1) {
                        this.earCanalCompensationInfo.setEarCanalCompensationOnOff(1);
                    } else {
                        this.earCanalCompensationInfo.setEarCanalCompensationOnOff(0);
                    }
                } else {
                    this.earCanalCompensationInfo.setEarCanalCompensationOnOff(0);
                }
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                lorvevelBaseMsg.setMsgContent(this.earCanalCompensationInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                return;
            }
            // In a SET flow the stored on/off flag is compared with what the device now reports.
            // If the stored flag is 1 but the device reports off, the request fails; otherwise no
            // result is sent here and only a filter is applied.
            if (runningFlow.type == FlowType.SET_EAR_CANAL_COMPENSATION_STATUS) {
                this.earCanalCompensationInfo.setEarCanalCompensationStatus(canalCompensationOnOff);
                this.earCanalCompensationInfo.setEarCanalCompensationFilter(ancFilterOrdinal(canalCompensationFilter));
                this.earCanalCompensationInfo.setDefaultFilter(ancFilterOrdinal(defaultFilter));

                if (!(this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && canalCompensationOnOff != 1)) {
                    if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                        // A stored flag of 1 applies the compensation filter; any other stored
                        // value, including 0, applies the default filter.
                        this.ancController.applyFilter(canalCompensationFilter);
                    } else {
                        this.ancController.applyFilter(defaultFilter);
                    }
                    return;
                }
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                lorvevelBaseMsg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
            }
        }
    }

    @Override
    public final void onPaused() {
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void scanLeAudioBroadcastSource(int scanMode, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("KEY_BIS_SCAN_MODE", scanMode);
        FlowRequest flowRequest = new FlowRequest(FlowType.SCAN_BROADCAST_SOURCE_BIS, LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE, hashMap, lorvevelDeviceListener);
        flowRequest.flowHandler = new DeviceControlCallback(this, 5);
        flowRequest.resultHandler = new DeviceControlCallback(this, 18);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource bisSource, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("KEY_BIS_BROADCAST_SOURCE", bisSource);
        FlowRequest request = new FlowRequest(FlowType.SELECT_BROADCAST_SOURCE_BIS, LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, hashMap, lorvevelDeviceListener);
        request.flowHandler = new DeviceControlCallback(this, 19);
        request.resultHandler = new DeviceControlCallback(this, 18);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings customCommand, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("SEND_CUSTOM_CMD", customCommand.getCommand());
        hashMap.put("RESP_CUSTOM_TYPE", customCommand.getRespType());
        FlowRequest flowRequest = new FlowRequest(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, hashMap, lorvevelDeviceListener);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int enable, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap settings = new HashMap<>();
        settings.put("ADAPTIVE_EQ_DETECTION_STATUS", enable);
        FlowRequest request = new FlowRequest(FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, settings, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int enable, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap settings = new HashMap<>();
        settings.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", enable);
        FlowRequest request = new FlowRequest(FlowType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, settings, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int enable, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap settings = new HashMap<>();
        settings.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", enable);
        FlowRequest request = new FlowRequest(FlowType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, settings, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void setAdvancedPassthroughStatus(int enable, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap settings = new HashMap<>();
        settings.put("ADVANCED_PASSTHROUGH_STATUS", enable);
        FlowRequest request = new FlowRequest(FlowType.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, settings, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
    }

    @Override
    public final void setAncPtInEarDetection(int enable, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF", enable);
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_ANC_PT_IN_EAR_DETECTION, LorvevelMessageID.ANC_PT_IN_EAR_DETECTION, hashMap, lorvevelDeviceListener);
        flowRequest.flowHandler = new DeviceControlCallback(this, 8);
        flowRequest.resultHandler = new DeviceControlCallback(this, 18);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings anc, boolean needCalculateCoef, LorvevelDeviceListener lorvevelDeviceListener) {

        this.logger.d(this.logTag, "function = setAncSetting-begin");

        // Newer firmware, as indicated by featureCapabilities, gets sync mode 2; everything else
        // gets -1. The mode is written into the caller's settings object before it is copied into
        // the map, so the caller's object is changed as well.
        if (this.flowManager.featureCapabilities.isAncSyncModeSupport()) {
            this.logger.d(this.logTag, "use new fw, setSyncMode(2)");
            anc.setSyncMode(2);
        } else {
            anc.setSyncMode(-1);
        }

        HashMap requestSettings = new HashMap<>();
        requestSettings.put("ANC_PASSTHRU_FILTER", anc.getFilter());
        requestSettings.put("ANC_PASSTHRU_GAIN", anc.getGain());
        // The caller's needCalculateCoef flag is stored under the ANC_SAVE_OR_NOT key.
        requestSettings.put("ANC_SAVE_OR_NOT", needCalculateCoef);
        requestSettings.put("ANC_FILTER_MODE", anc.getAncMode());
        requestSettings.put("ANC_SYNC_MODE", anc.getSyncMode());

        this.flowManager.addFlow(new FlowRequest(FlowType.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, requestSettings, lorvevelDeviceListener));

        this.logger.d(this.logTag, "function = setAncSetting-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener lorvevelDeviceListener) {
        this.logger.d(this.logTag, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);

        HashMap requestSettings = new HashMap<>();
        requestSettings.put("AUTO_PAUSE_ONOFF", enableOrNot);

        FlowRequest request = new FlowRequest(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, requestSettings, lorvevelDeviceListener);
        this.flowManager.addFlow(request);
    }

    public final boolean failFlowWithText(FlowRequest flowRequest, String text) {
        String message = LogHelper.concat("FAIL: ", text);
        // Prefixes the text with "FAIL: " and returns sendFlowResult's flag, so callers know
        // whether they must fall back to updateResult.
        return sendFlowResult(flowRequest, LorvevelStatusCode.STATUS_FAIL, message);
    }

    public final boolean sendFlowResult(FlowRequest flowRequest, LorvevelStatusCode statusCode, Object msgContent) {
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(flowRequest.messageId);
        resultMsg.setMsgContent(msgContent);

        // A request with a resultHandler receives the result here and true is returned. Without
        // one, nothing is delivered and false is returned, and the caller decides whether to use
        // updateResult.
        BisResultListener resultHandler = flowRequest.resultHandler;
        if (resultHandler != null) {
            resultHandler.onResult(statusCode, resultMsg);
            return true;
        }
        this.logger.i(this.logTag, "ResultUpdate is null, it is old architecture flow.");
        return false;
    }

    /**
     * Always uses updateResult and never the request's resultHandler, even when one is set; only
     * the message ID is taken from the request.
     */
    public final void sendFlowFailure(FlowRequest flowRequest, String errorMsg) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowRequest.messageId);
        msg.setMsgContent("FAIL: " + errorMsg);
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    @Override
    public final void onStopped(String error) {
        LorvevelLogger logger = this.logger;
        String str = this.logTag;
        LogUtil.logConcat(logger, "function = onStopped: ", error, str);

        FlowRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            logger.d(str, "state = mRunningFlow is null");
            return;
        }
        // Follows the same two-path pattern as onResponseTimeout: resultHandler first, then
        // updateResult with a null message if the running flow has already been cleared.
        if (!failFlowWithText(runningFlow, error)) {
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (this.flowManager.runningFlow != null) {
                logger.d(str, "onStopped: " + this.flowManager.runningFlow.type);
                LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
                lorvevelBaseMsg2.setMessageId(this.flowManager.runningFlow.messageId);
                lorvevelBaseMsg2.setMsgContent("FAIL: " + error);
                lorvevelBaseMsg = lorvevelBaseMsg2;
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }
    }

    /**
     * Like sendFlowFailure, this always reports through updateResult, here with STATUS_CANCEL and
     * a "CANCEL: " prefix.
     */
    public final void cancelFlow(FlowRequest flowRequest, String reason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowRequest.messageId);
        msg.setMsgContent("CANCEL: " + reason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
    }

    @Override
    public final void updateAdaptiveEqDetection(byte status, byte mode) {
        this.logger.d(this.logTag, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        // Status 0 succeeds and carries the mode widened to an int. Any other status fails with
        // the message ID only and no content.
        if (status == 0x00) {
            resultMsg.setMsgContent((int) mode);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }
    }

}
