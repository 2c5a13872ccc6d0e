/*
 * Routes device-control requests to the helpers that send commands to the device. execFlow is the
 * single entry point. A request that carries a FlowExecution runs that object. Every other request
 * goes through a switch on its flow type, which checks parameters, may cancel through cancelFlow,
 * and otherwise calls a helper method or builds stages, offers them to a manager's stage queue and
 * starts that queue. Many cases read the shared volatile fields isPartnerExisting and
 * agentIsRight, either to refuse partner-side work when no partner is present or to choose between
 * an agent stage and a relayed partner stage. onCustomCommandResponse reports results through
 * updateResult, and playLeAudioBisSubGroup builds a request and hands it to flowManager.addFlow.
 */
package app.lorvevel.control;

import android.util.Log;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;
import ancstage.AdaptiveEqDetectionSetStage;
import ancstage.AdaptiveEqOutOfEarSetStage;
import ancstage.AdaptiveEqSuspendSetStage;
import ancstage.AdvancedGetStage;
import ancstage.AdvancedRoleGetStage;
import ancstage.AncGetStage;
import ancstage.AncPerformanceStage;
import ancstage.FullAdaptiveAncSetStage;
import ancstage.WindGetStage;
import app.bluetooth.control.BaseControl;
import flow.FlowEntry;
import gesture.GestureCache;
import keymap.GestureEntry;
import logging.LogUtil;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import mmistage.MmiCommandStage;
import mmistage.MmiStage;
import mmistage.NvkeyGetStage;
import mmistage.NvkeySetStage;
import app.protocol3.ProtocolCallbacks;
import role.AgentRole;
import unnamed.LogHelper;
import usertrigger.AncUserTriggerData;
import usertrigger.AncUserTriggerUtil;

/**
 * Implements the device-control interface together with the protocol, response, flow and ear-canal
 * callback interfaces, so one object both accepts requests and receives replies. Its partner and
 * side fields are public and volatile, so a write from another thread is visible to the next
 * request that execFlow handles.
 */
public final class DeviceControlImpl extends BaseControl
        implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {

    /**
     * Device-side values used by the full adaptive ANC cases. The PARAM1 values are the 1-based
     * filter indexes that replace the UI filter ordinals sent by the API, and the request is
     * accepted only when the index lands in 1..4. The PARAM2 values are the operation modes chosen
     * from API mode 0, 1 or 2.
     */
    private static final int

    PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1 = 1,

    PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC2 = 2,

    PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC3 = 3,

    PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4 = 4,

    PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_ACTIVE_3RD_BTN = 10,

    PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_PASSIVE_3RD_BTN = 11,

    PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_DISABLE_AS_NORMAL_ANC = 12;

    /**
     * Tag and logger for the begin, end, variable and error traces written around every case.
     */
    public final String logTag;

    public final LorvevelLogger logger3;

    /**
     * Which side the agent is on. It decides which gesture id parity belongs to the partner: odd
     * ids when true, even ids when false. Compared with a requested left role, it also decides
     * whether NVKey and DSP commands go to the agent or are relayed to the partner.
     */
    public volatile boolean agentIsRight;

    /**
     * Whether a partner is present. Partner-side cases cancel when this is false. The value is
     * stamped on every FlowRequest and passed to helpers that build commands for each side.
     */
    public volatile boolean isPartnerExisting;

    /**
     * Cleared by SET_MULTI_AI_STATUS just before a new link mode is sent; no other case here
     * writes it.
     */
    public volatile boolean connected;

    /**
     * Last AI index requested through SET_MULTI_AI_STATUS. It is stored before the partner check,
     * so a request that is then cancelled still leaves its value here.
     */
    public volatile int multiAiIndex;

    /**
     * Read by STOP_ANC_USER_TRIGGER to choose between reporting success and cancelling; execFlow
     * never assigns it.
     */
    public boolean ancUserTriggerRunning;

    /**
     * Ear canal compensation settings kept between requests. GET_EAR_CANAL_COMPENSATION_STATUS
     * replaces this with a fresh instance, and SET_EAR_CANAL_COMPENSATION_STATUS writes into that
     * instance. A SET therefore depends on a GET having created the object first.
     */
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo;

    /**
     * Request manager. It supplies deviceType, featureCapabilities and partnerConnected for the
     * checks in execFlow, and takes new requests through addFlow.
     */
    public final SdkManager flowManager;

    /**
     * MMI helper used for link mode, find-my-buds parameters, smart switch, pass-through gain and
     * device name.
     */
    public final MmiManager ancCommander;

    /**
     * MMI helper for single-setting commands: in-ear auto pause, auto power off, touch, share
     * mode, game chat mix, game mic volume, advanced pass-through and sidetone.
     */
    public final MmiManager ancChannel;

    /**
     * MMI helper with its own stageQueue. Besides key map writes, it runs the NVKey, DSP suspend
     * and resume, and audio feature capability stages, always by offering a stage and then calling
     * runNextStage.
     */
    public final MmiManager gestureFlowQueue;

    /**
     * ANC-side manager with a stageQueue. Cases offer one or more fully configured stages and then
     * call startNextStage. It also handles the environment detection, wind, ear canal compensation
     * and user trigger calls directly.
     */
    public final EnvironmentDetectionManager ancController;

    /**
     * Runs one request and always returns true, whether it ran a FlowExecution, went through the
     * switch, was cancelled or matched no case. partnerExisting is set on the request first, so
     * both the JSON trace and any FlowExecution see the current partner state. A flow type with no
     * case falls to default and does nothing.
     */
    @Override
    public final boolean execFlow(FlowRequest flowRequest) {
        logger3.d(logTag, "function = execFlow");
        logger3.d(logTag, "execFlow: " + flowRequest.type);

        flowRequest.partnerExisting = isPartnerExisting;
        // Serializes the whole request, params included, with Gson for the trace, so this cost is
        // paid on every request before dispatch.
        logger3.d(logTag, "variable = " + new Gson().toJson(flowRequest));

        FlowExecution execution = flowRequest.execution;
        boolean executionProcessed;
        if (execution != null) {
            execution.execute(flowRequest);
            executionProcessed = true;
        } else {
            executionProcessed = false;
        }
        if (!executionProcessed) {
            logger3.i(logTag, "FlowExecution is null, it is old architecture flow.");
            switch (flowRequest.type) {

                case GET_BATTERY_INFO:
                    doGetBatteryInfo(flowRequest);
                    break;

                case GET_ANC_SETTINGS:
                    doGetAncSettings();
                    break;

                case SET_ANC_SETTINGS:
                    doSetAncSettings(flowRequest);
                    break;

                case GET_MULTI_AI_STATUS:
                    doGetMultiAiStatus(flowRequest);
                    break;

                case SET_MULTI_AI_STATUS: {
                    logger3.d(logTag, "function = doSetMultiAiStatus-begin");
                    // The index comes from a boxed Integer in params. A missing key unboxes null
                    // and throws here, before any state changes.
                    multiAiIndex = (Integer) flowRequest.params.get("MULTIAI");
                    LogHelper.logAppendedInt(new StringBuilder("variable = Ai index: "), multiAiIndex, logger3, logTag);
                    // Earbuds need both sides for a link mode change, so without a partner the
                    // request is cancelled and the method returns at once. Other device types go
                    // ahead with one side.
                    if (flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting) {
                        cancelFlow(flowRequest, "Partner is not found.");
                        logger3.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                        logger3.d(logTag, "function = doSetMultiAiStatus-end");
                        return true;
                    }
                    // connected is cleared before setLinkMode. The index is narrowed to a byte, so
                    // only its low 8 bits are sent: 300 becomes 44.
                    connected = false;
                    ancCommander.setLinkMode(isPartnerExisting, (byte) multiAiIndex);
                    logger3.d(logTag, "function = doSetMultiAiStatus-end");
                    break;
                }

                case GET_GESTURE_STATUS:
                    doGetGestureStatus();
                    break;

                case SET_GESTURE_STATUS: {
                    logger3.d(logTag, "function = doSetGestureStatus-begin");
                    // The API list is converted twice, once only for the trace and once to seed
                    // gesturesToSet. As a result, the API entries come first in the list to send.
                    List apiGestures = (List) flowRequest.params.get("GESTURELIST");
                    logger3.d(logTag, "variable = From API: gesture info: " + gestureListToString(toGestureEntries(apiGestures)));
                    logger3.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureCache.deviceGestures));
                    GestureCache.gesturesToSet = toGestureEntries(apiGestures);
                    if (!isPartnerExisting) {
                        // Without a partner, no gesture whose id parity belongs to the partner side may be set.
                        ArrayList toSet = GestureCache.gesturesToSet;
                        // With the agent on the right, odd ids belong to the partner. Id 3 gives 3
                        // % 2 == 1 and cancels the request, while id 2 passes. With the agent on
                        // the left, even ids are the partner's.
                        int partnerParity = agentIsRight ? 1 : 0;
                        for (int n = 0; n < toSet.size(); n++) {
                            if (((GestureEntry) toSet.get(n)).id % 2 == partnerParity) {
                                logger3.d(logTag,
                                        "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                                cancelFlow(flowRequest, "SetGestureInfo to partner; but partner does not exist.");
                                return true;
                            }
                        }
                    }
                    // Keep every device gesture that the API list does not override.
                    for (int n = 0; n < GestureCache.deviceGestures.size(); n++) {
                        GestureEntry deviceGesture = (GestureEntry) GestureCache.deviceGestures.get(n);
                        boolean overridden = false;
                        // Matching is by gesture id only. A device gesture is appended after the
                        // API entries when no API entry has its id. With device ids 0, 1, 2, 3 and
                        // an API entry for id 1, the list becomes API 1, then device 0, 2, 3.
                        for (int m = 0; m < apiGestures.size(); m++) {
                            if (((LorvevelGestureSettings) apiGestures.get(m)).getGestureId() == deviceGesture.id) {
                                overridden = true;
                                break;
                            }
                        }
                        if (!overridden) {
                            GestureCache.gesturesToSet.add(deviceGesture);
                        }
                    }
                    logger3.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureCache.gesturesToSet));
                    LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger3, logTag);
                    // setKeyMap receives only the partner flag. The merged list is left in the
                    // shared GestureCache.gesturesToSet just before the call.
                    gestureFlowQueue.setKeyMap(isPartnerExisting);
                    logger3.d(logTag, "function = doSetGestureStatus-end");
                    break;
                }

                case GET_AUTO_PLAY_PAUSE_STATUS:
                    doGetAutoPlayPauseStatus();
                    break;

                case SET_AUTO_PLAY_PAUSE_STATUS: {
                    logger3.d(logTag, "function = doSetAutoPlayPauseStatus-begin");
                    // The Boolean goes straight to the in-ear enable setting; there is no range to
                    // check.
                    boolean status = (Boolean) flowRequest.params.get("AUTO_PAUSE_ONOFF");
                    ancChannel.setInearEnableStatus(status);
                    logger3.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                    break;
                }

                case GET_FIND_MY_BUDS:
                    doGetFindMyBuds();
                    break;

                case SET_FIND_MY_BUDS: {
                    logger3.d(logTag, "function = doSetFindMyBuds-begin");
                    int channel = (Integer) flowRequest.params.get("DEVICE_CHANNEL");
                    int behavior = (Integer) flowRequest.params.get("BEHAVIOR");
                    byte isGet = 0;
                    byte behaviorBit = 0;
                    byte channelBit = 0;

                    // Channels 0x00 and 0x03 both map to 2, and 0x01 maps to 1. Any other channel,
                    // including 0x02, sends 0.
                    switch (channel) {
                        case 0x00:
                            channelBit = 2;
                            break;
                        case 0x01:
                            channelBit = 1;
                            break;
                        case 0x03:
                            channelBit = 2;
                            break;
                        default:
                            channelBit = 0;
                            break;
                    }

                    // Behavior 0x01 sets only behaviorBit, 0x02 sets only isGet, and 0x03 sets
                    // both. Any other value leaves both at 0. For example, behavior 3 on channel 1
                    // sends (1, 1, 1) to setFeatureParams.
                    switch (behavior) {
                        case 0x01:
                            behaviorBit = 1;
                            break;
                        case 0x02:
                            isGet = 1;
                            break;
                        case 0x03:
                            isGet = 1;
                            behaviorBit = 1;
                            break;
                        default:
                            break;
                    }

                    ancCommander.setFeatureParams(isGet, behaviorBit, channelBit);
                    logger3.d(logTag, "function = doSetFindMyBuds-end");
                    break;
                }

                case GET_AUTO_POWER_OFF_STATUS:
                    doGetAutoPowerOffStatus();
                    break;

                case SET_AUTO_POWER_OFF_STATUS: {
                    logger3.d(logTag, "function = doSetAutoPowerOffStatus-begin");
                    int interval = (Integer) flowRequest.params.get("AUTO_POWER_OFF_INTERVAL");
                    // The API value is multiplied by 60 before sending: 5 becomes 300 with enable
                    // true. Zero sends 0 with enable false, and a negative value is also sent with
                    // enable false.
                    interval *= 60;
                    boolean enable = false;
                    if (interval > 0) {
                        enable = true;
                    }
                    ancChannel.setAutoPowerOffStatus(interval, enable);
                    logger3.d(logTag, "function = doSetAutoPowerOffStatus-end");
                    break;
                }

                case GET_DYNAMIC_LR_STATUS:
                    doGetDynamicLRStatus();
                    break;

                case GET_SMART_SWITCH_STATUS:
                    getSmartSwitchStatus2();
                    break;

                case SET_SMART_SWITCH_STATUS: {
                    logger3.d(logTag, "function = doSetSmartSwitchStatus-begin");
                    int smartSwitch = (Integer) flowRequest.params.get("SMART_SWITCH_STATUS");
                    // Only 1 and 2 are recognised: 1 sends false and 2 sends true. Any other value
                    // sends nothing and does not cancel the flow.
                    if (smartSwitch == 1) {
                        ancCommander.setSmartSwitchStatus(false);
                    } else if (smartSwitch == 2) {
                        ancCommander.setSmartSwitchStatus(true);
                    }
                    logger3.d(logTag, "function = doSetSmartSwitchStatus-end");
                    break;
                }

                case GET_TOUCH_STATUS:
                    getTouchStatus2();
                    break;

                case SET_TOUCH_STATUS: {
                    logger3.d(logTag, "function = doSetTouchStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int touch = (Integer) params.get("TOUCH_STATUS");
                    // Touch accepts 0, which sends false, and 1, which sends true. Other values
                    // send nothing and do not cancel the flow.
                    if (touch == 0) {
                        ancChannel.setTouchEnableStatus(false);
                    } else if (touch == 1) {
                        ancChannel.setTouchEnableStatus(true);
                    }
                    logger3.d(logTag, "function = doSetTouchStatus-end");
                    break;
                }

                case RESET_GESTURE_STATUS: {
                    logger3.d(logTag, "function = doResetGestureStatus-begin");
                    // RESET_GESTURE selects the reset. 255 empties the list to send, and 253 and
                    // 254 reset one side by id parity. Any other value drops odd ids like 253 does
                    // but skips the partner check.
                    int flowObj = (Integer) flowRequest.params.get("RESET_GESTURE");

                    if (flowObj == 255) {
                        // The cache is left empty, so setKeyMap below runs with no gestures queued
                        // in GestureCache.gesturesToSet.
                        GestureCache.gesturesToSet.clear();
                    } else {
                        LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsAgentRight: "), agentIsRight, logger3, logTag);
                        // Resetting the partner side needs a partner. With the agent on the right,
                        // 253 removes odd ids, which are the partner's. With the agent on the
                        // left, 254 removes even ids, which are then the partner's. This matches
                        // the parity rule in SET_GESTURE_STATUS.
                        if ((!isPartnerExisting && agentIsRight && flowObj == 253)
                                || (!isPartnerExisting && !agentIsRight && flowObj == 254)) {
                            logger3.d(logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                            cancelFlow(flowRequest, "ResetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                        // Gestures whose id parity matches the reset side are dropped.
                        int removedParity = flowObj == 254 ? 0 : 1;
                        LogUtil.logInt("variable = Reset gesture ID: ", flowObj, logger3, logTag);
                        logger3.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureCache.deviceGestures));
                        // The result is built from the device's current gestures, not from earlier
                        // API input. With ids 0, 1, 2, 3 and flowObj 254, ids 1 and 3 are kept and
                        // 0 and 2 are dropped.
                        ArrayList<GestureEntry> gestureList = new ArrayList<>();
                        for (int n = 0; n < GestureCache.deviceGestures.size(); n++) {
                            GestureEntry gesture = (GestureEntry) GestureCache.deviceGestures.get(n);
                            if (gesture.id % 2 != removedParity) {
                                gestureList.add(gesture);
                            }
                        }
                        // gesturesToSet is replaced by the filtered list rather than edited in
                        // place.
                        GestureCache.gesturesToSet = gestureList;
                    }

                    logger3.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureCache.gesturesToSet));
                    LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger3, logTag);
                    gestureFlowQueue.setKeyMap(isPartnerExisting);
                    logger3.d(logTag, "function = doResetGestureStatus-end");
                    break;
                }

                case GET_SHARE_MODE_STATE:
                    doGetShareModeState();
                    break;

                case SET_SHARE_MODE: {
                    logger3.d(logTag, "function = doSetShareMode-begin");
                    // SHARE_MODE_ONOFF must be stored as a boxed Byte; an Integer in params would
                    // fail this cast.
                    byte status = (Byte) flowRequest.params.get("SHARE_MODE_ONOFF");
                    ancChannel.setShareMode(status);
                    logger3.d(logTag, "function = doSetShareMode-end");
                    break;
                }

                case GET_GAME_CHAT_MIX_RATIO:
                    doGetGameChatMixRatio();
                    break;

                case SET_GAME_CHAT_MIX_RATIO: {
                    logger3.d(logTag, "function = doSetGameChatMixRatio-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    Integer ratio = (Integer) params.get("KEY_GAME_CHAT_MIX_RATIO");
                    // The accepted range is 0 to 20 inclusive. Values such as 21 or -1 cancel the
                    // flow with the value in the reason, and nothing is sent.
                    if (ratio > 20 || ratio < 0) {
                        String log = "SetGameChatMixRatio: invalid value = %d.";
                        log = String.format(log, ratio);
                        logger3.d(logTag, "error = " + log);
                        cancelFlow(flowRequest, log);
                    } else {
                        ancChannel.setGameChatMixRatio(ratio);
                        logger3.d(logTag, "function = doSetGameChatMixRatio-end");
                    }
                    break;
                }

                case GET_GAME_MIC_VOLUME:
                    doGetGameMicVolume();
                    break;

                case SET_GAME_MIC_VOLUME: {
                    logger3.d(logTag, "function = doSetGameMicVolume-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    Integer level = (Integer) params.get("KEY_GAME_MIC_VOLUME");
                    // The accepted range is 0 to 100 inclusive. 101 cancels the flow with the
                    // formatted value as its reason.
                    if (level > 100 || level < 0) {
                        String log = "SetGameMicVolume: invalid value = %d.";
                        log = String.format(log, level);
                        logger3.d(logTag, "error = " + log);
                        cancelFlow(flowRequest, log);
                    } else {
                        ancChannel.setGameMicVolume(level);
                        logger3.d(logTag, "function = doSetGameMicVolume-end");
                    }
                    break;
                }

                case GET_ADVANCED_PASSTHROUGH_STATUS:
                    logger3.d(logTag, "function = doGetAdvancedPassthroughStatus-begin");
                    ancChannel.getAdvancedPassthroughStatus();
                    logger3.d(logTag, "function = doGetAdvancedPassthroughStatus-end");
                    break;

                case SET_ADVANCED_PASSTHROUGH_STATUS: {
                    logger3.d(logTag, "function = doSetAdvancedPassthroughStatus-begin");
                    int passthrough = (Integer) flowRequest.params.get("ADVANCED_PASSTHROUGH_STATUS");
                    // 0 sends false and 1 sends true. Other values are ignored without cancelling,
                    // as in the touch case.
                    if (passthrough == 0) {
                        ancChannel.setAdvancedPassthroughStatus(false);
                    } else if (passthrough == 1) {
                        ancChannel.setAdvancedPassthroughStatus(true);
                    }
                    logger3.d(logTag, "function = doSetAdvancedPassthroughStatus-end");
                    break;
                }

                case GET_ENVIRONMENT_DETECTION_STATUS:
                    logger3.d(logTag, "function = doGetEnvironmentDetectionStatus-begin");
                    ancController.getStatus();
                    logger3.d(logTag, "function = doGetEnvironmentDetectionStatus-end");
                    break;

                case SET_ENVIRONMENT_DETECTION_STATUS: {
                    logger3.d(logTag, "function = doSetEnvironmentDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int detection = (Integer) params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                    // Environment detection follows the same 0 or 1 rule; other values send
                    // nothing.
                    if (detection == 0) {
                        ancController.setEnvironmentDetection(false);
                    } else if (detection == 1) {
                        ancController.setEnvironmentDetection(true);
                    }
                    logger3.d(logTag, "function = doSetEnvironmentDetectionStatus-end");
                    break;
                }

                case GET_EAR_CANAL_COMPENSATION_STATUS:
                    logger3.d(logTag, "doGetEarCanalCompensationStatus-begin");
                    // Every GET makes a new info object and discards any earlier values. GET
                    // passes true and SET passes false to the same requestEarCanalCompensation
                    // call.
                    earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
                    ancController.requestEarCanalCompensation(true);
                    logger3.d(logTag, "doGetEarCanalCompensationStatus-end");
                    break;

                case SET_EAR_CANAL_COMPENSATION_STATUS: {
                    logger3.d(logTag, "doSetEarCanalCompensationStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    LorvevelEarCanalCompensationInfo param = (LorvevelEarCanalCompensationInfo) params.get("EAR_CANAL_COMPENSATION_STATUS");
                    // Only the on/off value is copied from the API object into the stored
                    // instance. This case does not create earCanalCompensationInfo, so it must
                    // already exist from a GET.
                    earCanalCompensationInfo.setEarCanalCompensationOnOff(param.getEarCanalCompensationOnOff());
                    ancController.requestEarCanalCompensation(false);
                    logger3.d(logTag, "doSetEarCanalCompensationStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                    doGetAdaptiveEqDetectionStatus();
                    break;

                case SET_ADAPTIVE_EQ_DETECTION_STATUS: {
                    logger3.d(logTag, "doSetAdaptiveEqDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int status = (Integer) params.get("ADAPTIVE_EQ_DETECTION_STATUS");
                    // The stage is fully configured before it is offered, including opCode, race
                    // id, race type and the status narrowed to a byte. startNextStage is called
                    // last, so the queue already holds the stage.
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    AdaptiveEqDetectionSetStage stage = new AdaptiveEqDetectionSetStage(ancController);
                    stage.opCode = -3;
                    stage.stageName = "AdvancedStageSetAdaptiveEqDetectionStatus";
                    stage.raceId = 3587;
                    stage.raceType = 91;
                    stage.status = (byte) status;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doSetAdaptiveEqDetectionStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS: {
                    logger3.d(logTag, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // These reads share race id 2305 and type 91 and differ by opCode and
                    // constructor argument. Runtime status uses AdvancedGetStage with argument 0
                    // and opCode 24.
                    AdvancedGetStage stage = new AdvancedGetStage(ancController, 0);
                    stage.opCode = 24;
                    stage.stageName = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
                    stage.raceId = 2305;
                    stage.raceType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doGetAdaptiveEqDetectionRuntimeStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                    logger3.d(logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // The role is fixed to AGENT, and no partner stage is queued for this read,
                    // even when a partner exists.
                    AdvancedRoleGetStage stage = new AdvancedRoleGetStage(ancController, 2);
                    stage.opCode = 25;
                    stage.stageName = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
                    stage.raceId = 2305;
                    stage.raceType = 91;
                    stage.role = AgentRole.AGENT;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger3.d(logTag, "doGetAdaptiveEqSuspendUpdateStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Suspend-update status uses a plain AdvancedGetStage with argument 2 and
                    // opCode 26.
                    AdvancedGetStage stage = new AdvancedGetStage(ancController, 2);
                    stage.opCode = 26;
                    stage.stageName = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";
                    stage.raceId = 2305;
                    stage.raceType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doGetAdaptiveEqSuspendUpdateStatus-end");
                    break;
                }

                case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                    logger3.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");
                    // Both sides are written, so the request is cancelled up front when there is
                    // no partner, and nothing is queued.
                    if (!isPartnerExisting) {
                        logger3.d(logTag, "error = doSetAdaptiveEqOutOfEarDetectionStatus: partner does not exist.");
                        cancelFlow(flowRequest, "partner does not exist.");
                        return true;
                    }

                    HashMap<String, Object> params = flowRequest.params;
                    int enable = (Integer) params.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
                    // Any value other than 1 is treated as 0; for example, 2 becomes 0.
                    int status = enable == 1 ? 1 : 0;
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // The agent stage goes in first with race id 2304 and constructor argument 0.
                    // The partner stage is then sent as race id 3329 type 93, carrying the agent's
                    // 2304 and 91 in its relay fields.
                    AdaptiveEqOutOfEarSetStage agentStage = new AdaptiveEqOutOfEarSetStage(ancController, 0);
                    agentStage.opCode = 25;
                    agentStage.stageName = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
                    agentStage.raceId = 2304;
                    agentStage.raceType = 91;
                    agentStage.role = AgentRole.AGENT;
                    agentStage.status = status;
                    queue.offer(agentStage);
                    AdaptiveEqOutOfEarSetStage relayStage = new AdaptiveEqOutOfEarSetStage(ancController, 1);
                    relayStage.opCode = 25;
                    relayStage.stageName = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
                    relayStage.raceId = 3329;
                    relayStage.raceType = 93;
                    relayStage.relayCmdId = 2304;
                    relayStage.relayCmdType = 91;
                    relayStage.relayed = true;
                    relayStage.role = AgentRole.PARTNER;
                    relayStage.status = status;
                    queue.offer(relayStage);
                    // One startNextStage call follows both offers, so the queue holds the agent
                    // stage ahead of the partner stage in FIFO order.
                    ancController.startNextStage();
                    logger3.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
                    break;
                }

                case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger3.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-begin");
                    // Cancelled when no partner exists. Otherwise one stage with race id 2304
                    // carries the normalized status.
                    if (!isPartnerExisting) {
                        logger3.d(logTag, "error = doSetAdaptiveEqSuspendUpdateStatus: partner does not exist.");
                        cancelFlow(flowRequest, "partner does not exist.");
                        return true;
                    }

                    HashMap<String, Object> params = flowRequest.params;
                    int enable = (Integer) params.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
                    int status = enable == 1 ? 1 : 0;
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    AdaptiveEqSuspendSetStage stage = new AdaptiveEqSuspendSetStage(ancController);
                    stage.opCode = 26;
                    stage.stageName = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
                    stage.raceId = 2304;
                    stage.raceType = 91;
                    stage.status = status;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-end");
                    break;
                }

                case GET_FULL_ADAPTIVE_ANC_STATUS: {
                    logger3.d(logTag, "doGetFullAdaptiveAncStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // The status read uses race id 3622, the same id the set path sends for the
                    // disable mode.
                    AncGetStage stage = new AncGetStage(ancController, 1);
                    stage.opCode = 13;
                    stage.stageName = "AncStageGetFullAdaptiveAncStatus";
                    stage.raceId = 3622;
                    stage.raceType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doGetFullAdaptiveAncStatus-end");
                    break;
                }

                case SET_FULL_ADAPTIVE_ANC_STATUS: {
                    logger3.d(logTag, "doSetFullAdaptiveAncStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    // The API sends a UI filter ordinal, and each ANC1 to ANC4 ordinal is replaced
                    // by the device's 1-based index. A value matching none of them passes through
                    // unchanged and must already be in 1..4 to pass the check below.
                    int anc = (Integer) params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
                    if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC2;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC3;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4;
                    }
                    // The six byte parameters must be boxed Bytes. Only mode (0..2), power saving
                    // mode (0..2) and freeze mode (0..3) are checked. Active rate, passive rate
                    // and coefficient update time are sent as given.
                    byte param2 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_MODE");
                    byte param3 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
                    byte param4 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
                    byte param5 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
                    byte param6 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
                    byte param7 = (Byte) params.get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");

                    // The checks run in order, and the first failure cancels with its own reason.
                    // An index of 5 with mode 7 reports only the index.
                    if (anc > PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4 || anc < PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1) {
                        String err = LogHelper.formatInvalid(anc, "Unsupported ANC index = ");
                        LogUtil.logError(logger3, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param2 > 2 || param2 < 0) {
                        String err = LogHelper.formatInvalid(param2, "Unsupported full adaptive ANC mode = ");
                        LogUtil.logError(logger3, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param3 > 2 || param3 < 0) {
                        String err = LogHelper.formatInvalid(param3, "Unsupported full adaptive ANC operation mode = ");
                        LogUtil.logError(logger3, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param6 > 3 || param6 < 0) {
                        String err = LogHelper.formatInvalid(param6, "Unsupported full adaptive ANC freeze engineering mode = ");
                        LogUtil.logError(logger3, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else {
                        int mode;
                        // API mode 0 maps to 12, mode 1 to 10 and mode 2 to 11.
                        if (param2 == 0) {
                            mode = PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_DISABLE_AS_NORMAL_ANC;
                        } else if (param2 == 1) {
                            mode = PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_ACTIVE_3RD_BTN;
                        } else if (param2 == 2) {
                            mode = PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_PASSIVE_3RD_BTN;
                        } else {
                            mode = PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_DISABLE_AS_NORMAL_ANC;
                        }
                        int syncMode;
                        // syncMode is 2 when featureCapabilities reports ANC sync mode support,
                        // and 1 otherwise.
                        if (flowManager.featureCapabilities.isAncSyncModeSupport()) {
                            logger3.d(logTag, "use new fw, setSyncMode(2)");
                            syncMode = 2;
                        } else {
                            syncMode = 1;
                        }

                        ConcurrentLinkedQueue queue = ancController.stageQueue;
                        FullAdaptiveAncSetStage stage = new FullAdaptiveAncSetStage(ancController);
                        stage.ancIndex = 1;
                        stage.opMode = 0;
                        stage.syncMode = 1;
                        stage.powerSavingMode = 0;
                        stage.activeRate = 0;
                        stage.passiveRate = 0;
                        stage.freezeMode = 0;
                        stage.coefUpdateTime = 0;
                        stage.stageName = "AncStageSetFullAdaptiveAncStatus";
                        // Disable mode is sent with race id 3622, and the active or passive modes
                        // with 3590. The race type is 91 in both cases.
                        if (mode == PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_DISABLE_AS_NORMAL_ANC) {
                            stage.raceId = 3622;
                        } else {
                            stage.raceId = 3590;
                        }
                        stage.raceType = 91;
                        // These assignments overwrite the values set above with the validated
                        // inputs. Narrowing the index and mode to bytes is exact for 1..4 and
                        // 10..12.
                        stage.ancIndex = (byte) anc;
                        stage.opMode = (byte) mode;
                        stage.syncMode = (byte) syncMode;
                        stage.powerSavingMode = param3;
                        stage.activeRate = param4;
                        stage.passiveRate = param5;
                        stage.freezeMode = param6;
                        stage.coefUpdateTime = param7;
                        queue.offer(stage);
                        ancController.startNextStage();
                        logger3.d(logTag, "doSetFullAdaptiveAncStatus-end");
                    }
                    break;
                }

                case GET_FULL_ADAPTIVE_ANC_PERFORMANCE: {
                    logger3.d(logTag, "doGetFullAdaptiveAncPerformance-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int anc = (Integer) params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
                    // Uses the same ordinal-to-index mapping and the same 1..4 check as the set
                    // case.
                    if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC2;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC3;
                    } else if (anc == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                        anc = PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4;
                    }

                    LogHelper.logAppendedBoolean(new StringBuilder("mIsPartnerExisting = "), isPartnerExisting, logger3, logTag);
                    // The partner flag is stored in the request's own params map before
                    // validation, so it is recorded even when the index check then cancels.
                    params.put("PARTNER_EXIST", isPartnerExisting);

                    if (anc > PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4 || anc < PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1) {
                        String err = LogHelper.formatInvalid(anc, "Unsupported ANC index = ");
                        LogUtil.logError(logger3, "error = doGetFullAdaptiveAncPerformance: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else {
                        // The volatile flag is read once into a local, so the choice between three
                        // and six stages is fixed for this call.
                        boolean partnerExisting = isPartnerExisting;
                        ConcurrentLinkedQueue queue = ancController.stageQueue;
                        // Three agent stages go in with last argument 0. With a partner, the same
                        // three are repeated with 1, giving six stages that run in queue order
                        // after one startNextStage.
                        queue.offer(new AncPerformanceStage(ancController, (byte) 0, (byte) 0, 0));
                        queue.offer(new AncPerformanceStage(ancController, (byte) 1, (byte) 1, 0));
                        queue.offer(new AncPerformanceStage(ancController, (byte) 1, (byte) 2, 0));
                        if (partnerExisting) {
                            queue.offer(new AncPerformanceStage(ancController, (byte) 0, (byte) 0, 1));
                            queue.offer(new AncPerformanceStage(ancController, (byte) 1, (byte) 1, 1));
                            queue.offer(new AncPerformanceStage(ancController, (byte) 1, (byte) 2, 1));
                        }
                        ancController.startNextStage();
                        logger3.d(logTag, "doGetFullAdaptiveAncPerformance-end");
                    }
                    break;
                }

                case GET_ADAPTIVE_EQ_INDEX:
                    doGetAdaptiveEqInfo(flowRequest);
                    break;

                case GET_WIND_DETECTION_STATUS: {
                    logger3.d(logTag, "function = doGetWindDetectionStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Wind detection status and wind info both use WindGetStage with opCode 2 and
                    // race type 91. The status read uses argument 2 and race id 3607.
                    WindGetStage stage = new WindGetStage(ancController, 2);
                    stage.opCode = 2;
                    stage.stageName = "AncStageGetWindDetectionStatus";
                    stage.raceId = 3607;
                    stage.raceType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "function = doGetWindDetectionStatus-end");
                    break;
                }

                case SET_WIND_DETECTION_STATUS: {
                    logger3.d(logTag, "function = doSetWindDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int status = (Integer) params.get("KEY_WIND_DETECTION_STATUS");
                    // 0 sends false and 1 sends true. Other values send nothing and do not cancel
                    // the flow.
                    if (status == 0) {
                        ancController.setWindDetection(false);
                    } else if (status == 1) {
                        ancController.setWindDetection(true);
                    }
                    logger3.d(logTag, "function = doSetWindDetectionStatus-end");
                    break;
                }

                case UPDATE_ANC_USER_TRIGGER_COEF: {
                    logger3.d(logTag, "doUpdateAncUserTriggerCoef-begin");
                    // Thresholds and coefficient arrays are taken from params as they are, with no
                    // range or length checks, and passed with the partner flag to updateCoef.
                    AncUserTriggerData data = new AncUserTriggerData();
                    data.leftUnawareThreshold = (Integer) flowRequest.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                    data.rightUnawareThreshold = (Integer) flowRequest.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                    data.leftTriggerCoef = (byte[]) flowRequest.params.get("LEFT_USER_TRIGGER_COEF");
                    data.rightTriggerCoef = (byte[]) flowRequest.params.get("RIGHT_USER_TRIGGER_COEF");
                    ancController.updateCoef(isPartnerExisting, data);
                    logger3.d(logTag, "doUpdateAncUserTriggerCoef-end");
                    break;
                }

                case RESTORE_ANC_USER_TRIGGER_COEF:
                    logger3.d(logTag, "doRestoreAncUserTriggerCoef-begin");
                    // Restore reads no parameters and passes only the partner flag.
                    ancController.restoreCoef(isPartnerExisting);
                    logger3.d(logTag, "doRestoreAncUserTriggerCoef-end");
                    break;

                case SET_PURE_ANC_GAIN: {
                    logger3.d(logTag, "function = doSetPureAncGain-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    // The gain is multiplied by 100 and truncated toward zero into a short: 1.234
                    // becomes 123 and -0.5 becomes -50. Above the short range the value wraps: 400
                    // gives 40000, which is sent as -25536. ANC_SYNC_MODE is narrowed to a byte,
                    // and -1 stays -1.
                    double passthroughGain = (Double) params.get("ANC_PASSTHRU_GAIN");
                    int ancManners = (Integer) params.get("ANC_SYNC_MODE");
                    byte syncMode;
                    if (ancManners != -1) {
                        syncMode = (byte) ancManners;
                    } else {
                        syncMode = -1;
                    }
                    short payload = (short) (passthroughGain * 100);
                    ancCommander.setMmiConfig(payload, syncMode, true);
                    logger3.d(logTag, "function = doSetPureAncGain-end");
                    break;
                }

                case SET_DEVICE_NAME:
                    logger3.d(logTag, "function = setDeviceName-begin");
                    // This follows the same earbud rule as the AI index change: without a partner
                    // the name is not sent. Unlike that case, it still logs its end and breaks
                    // instead of returning.
                    if (flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting) {
                        cancelFlow(flowRequest, "Partner is not found.");
                        logger3.d(logTag, "error = setDeviceName: Partner is not found.");
                    } else {
                        String deviceName = (String) flowRequest.params.get("DEVICE_NAME");
                        ancCommander.setDeviceName(deviceName, isPartnerExisting);
                    }
                    logger3.d(logTag, "function = setDeviceName-end");
                    break;

                case GET_WIND_INFO: {
                    logger3.d(logTag, "doGetWindInfo-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Wind info uses argument 3 and race id 3605.
                    WindGetStage stage = new WindGetStage(ancController, 3);
                    stage.opCode = 2;
                    stage.stageName = "AncStageGetWindInfo";
                    stage.raceId = 3605;
                    stage.raceType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger3.d(logTag, "doGetWindInfo-end");
                    break;
                }

                case START_ANC_USER_TRIGGER: {
                    logger3.d(logTag, "doStartAncUserTrigger-begin");
                    String inputPath = (String) flowRequest.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                    String outputPath = (String) flowRequest.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");

                    // Cancels only when ancController.triggerBusy is set and
                    // flowManager.partnerConnected is not. A busy controller with a connected
                    // partner goes on.
                    if (ancController.triggerBusy && !flowManager.partnerConnected) {
                        logger3.d(logTag, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                        cancelFlow(flowRequest, "ANC user trigger init fail, please check partner is connected.");
                        return true;
                    }
                    // The cancel reason appends AncUserTriggerUtil.lastError. The native file
                    // check below reads AncUserTriggerUtil.inputFile rather than inputPath.
                    if (!AncUserTriggerUtil.validate(inputPath, outputPath)) {
                        String err = "ANC user trigger init fail, " + AncUserTriggerUtil.lastError;
                        LogUtil.logError(logger3, "StartAncUserTrigger: ", err, logTag);
                        cancelFlow(flowRequest, err);
                        return true;
                    }

                    // The library version is only logged. It stays -1 when the native call throws.
                    int libVersion = -1;
                    try {
                        libVersion = NativeAnc1568.getLibVersion();
                    } catch (Exception e) {
                        Log.e("b", e.getMessage());
                    }
                    LogUtil.logInt("lib_version = ", libVersion, logger3, logTag);

                    // fileStatus 1 and 2 cancel with separate reasons. Every other value,
                    // including the -1 left by an exception, lets the trigger start.
                    int fileStatus = -1;
                    try {
                        fileStatus = NativeAnc1568.checkInputFile(AncUserTriggerUtil.inputFile);
                    } catch (Exception e) {
                        Log.e("b", e.getMessage());
                    }
                    LogUtil.logInt("check_file_status = ", fileStatus, logger3, logTag);

                    if (fileStatus == 1) {
                        cancelFlow(flowRequest, "ANC user trigger init fail, parameters error in ut_para.txt file.");
                        return true;
                    } else if (fileStatus == 2) {
                        cancelFlow(flowRequest, "ANC user trigger init fail, version error in ut_para.txt file.");
                        return true;
                    }
                    // startUserTrigger receives both the partner flag and the side the agent is
                    // on.
                    ancController.startUserTrigger(isPartnerExisting, agentIsRight);
                    logger3.d(logTag, "doStartAncUserTrigger-end");
                    break;
                }

                case STOP_ANC_USER_TRIGGER: {
                    logger3.d(logTag, "doStopAncUserTrigger-begin");
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                    // STOP answers at once. When ancUserTriggerRunning is set, it reports success
                    // with TRUE under ANC_USER_TRIGGER_STATUS; otherwise the flow is cancelled.
                    if (ancUserTriggerRunning) {
                        msg.setMsgContent(Boolean.TRUE);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    } else {
                        cancelFlow(flowRequest, "ANC user trigger isn't running.");
                    }
                    logger3.d(logTag, "doStopAncUserTrigger-end");
                    break;
                }

                case GET_SIDETONE_STATUS:
                    getSidetoneStatus();
                    break;

                case SET_SIDETONE_STATUS: {
                    logger3.d(logTag, "function = doSetSidetoneStatus-begin");
                    LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowRequest.params.get("KEY_SIDETONE_INFO");
                    // State and level are sent as two separate calls, state first.
                    ancChannel.setSidetoneState(info.isOn());
                    ancChannel.setSidetoneLevel(info.getLevel());
                    logger3.d(logTag, "function = doSetSidetoneStatus-end");
                    break;
                }

                case GET_SEALING_STATUS:
                    doGetSealingStatus(flowRequest);
                    break;

                case GET_SEALING_STATUS_WITH_MUSIC:
                    doGetSealingStatusWithMusic(flowRequest);
                    break;

                case SEND_CUSTOM_CMD:
                    sendCustomCommand2(flowRequest);
                    break;

                case GET_TWS_CONNECT_STATUS:
                    getTwsConnectStatus2();
                    break;

                case GET_RUNNING_OTA_INFO:
                    doGetRunningOTAInfo(flowRequest);
                    break;

                case GET_DEVICE_INFO:
                    doGetDeviceInfo();
                    break;

                case GET_AUDIO_FEATURE_CAPABILITY: {
                    logger3.d(logTag, "doGetAudioFeatureCapability-begin");
                    // This read goes through gestureFlowQueue's stage queue and runNextStage
                    // rather than the ANC controller. The stage carries race id 3632, and no race
                    // type is set here.
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    MmiStage stage = new MmiCommandStage(gestureFlowQueue, 0);
                    stage.raceId = 3632;
                    stage.stageName = "MmiStageGetAudioFeatureCapability";
                    queue.offer(stage);
                    gestureFlowQueue.runNextStage();
                    logger3.d(logTag, "doGetAudioFeatureCapability-end");
                    break;
                }

                case SET_NVKEY_RESP_NVID: {
                    logger3.d(logTag, "doSetNvkey-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    LorvevelNvkeyInfo info = (LorvevelNvkeyInfo) params.get("KEY_NVKEY_RESP_NVID_INFO");
                    // The target is chosen by comparing the requested side with the agent side. A
                    // left-role request with the agent on the right gives true != true, which is
                    // false, so the partner path. With the agent on the left it gives true !=
                    // false, so the agent path.
                    boolean isAgent = info.getIsLeftRole() != agentIsRight;
                    AgentRole role = (isAgent ? AgentRole.AGENT : AgentRole.PARTNER);
                    short nvkeyId = info.getNvkeyId();
                    byte[] payload = info.getPayload();
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    // The agent stage uses race id 2573 and constructor argument 0. The partner
                    // stage uses argument 1 and is sent as race id 3329 type 93, with 2573 and 91
                    // as its relay fields.
                    if (role == AgentRole.AGENT) {
                        NvkeySetStage stage = new NvkeySetStage(gestureFlowQueue, 0);
                        stage.raceId = 2573;
                        stage.nvkeyId = nvkeyId;
                        stage.payload = payload;
                        stage.stageName = "MmiStageSetNvkeyInfo";
                        queue.offer(stage);
                    } else {
                        NvkeySetStage stage = new NvkeySetStage(gestureFlowQueue, 1);
                        stage.raceId = 3329;
                        stage.raceType = 93;
                        stage.relayRaceId = 2573;
                        stage.relayRaceType = 91;
                        stage.isRelay = true;
                        stage.nvkeyId = nvkeyId;
                        stage.payload = payload;
                        stage.stageName = "MmiStageSetNvkeyInfoRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.runNextStage();
                    logger3.d(logTag, "doSetNvkey-end");
                    break;
                }

                case GET_NVKEY_RESP_NVID: {
                    logger3.d(logTag, "doGetNvkey-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
                    short nvkeyId = (Short) params.get("KEY_NVKEY_RESP_NVID_ID");
                    // Same side rule as the NVKey set: the requested left role is compared with
                    // agentIsRight.
                    boolean isAgent = leftRole != agentIsRight;
                    AgentRole role = (isAgent ? AgentRole.AGENT : AgentRole.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    // Agent reads use race id 2572. Partner reads wrap 2572 and 91 inside race id
                    // 3329 type 93.
                    if (role == AgentRole.AGENT) {
                        NvkeyGetStage stage = new NvkeyGetStage(gestureFlowQueue, 0);
                        stage.raceId = 2572;
                        stage.nvkeyId = nvkeyId;
                        stage.stageName = "MmiStageGetNvkeyInfo";
                        queue.offer(stage);
                    } else {
                        NvkeyGetStage stage = new NvkeyGetStage(gestureFlowQueue, 1);
                        stage.raceId = 3329;
                        stage.raceType = 93;
                        stage.relayRaceId = 2572;
                        stage.relayRaceType = 91;
                        stage.isRelay = true;
                        stage.nvkeyId = nvkeyId;
                        stage.stageName = "MmiStageGetNvkeyInfoRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.runNextStage();
                    logger3.d(logTag, "doGetNvkey-end");
                    break;
                }

                case SUSPEND_DSP: {
                    logger3.d(logTag, "doSuspendDsp-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_DSP_SUSPEND_LEFT_ROLE");
                    // Same side rule again. The agent stage is MmiCommandStage with argument 10
                    // and race id 3585. The partner stage uses argument 11 and carries 3585 as its
                    // relay id.
                    boolean isAgent = leftRole != agentIsRight;
                    AgentRole role = (isAgent ? AgentRole.AGENT : AgentRole.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    if (role == AgentRole.AGENT) {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 10);
                        stage.raceId = 3585;
                        stage.stageName = "MmiStageSuspendDsp";
                        queue.offer(stage);
                    } else {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 11);
                        stage.raceId = 3329;
                        stage.raceType = 93;
                        stage.relayRaceId = 3585;
                        stage.relayRaceType = 91;
                        stage.isRelay = true;
                        stage.stageName = "MmiStageSuspendDspRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.runNextStage();
                    logger3.d(logTag, "doSuspendDsp-end");
                    break;
                }

                case RESUME_DSP: {
                    logger3.d(logTag, "doResumeDsp-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_DSP_RESUME_LEFT_ROLE");
                    // Resume mirrors suspend, with race id 3586 and stage arguments 4 for the
                    // agent and 5 for the partner.
                    boolean isAgent = leftRole != agentIsRight;
                    AgentRole role = (isAgent ? AgentRole.AGENT : AgentRole.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    if (role == AgentRole.AGENT) {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 4);
                        stage.raceId = 3586;
                        stage.stageName = "MmiStageResumeDsp";
                        queue.offer(stage);
                    } else {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 5);
                        stage.raceId = 3329;
                        stage.raceType = 93;
                        stage.relayRaceId = 3586;
                        stage.relayRaceType = 91;
                        stage.isRelay = true;
                        stage.stageName = "MmiStageResumeDspRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.runNextStage();
                    logger3.d(logTag, "doResumeDsp-end");
                    break;
                }

                case GET_ENVIRONMENT_DETECTION_INFO:
                    doGetEnvironmentDetectionInfo();
                    break;

                default:
                    break;
            }
        }
        // Every path ends here with true. Cancellations are reported through cancelFlow, not
        // through the return value.
        return true;
    }

    /**
     * Wraps the raw reply in a SEND_CUSTOM_CMD message and reports it as success. The bytes are
     * passed on without parsing or a length check.
     */
    @Override
    public final void onCustomCommandResponse(byte[] response) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        msg.setMsgContent(response);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Builds a PLAY_SUBGROUP_BIS request with the index under KEY_BIS_PLAY_INDEX and queues it on
     * flowManager. Because execution is set to ControlFlowAction 24, execFlow runs that action and
     * never reaches its switch. completeAction is set to ControlFlowAction 18.
     */
    @Override
    public final void playLeAudioBisSubGroup(int index, LorvevelDeviceListener listener) {
        HashMap map = new HashMap<>();
        map.put("KEY_BIS_PLAY_INDEX", index);
        FlowRequest flowRequest = new FlowRequest(FlowType.PLAY_SUBGROUP_BIS, LorvevelMessageID.LEAUDIO_PLAY_BIS, map, listener);
        flowRequest.execution = new ControlFlowAction(this, 24);
        flowRequest.completeAction = new ControlFlowAction(this, 18);
        flowManager.addFlow(flowRequest);
    }
}
