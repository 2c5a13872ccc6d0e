/*
 * Adapts the Lorvevel device-control API to an AB1562 headset that may have an agent and a partner
 * earbud. Each public request method packs its arguments into a string-keyed parameter map, wraps
 * them in a FlowRequest, and adds it to the SdkManager session. The session later hands each flow
 * to execFlow, which either queues MMI stages on the MmiCommandExecutor (or on the environment
 * detector's queue) or answers at once from cached state. Results go back through updateResult,
 * which passes the running flow's result to a new thread under the session lock and then starts
 * the next flow; updateGlobalResult forwards device pushes. The volatile flags partnerExisting,
 * agentRight, shareModeState and pairingModeState are shared across flows and decide which stages
 * are sent or whether a request is cancelled.
 */
package app.lorvevel.control;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import app.bluetooth.control.BaseControl;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.MmiCommandExecutor;
import app.lorvevel.mmi.SwitchRunnable;
import app.host.AbstractHost;
import app.audio.LorvevelConnector;
import mmi.stage.AncCommand;
import mmi.stage.FindMeStage;
import mmi.stage.MmiCommand;
import mmi.stage.MmiGetCommand;
import mmi.stage.CommonStage;
import mmi.stage.SealingStatusCommand;
import mmi.stage.SetByteCommand;
import mmi.stage.SetBytesCommand;
import mmi.stage.SetDeviceNameCommand;
import mmi.stage.SetDeviceNameRelayCommand;
import mmi.stage.SetShareModeCommand;
import mmi.stage.DeviceNameStage;
import app.api.MmiManager;
import role.EarbudRole;
import anc.EnvironmentDetectionCommand;
import gesture.GestureState;
import transport.TransportType;
import uuid.CccdUuid;
import link.ConnectionMode;
import util.ByteUtils;
import gesture.GestureEntry;
import anc.EnvironmentDetectionManager;

/**
 * Interface methods either queue a flow on the session, log that the feature is not supported, or,
 * in a few cases, do nothing at all; the device traffic itself happens only in execFlow.
 */
public final class Ab1562DeviceControl extends BaseControl implements LorvevelDeviceControl {

    /**
     * Holds the same text as the key under which the constructor registers this control's listener
     * with the executor's ListenerManager and with the environment detector, so log lines and
     * registrations share one name.
     */
    public final String logTag = "AB1562DeviceControl";
    /**
     * A shared logger instance from LorvevelLogger.getInstance(); the executor and listener
     * manager built in the constructor get the same instance.
     */
    public final LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Comes from the connector. Its target address selects the host whose data and state events
     * feed the executor, and GET_DEVICE_INFO copies that address into its MAC.
     */
    public final LorvevelDevice agentDevice;
    /**
     * Built locally with the agent's preferred protocol. It is filled in only by GET_DEVICE_INFO,
     * which gives it the agent's target address and marks it as a non-connectable TWS slave.
     */
    public final LorvevelDevice partnerDevice;
    /**
     * Every MMI stage in execFlow is offered to this executor's queue. getLorvevelMmiMgr returns
     * the same object, so outside callers share its queue.
     */
    public final MmiCommandExecutor mmiManager;

    /**
     * A cache of the last ANC request, not a copy read from the device. SET_ANC_SETTINGS writes
     * it, the NV save builds its record from it, and getUiAncFilterIndex reads its device filter
     * code.
     */
    public final LorvevelAncSettings ancSettings;
    /**
     * The flow queue that calls execFlow. updateResult takes its lock, reads its running flow and
     * calls runNextFlow. Its handler, device type and FOTA status are also read here.
     */
    public final SdkManager session;
    /**
     * Handles the environment detection flows, using its own queue and runQueue rather than the
     * MMI executor's.
     */
    public final EnvironmentDetectionManager environmentDetector;


    /**
     * GET_FIND_MY_BUDS reports this value as-is, without asking the device for it.
     */
    public volatile int deviceChannel = 0;
    /**
     * Paired with deviceChannel in the GET_FIND_MY_BUDS answer.
     */
    public volatile int behavior = 0;

    /**
     * Decides which gesture ID parity belongs to the partner. When true, odd IDs are the
     * partner's; when false, even IDs are. Both the set and reset gesture flows read it.
     */
    public volatile boolean agentRight = false;
    /**
     * Written only from a TWS_STATUS push in updateGlobalResult. Each flow reads it when it
     * starts, so a change takes effect on the next flow, not on stages already queued.
     */
    public volatile boolean partnerExisting = false;
    /**
     * Holds the last index asked for by SET_MULTI_AI_STATUS, even when that request was cancelled
     * for lack of a partner.
     */
    public volatile int multiAiIndex = 0;

    /**
     * SET_SHARE_MODE compares each request with this value. An equal request is cancelled, and for
     * a different one this value helps decide the on/off flag that is sent.
     */
    public volatile byte shareModeState;

    /**
     * SET_PAIRING_MODE_STATE compares each int request with this byte. When they are equal, the
     * request is cancelled and this state is returned as the content.
     */
    public volatile byte pairingModeState;
    public volatile int spareCounter = 0;

    public ArrayList gestureCache = null;

    /**
     * Like the other "Not Support" methods below, this one logs and returns; the listener is never
     * called.
     */
    @Override public final void checkGroupChatCapability(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void getGroupChatSwitchStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void setGroupChatSwitchStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void getGroupChatListInfo(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void deleteGroupChatInfo(final int targetGroupID, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void addGroupChatInfo(final int targetGroupID, final int numOfActiveMac, final LorvevelGroupChatContextInfo contextInfo, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void getGroupChatContextInfo(final int targetGroupID, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");

    }

    @Override public final void setGroupChatInfoActiveSwitchStatus(final int targetGroupID, final int activeSwitch, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }


    /**
     * The status read runs later in execFlow, which first clears the executor's pending queue so
     * the read is not stuck behind earlier stages.
     */
    @Override public final void getTwsConnectStatus(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        session.addFlow(flowObj);
    }

    /**
     * Runs as GET_GESTURE_STATUS in execFlow. That branch empties the stored gesture list, then
     * reads the key-action table from the agent and, when a partner exists, from the partner
     * through relay.
     */
    @Override public final void getGestureStatus(final int gesture, final LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("GESTURE", gesture);
        FlowRequest flowObj = new FlowRequest(FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * The value is boxed as an Integer and unboxed the same way in execFlow. 255 clears every
     * combined entry; 253 and 254 reset one side, chosen by gesture ID parity; other values reset
     * the odd IDs.
     */
    @Override public final void resetGestureStatus(final int gesture, final LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("RESET_GESTURE", gesture);
        FlowRequest flowObj = new FlowRequest(FlowType.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * The response type must box to a Byte, because execFlow casts it with (Byte). The command
     * array must hold at least 6 bytes, since execFlow reads the opcode and command ID from its
     * header and copies the rest as payload.
     */
    @Override public final void sendCustomCommand(final LorvevelCmdSettings cmdSettings, final LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        FlowRequest flowObj = new FlowRequest(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * On earbuds, execFlow cancels this request unless a partner exists. It also refuses names
     * longer than 30 UTF-8 bytes, and in that case nothing is queued.
     */
    @Override public final void setDeviceName(final String name, final LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DEVICE_NAME", name);
        FlowRequest flowObj = new FlowRequest(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * execFlow clears the executor's queue, then queues version, name and address queries for the
     * agent and, with a partner, for the partner too, and sets both devices' roles.
     */
    @Override public final void getDeviceInfo(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        session.addFlow(flowObj);
    }

    @Override public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * The dynamic left/right calls log with an "error = " prefix instead of a plain "Not Support",
     * but like the others they return without calling the listener.
     */
    @Override public final void getDynamicLRGestureStatus(int channel, LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestures, LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void getDynamicLRStatus(LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not Support");
    }

    @Override public final void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not Support");
    }

    @Override public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * Game mix and game mic calls are refused the same way: they only log.
     */
    @Override public final void setGameChatMixRatio(final int ratio, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void getGameChatMixRatio(final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setGameMicVolume(final int gain, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void getGameMicVolume(final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void getAutoPowerOffStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setAutoPowerOffStatus(final int time, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setAdaptiveEqDetectionStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setMultiAIStatus(final int index, final LorvevelDeviceListener listener) {
    }

    @Override public final void getMultiAIStatus(final LorvevelDeviceListener listener) {
    }

    @Override public final void getAdaptiveEqDetectionStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setAdaptiveEqOutOfEarDetectionStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getAdaptiveEqOutOfEarDetectionStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setAdaptiveEqSuspendedUpdateStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getAdaptiveEqSuspendUpdateStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getAdaptiveEqInfo(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getAdaptiveEqDetectionRuntimeStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setAncPtInEarDetection(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setNvkeyInfo(final LorvevelNvkeyInfo nvkeyInfo, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getNvkeyInfo(boolean playPrompt, short nvkey, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void resumeDsp(boolean withDelay, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void suspendDsp(boolean withDelay, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void resetLeAudioBis(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void stopLeAudioBis(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void playLeAudioBisSubGroup(final int subgroupIdx, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void playLeAudioBisSubGroup(final LorvevelLeAudioSubGroup leAudioSubGroup, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getLeAudioBisState(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setLeAudioBroadcastCode(final byte[] broadcastCode, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void scanLeAudioBroadcastSource(final int durationSecond, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void selectLeAudioBroadcastSource(final LorvevelLeAudioBroadcastSource broadcastSource, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * execFlow answers this by asking the environment detector for its status; no MMI stage is
     * queued.
     */
    @Override public final void getEnvironmentDetectionStatus(final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getEnvironmentDetectionStatus");
        FlowRequest flowObj = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        session.addFlow(flowObj);
    }

    /**
     * Only 0 and 1 reach the detector in execFlow; any other status is accepted here but ignored
     * there.
     */
    @Override public final void setEnvironmentDetectionStatus(final int status, final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
        FlowRequest flowObj = new FlowRequest(FlowType.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * execFlow requests the detector status first, then queues an info read of type 3 on the
     * detector's queue.
     */
    @Override public final void getEnvironmentDetectionInfo(final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getEnvironmentDetectionInfo");
        FlowRequest flowObj = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        session.addFlow(flowObj);
    }

    @Override public final void getAdvancedPassthroughStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setAdvancedPassthroughStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setFindMyBuds(int deviceChannel, int behavior, final LorvevelDeviceListener listener) {
    }

    @Override public final void getFindMyBuds(final LorvevelDeviceListener listener) {
    }


    @Override public final void getFullAdaptiveAncStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getFullAdaptiveAncPerformance(final int toggleOnOffCount, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setFullAdaptiveAncStatus(final int status, final LorvevelFullAdaptiveAncInfo info, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * execFlow always queries the agent's battery and queries the partner's only while
     * partnerExisting is true when the flow runs.
     */
    @Override public final void getBatteryInfo(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        session.addFlow(flowObj);
    }

    @Override public final void getSidetoneState(final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void setSidetoneState(final LorvevelSidetoneInfo sidetoneInfo, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    @Override public final void getConversationDenoisingSetting(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setConversationDenoisingEqMode(final int mode, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setConversationDenoisingPtGainLevel(final int level, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setConversationDenoisingSwitchOn(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getAudioFeatureCapability(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getWindDetectionStatus(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void setWindDetectionStatus(final int status, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    @Override public final void getWindInfo(final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * The read runs as a single get stage in execFlow; its reply arrives later through the device
     * listener, not from this call.
     */
    @Override public final void getAutoPlayPauseStatus(final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getAutoPlayPauseStatus");
        FlowRequest flowObj = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        session.addFlow(flowObj);
    }

    /**
     * The flag is boxed as a Boolean, which execFlow unboxes and sends as 1 or 0.
     */
    @Override public final void setAutoPlayPauseStatus(boolean enableOrNot, final LorvevelDeviceListener listener) {
        String msg = "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot;
        logger.d(logTag, msg);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);
        FlowRequest flowObj = new FlowRequest(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * Queued with no parameters. execFlow answers it with two reads under the same command ID,
     * each started at once.
     */
    @Override public final void getAncSetting(final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getAncSetting-begin");
        FlowRequest flowObj = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        session.addFlow(flowObj);
        logger.d(logTag, "function = getAncSetting-end");
    }

    /**
     * The parameter shadows the ancSettings field. The values are copied from the caller's object
     * into params here, and the field is updated only when execFlow runs. The filter is a
     * UI_ANC_FILTER ordinal, and the gain must box to a Double for execFlow's cast.
     */
    @Override public final void setAncSetting(LorvevelAncSettings ancSettings, boolean saveOrNot, final LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setAncSetting-begin");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ANC_PASSTHRU_FILTER", ancSettings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", ancSettings.getGain());
        params.put("ANC_SAVE_OR_NOT", saveOrNot);
        params.put("ANC_FILTER_MODE", ancSettings.getAncMode());
        FlowRequest flowObj = new FlowRequest(FlowType.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, listener);
        session.addFlow(flowObj);
        logger.d(logTag, "function = setAncSetting-end");
    }

    /**
     * Also queued by setShareMode, ahead of every set, with no listener.
     */
    @Override public final void getShareModeState(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        session.addFlow(flowObj);
    }

    @Override public final void setShareMode(byte shareMode, LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        // A share-mode read is queued ahead of the set, with no listener, so its result reaches no
        // caller. The set flow that follows compares its request against shareModeState.
        flowObj = new FlowRequest(FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, null);
        session.addFlow(flowObj);

        params = new HashMap<String, Object>();
        // Boxed as a Byte, which matches the (Byte) cast in execFlow's SET_SHARE_MODE branch.
        params.put("SHARE_MODE_ONOFF", shareMode);
        flowObj = new FlowRequest(FlowType.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * The int is boxed as an Integer and compared in execFlow with the pairingModeState byte; any
     * nonzero value is then sent as 1.
     */
    @Override public final void setPairingModeState(int shareMode, final LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        params = new HashMap<String, Object>();
        params.put("PAIRING_MODE_ONOFF", shareMode);
        flowObj = new FlowRequest(FlowType.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * execFlow reads the game-mode byte with command ID 2305 and starts it with runQueueNow, not
     * runQueue.
     */
    @Override public final void getSmartSwitchStatus(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        session.addFlow(flowObj);
    }

    /**
     * In execFlow, 1 turns game mode off and 2 turns it on; any other status queues a flow that
     * changes nothing.
     */
    @Override public final void setSmartSwitchStatus(final int status, final LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        params = new HashMap<String, Object>();
        params.put("SMART_SWITCH_STATUS", status);
        flowObj = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * execFlow reads touch with a get stage on command ID 2560, which has stopOnTimeout set.
     */
    @Override public final void getTouchStatus(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        session.addFlow(flowObj);
    }

    /**
     * Only 0 and 1 are acted on in execFlow; other values leave touch as it is.
     */
    @Override public final void setTouchStatus(final int status, final LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        params = new HashMap<String, Object>();
        params.put("TOUCH_STATUS", status);
        flowObj = new FlowRequest(FlowType.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, params, listener);
        session.addFlow(flowObj);
    }

    /**
     * No device command is sent. execFlow answers from the session's FOTA status, or cancels on
     * earbuds without a partner.
     */
    @Override public final void getRunningOTAInfo(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        session.addFlow(flowObj);
    }

    @Override public final void getSealingStatusWithMusic(String songName, final LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not support");
    }

    /**
     * execFlow gives this read a 10-second stage timeout, longer than the executor's default.
     */
    @Override public final void getSealingStatus(final LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        session.addFlow(flowObj);
    }

    /**
     * The caller's list is stored as-is. execFlow converts it to a new GestureEntry list, so
     * merging stored entries in does not modify the caller's list.
     */
    @Override public final void setGestureStatus(List<LorvevelGestureSettings> gestures, final LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        params = new HashMap<String, Object>();
        params.put("GESTURELIST", gestures);
        flowObj = new FlowRequest(FlowType.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flowObj);

    }

    /**
     * Order is kept, one entry per setting. A null list throws.
     */
    public static ArrayList<GestureEntry> toGestureInfoList(final List<LorvevelGestureSettings> lorvevelGestureSettings) {
        ArrayList<GestureEntry> gestureInfo = new ArrayList<GestureEntry>();
        for (int i = 0; i < lorvevelGestureSettings.size(); ++i) {
            // Each entry copies only the gesture and action IDs. For example, settings (3,7) and
            // (4,8) give entries (3,7) and (4,8), in that order.
            gestureInfo.add(new GestureEntry(lorvevelGestureSettings.get(i).getGestureId(), lorvevelGestureSettings.get(i).getActionId()));
        }
        return gestureInfo;
    }

    /**
     * Order is kept; the deviceControl argument is not read.
     */
    public static ArrayList<LorvevelGestureSettings> toGestureSettingsList(Ab1562DeviceControl deviceControl, final List<GestureEntry> gestureInfos) {
        ArrayList<LorvevelGestureSettings> gestureSettings = new ArrayList<LorvevelGestureSettings>();
        for (int i = 0; i < gestureInfos.size(); ++i) {
            // The reverse of toGestureInfoList: each GestureEntry becomes a new settings object
            // with the same two IDs.
            gestureSettings.add(new LorvevelGestureSettings(gestureInfos.get(i).gestureId, gestureInfos.get(i).actionId));
        }
        return gestureSettings;
    }

    /**
     * execFlow sends the address bytes unchanged and without a length check, together with the low
     * 8 bits of the action.
     */
    @Override public final void setDeviceLink(byte[] macAddress, int action, final LorvevelDeviceListener listener) {
        FlowRequest flowObj = null;
        HashMap<String, Object> params = null;

        params = new HashMap<String, Object>();
        params.put("DEVICE_OPERATION_ADDRESS", macAddress);
        params.put("DEVICE_OPERATION_ACTION", action);
        flowObj = new FlowRequest(FlowType.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, params, listener);
        session.addFlow(flowObj);

    }

    /**
     * Shares command ID 11398 with the link-history read and the pairing and link set stages; in
     * execFlow, the stages differ by name and kind.
     */
    @Override public final void getPairingModeState(LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, listener);
        session.addFlow(flowObj);
    }

    /**
     * A single get stage on command ID 11398, queued and run through runQueue.
     */
    @Override public final void getLinkHistory(LorvevelDeviceListener listener) {
        FlowRequest flowObj = new FlowRequest(FlowType.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, listener);
        session.addFlow(flowObj);
    }

    @Override public final void setPureAncGain(final double ancGain, final LorvevelDeviceListener listener) {
        logger.e(logTag, "Not Support");
    }

    /**
     * Returns the executor built in the constructor, so a caller that queues commands through it
     * shares the queue with execFlow.
     */
    @Override
    public final MmiManager getLorvevelMmiMgr() {
        return mmiManager;
    }

    /**
     * Reverse of the mapping in SET_ANC_SETTINGS: device codes 0–4 map to OFF/ANC1–ANC4, and 9–11
     * map to PassThrough1–3. The default label shares case 0, so any unknown code, such as 5–8 or
     * 12, reports OFF.
     */
    public static int getUiAncFilterIndex(Ab1562DeviceControl deviceControl) {
        switch (deviceControl.ancSettings.getAncPassthruFilter()) {
            default:
            case 0:
                return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case 1:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 9:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            case 4:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
        }
    }

    /**
     * Only the IDs listed are pushed to the listener. Any other ID returns without notifying
     * anyone.
     */
    public static void updateGlobalResult(Ab1562DeviceControl deviceControl, final LorvevelStatusCode statusCode, final LorvevelBaseMsg lorvevelMsg) {
        deviceControl.logger.d(deviceControl.logTag, "function = updateGlobalResult");
        switch (lorvevelMsg.getMsgID()) {
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case LINK_DEVICE_STATUS:
            case PAIRING_MODE_STATE:
            case ENVIRONMENT_DETECTION_INFO:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                // These IDs change no state of this control; they continue to the shared log and
                // push below as they are.
                break;

            case TWS_STATUS:
                // TWS_STATUS content must be a Boolean. It becomes the new partner flag, which the
                // battery, gesture, name, multi-AI and OTA flows all check.
                deviceControl.partnerExisting = (Boolean) lorvevelMsg.getMsgContent();
                // The session receives the same value, so it can check partner presence without
                // going through this control.
                deviceControl.session.setPartnerExisting(deviceControl.partnerExisting);
                deviceControl.logger.d(deviceControl.logTag, "variable = mIsPartnerExisting: " + deviceControl.partnerExisting);
                break;

            default:
                return;
        }
        deviceControl.logger.d(deviceControl.logTag, "result = " + new Gson().toJson(lorvevelMsg));
        // Marked as a push so that it is not taken as the reply to a pending request.
        lorvevelMsg.setPush(true);
        // notifyChanged comes from BaseControl; the message has already been marked as a push.
        deviceControl.notifyChanged(statusCode, lorvevelMsg);
    }

    /**
     * Turns a passthrough error byte into a hint for the user. Only 1 to 4 have text, so 0, 5 or a
     * negative byte gives "unknown error".
     */
    public static String getPassthruErrorMessage(Ab1562DeviceControl deviceControl, byte error) {
        switch (error) {
            case 2:
                return "Please check partner status.";

            case 1:
                return "Please turn on ANC.";

            case 3:
                return "Please check feature enable status.";

            case 4:
                return "Please turn off PassThrough.";

            default:
                return "unknown error";
        }
    }

    /**
     * The message ID is copied from the request, so the result goes out under the same ID the
     * caller asked with. The content is the reason, prefixed with "CANCEL: ".
     */
    public final void cancelFlow(final FlowRequest flowObj, final String message) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        String body = "CANCEL: ".concat(message);
        msg.setMessageId(flowObj.messageId);
        msg.setMsgContent(body);
        // updateResult also starts the next flow, so a cancelled request lets the session move on
        // at once.
        updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
    }

    /**
     * Same as cancelFlow, except the content carries a "FAIL: " prefix and the status is
     * STATUS_FAIL.
     */
    public final void failFlow(final FlowRequest flowObj, final String message) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        String body = "FAIL: " + message;
        msg.setMessageId(flowObj.messageId);
        msg.setMsgContent(body);
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * First tries the lock without waiting, then waits up to 3000 ms. While holding it, any
     * running flow's result is passed to a new thread. runNextFlow is always called afterwards,
     * even after an exception, so the session keeps moving.
     */
    public final void updateResult(final LorvevelStatusCode statusCode, final LorvevelBaseMsg lorvevelMsg) {
        logger.d(logTag, "function = updateResult");
        logger.d(logTag, "result = " + new Gson().toJson(lorvevelMsg));
        final SdkManager flowSession = session;
        boolean locked = false;
        try {
            // Because of the short-circuit, the timed wait is tried only when the immediate try
            // fails. An interrupt during the wait is caught below and leaves locked false, so the
            // result is not delivered, but the next flow still runs.
            locked = flowSession.lock.tryLock() || flowSession.lock.tryLock(3000, TimeUnit.MILLISECONDS);
            if (locked) {
                // The result goes to whichever flow is running at the moment of the call. With
                // none running, the result is logged but not delivered.
                final FlowRequest lockStatus = flowSession.runningFlow;
                if (lockStatus != null) {
                    (new Thread(new com.google.firebase.storage.i(this, lockStatus, statusCode, lorvevelMsg, 3))).start();
                }
            }
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            if (locked) {
                flowSession.lock.unlock();
            }
        }
        // Called after the lock is released, even when the lock could not be taken.
        flowSession.runNextFlow();
    }

    /**
     * The executor is built disabled, given a 2000 ms timeout and a fresh queue, and attached to
     * the host under "LorvevelMmiMgr". It is enabled only after this control's listener is
     * registered. The environment detector is enabled last.
     */
    public Ab1562DeviceControl(SdkManager session, LorvevelConnector connector) {
        super(2);
        // Both listeners capture this control while it is still being constructed, so they must
        // not be called before the fields they use are assigned below.
        DeviceEventListener deviceEventListener = new DeviceEventListener(this);
        EnvironmentDetectionListener environmentDetectionListener = new EnvironmentDetectionListener(this);
        this.ancSettings = new LorvevelAncSettings();
        this.session = session;
        this.agentDevice = connector.device;
        // The host is looked up by the agent's target address; it later receives the executor's
        // state and data listeners.
        AbstractHost abstractHost = connector.connectionManager.getHost(this.agentDevice.getTargetAddr());
        this.partnerDevice = new LorvevelDevice();
        // The partner object is given the same preferred protocol as the agent. No connection is
        // opened for it here.
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());

        if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            this.agentDevice.getTargetAddr();
            TransportType transportType = TransportType.SPP;
            ConnectionMode connectionMode = ConnectionMode.AUTO;
            UUID uuid = CccdUuid.uuid;
            UUID uuid2 = CccdUuid.uuid;
            UUID uuid3 = CccdUuid.uuid;
            this.agentDevice.getRelatedDeviceMAC();
        } else {
            this.agentDevice.getTargetAddr();
            TransportType transportType = TransportType.SPP;
            UUID uuid = CccdUuid.uuid;
        }

        // The session's handler is shared with the executor and with the environment detector,
        // which receives it directly.
        Handler handler = session.handler;

        MmiCommandExecutor executor = new MmiCommandExecutor();
        executor.logger = LorvevelLogger.getInstance();
        // The default timeout for the executor's stages. GET_SEALING_STATUS overrides it with its
        // own stage timeout.
        executor.timeoutMs = 2000;
        executor.enabled = false;
        executor.queue = new ConcurrentLinkedQueue<>();
        executor.queueLock = new Object();
        // These two adapters send host data and host state events into the executor. Both are
        // registered under the same name, "LorvevelMmiMgr".
        HostDataListener dataListener = new HostDataListener(executor, 0);
        HostEventDispatcher eventListener = new HostEventDispatcher(executor, 0);
        executor.handler = handler;
        // The listener manager starts with an empty concurrent map; this control's listener is
        // added to it below.
        ListenerManager listenerManager = new ListenerManager(0);
        listenerManager.logger = LorvevelLogger.getInstance();
        ConcurrentHashMap listeners = new ConcurrentHashMap<>();
        listenerManager.listeners = listeners;
        executor.listenerManager = listenerManager;
        executor.host = abstractHost;
        abstractHost.addStateListener("LorvevelMmiMgr", eventListener);
        abstractHost.addDataListener("LorvevelMmiMgr", dataListener);
        this.mmiManager = executor;

        // The check and the put run under the manager's monitor, so a listener already registered
        // under this key is kept, not replaced.
        synchronized (listenerManager) {
            if (!listeners.containsKey("AB1562DeviceControl")) {
                listeners.put("AB1562DeviceControl", deviceEventListener);
            }
        }
        this.mmiManager.enabled = true;

        // The detector gets the same host and handler as the executor but keeps its own queue and
        // listeners.
        this.environmentDetector = new EnvironmentDetectionManager(abstractHost, session.handler);
        this.environmentDetector.addListener("AB1562DeviceControl", environmentDetectionListener);
        this.environmentDetector.enabled = true;
    }

    /**
     * Called by the session with the next flow. Most branches only queue stages and start the
     * executor, so the outcome arrives later through the device listener and updateResult. Handled
     * types return true even when their branch cancels the request.
     */
    @Override
    public final boolean execFlow(FlowRequest request) {
        logger.d(logTag, "function = execFlow");
        logger.d(logTag, "variable = " + new Gson().toJson(request));
        boolean ret = true;

        switch (request.type) {
            case SET_ANC_SETTINGS: {

                logger.d(logTag, "function = doSetAncSettings-begin");
                // Each value must be stored with the boxed type cast here. For example, the gain
                // must be a Double and the filter an Integer, or a ClassCastException ends the
                // flow.
                int filter = (Integer) request.params.get("ANC_PASSTHRU_FILTER");
                double gain = (Double) request.params.get("ANC_PASSTHRU_GAIN");
                boolean saveOrNot = (Boolean) request.params.get("ANC_SAVE_OR_NOT");
                int mode = (Integer) request.params.get("ANC_FILTER_MODE");

                // These two fields are written to the cached settings before the filter ordinal is
                // mapped.
                this.ancSettings.setSaveOrNot(saveOrNot);
                this.ancSettings.setAncMode(mode);

                LorvevelAncSettings ancSettingsVar = this.ancSettings;
                // The filter starts at 0 so that OFF maps to device code 0. The two gains start
                // from their cached values.
                byte mmiFilter = (byte) 0;
                double ancGain = ancSettingsVar.getAncGain();
                double passthruGain = ancSettingsVar.getPassthruGain();

                // filter is a UI_ANC_FILTER ordinal, not a device filter code. A value outside the
                // enum's range throws ArrayIndexOutOfBoundsException here, before any setting is
                // changed. Only the gain of the chosen family, ANC or passthrough, is replaced;
                // the other family keeps its previous value.
                switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
                    case OFF:
                        mmiFilter = 0;
                        break;
                    case ANC1:
                        mmiFilter = 1;
                        ancGain = gain;
                        break;
                    case ANC2:
                        mmiFilter = 2;
                        ancGain = gain;
                        break;
                    case ANC3:
                        mmiFilter = 3;
                        ancGain = gain;
                        break;
                    case ANC4:
                        mmiFilter = 4;
                        ancGain = gain;
                        break;
                    case PassThrough1:
                        mmiFilter = 9;
                        passthruGain = gain;
                        break;
                    case PassThrough2:
                        mmiFilter = 10;
                        passthruGain = gain;
                        break;
                    case PassThrough3:
                        mmiFilter = 11;
                        passthruGain = gain;
                        break;
                }

                // After this step the cache holds both forms of the filter: the device code and
                // the UI ordinal. For example, PassThrough2 with gain 0.8 stores code 10, a
                // passthrough gain of 0.8, and the previous ANC gain.
                ancSettingsVar.setAncGain(ancGain);
                ancSettingsVar.setPassthruGain(passthruGain);
                ancSettingsVar.setAncPassthruFilter(mmiFilter);
                ancSettingsVar.setGain(gain);
                ancSettingsVar.setFilter(filter);


                if (mmiFilter == (byte) 0) {
                    MmiCommandExecutor executor = this.mmiManager;
                    ConcurrentLinkedQueue queueVar = executor.queue;

                    // For OFF, one read stage on command ID 3590 is queued and started at once,
                    // then the gain is set to 0, since mmiFilter is 0 here.
                    MmiCommand ancCommand = new MmiGetCommand(executor, 0);
                    ancCommand.commandId = 3590;
                    ancCommand.packetType = 91;

                    queueVar.offer(ancCommand);
                    executor.runQueueNow();
                    this.mmiManager.setAncGain((short) mmiFilter);
                    // This break leaves the whole request-type switch, not just the if. Turning
                    // the filter off therefore skips the save-to-NV block and the setAncFilter
                    // call, and the "-end" log is never written. By this point ancSettings has
                    // already been updated.
                    break;
                }

                // When saving, an AncCommand with value 57824 is queued and the queue is started
                // before the filter and gain are sent.
                if (saveOrNot == true) {

                    MmiCommandExecutor executor = this.mmiManager;
                    ConcurrentLinkedQueue queueVar = executor.queue;

                    AncCommand ancRelayCommand = new AncCommand(executor);
                    ancRelayCommand.value = 57824;

                    EarbudRole role = EarbudRole.AGENT;
                    queueVar.offer(ancRelayCommand);
                    executor.runQueue();
                }

                // Passthrough codes 9–11 always send 4 as the second argument, in place of the
                // requested mode. All other codes pass the caller's mode through.
                switch ((int) mmiFilter) {
                    case 9:
                    case 10:
                    case 11:
                        this.mmiManager.setAncFilter(mmiFilter, (byte) 4);
                        break;

                    default:
                        this.mmiManager.setAncFilter(mmiFilter, (byte) mode);
                        break;
                }

                // convert double to short
                double ancGain_mmi = gain * 100;

                // Casting a double to short converts it to int first and then keeps the low 16
                // bits. For example, a gain of 0.567 gives 56.7, which becomes 56.
                this.mmiManager.setAncGain((short) ancGain_mmi);


                if (saveOrNot == true) {

                    logger.d(logTag, "function = saveAncSettingToNv");
                    // NV record layout, 12 bytes: [0] is 1 when any filter is on and 0 otherwise;
                    // [1] is the filter code; [2..3] are left zero; [4..5] hold the ANC gain ×100
                    // as a short; [6..7] hold the passthrough gain ×100; [8..11] hold the mode as
                    // an int. Byte order within each field comes from ByteUtils.
                    byte[] ancData = new byte[12];
                    LorvevelAncSettings ancSettingsVar2 = this.ancSettings;

                    // Read back from the cache, which by now holds this request's filter, gains
                    // and mode.
                    int savedFilter = ancSettingsVar2.getAncPassthruFilter();
                    double savedAncGain = ancSettingsVar2.getAncGain();
                    double savedPassthruGain = ancSettingsVar2.getPassthruGain();
                    int savedMode = ancSettingsVar2.getAncMode();

                    if (savedFilter != 0) {
                        ancData[0] = 1;
                    } else {
                        ancData[0] = 0;
                    }
                    ancData[1] = (byte) savedFilter;

                    // Gain is stored in hundredths, cast through int to short. For example, 0.5
                    // becomes 50 and -1.5 becomes -150. The fraction is truncated toward zero, not
                    // rounded.
                    byte[] ancGainBytes = ByteUtils.shortToBytes((short) (int) (savedAncGain * 100.0));
                    ancData[4] = ancGainBytes[0];
                    ancData[5] = ancGainBytes[1];

                    byte[] passthruGainBytes = ByteUtils.shortToBytes((short) (int) (savedPassthruGain * 100.0));
                    ancData[6] = passthruGainBytes[0];
                    ancData[7] = passthruGainBytes[1];

                    // The mode fills four bytes because it is written as an int, even though the
                    // filter codes above fit in one byte.
                    byte[] modeBytes = ByteUtils.intToBytes(savedMode);
                    ancData[8] = modeBytes[0];
                    ancData[9] = modeBytes[1];
                    ancData[10] = modeBytes[2];
                    ancData[11] = modeBytes[3];

                    MmiCommandExecutor executor = this.mmiManager;
                    boolean isPartnerExist = this.partnerExisting;
                    ConcurrentLinkedQueue queueVar = executor.queue;
                    // The record length, 12, goes into the length stage's setting field, for both
                    // the agent and the relay copy.
                    short bytesLength = (short) ancData.length;
                    DeviceNameStage stage5 = new DeviceNameStage(executor, 6);
                    stage5.commandId = 2563;
                    stage5.packetType = 91;
                    stage5.setting = bytesLength;
                    stage5.stopOnTimeout = true;
                    queueVar.offer(stage5);

                    SetBytesCommand stage4 = new SetBytesCommand(executor, 0);
                    stage4.commandId = 2561;
                    stage4.packetType = 91;
                    // The same value, 57824, as the AncCommand queued earlier in this branch.
                    stage4.value = 57824;
                    stage4.bytes = ancData;
                    stage4.stopOnTimeout = true;
                    stage4.retryCount = 3;
                    queueVar.offer(stage4);

                    // The partner copy is written through relay stages only when a partner was
                    // present when this request started; a later change to partnerExisting does
                    // not affect this queue. The length stage goes ahead of the data stage for
                    // both agent and partner, and the data stages retry up to 3 times.
                    if (isPartnerExist) {
                        // A plain MmiGetCommand is queued between the agent writes and the partner
                        // writes.
                        MmiCommand partnerStage = new MmiGetCommand(executor);
                        queueVar.offer(partnerStage);

                        DeviceNameStage stage5Relay = new DeviceNameStage(executor, 7);
                        // The relay stage uses outer ID 3329 with packet type 93 and carries the
                        // inner ID and type in relayCommandId and relayPacketType. The other relay
                        // stages in this method follow the same pattern.
                        stage5Relay.commandId = 3329;
                        stage5Relay.packetType = 93;
                        stage5Relay.relayCommandId = 2563;
                        stage5Relay.relayPacketType = 91;
                        stage5Relay.setting = bytesLength;
                        stage5Relay.stopOnTimeout = true;
                        stage5Relay.relay = true;
                        queueVar.offer(stage5Relay);

                        SetBytesCommand stage4Relay = new SetBytesCommand(executor, 2);
                        stage4Relay.commandId = 3329;
                        stage4Relay.packetType = 93;
                        stage4Relay.relayCommandId = 2561;
                        stage4Relay.relayPacketType = 91;
                        stage4Relay.relay = true;

                        stage4Relay.value = 57824;
                        stage4Relay.bytes = ancData;
                        stage4Relay.stopOnTimeout = true;
                        stage4Relay.retryCount = 3;
                        queueVar.offer(stage4Relay);
                    }

                }

                logger.d(logTag, "function = doSetAncSettings-end");
            }
            break;

            case SET_FIND_MY_BUDS: {

                logger.d(logTag, "function = doSetFindMyBuds-begin");
                // Both values must be Integers. They are mapped to three opcode bytes and sent in
                // one stage; the cached deviceChannel and behavior fields are not updated.
                int channel = (Integer) request.params.get("DEVICE_CHANNEL");
                int behaviorType = (Integer) request.params.get("BEHAVIOR");

                byte opcodeA = 0;
                byte opcodeB = 0;
                byte opcodeC = 0;

                // Channels 0 and 3 both map to 2, 1 maps to 1, and 2 maps to 0. Any other channel
                // leaves opcodeC at 0.
                switch (channel) {
                    case 0:
                        opcodeC = 2;
                        break;

                    case 1:
                        opcodeC = 1;
                        break;

                    case 2:
                        opcodeC = 0;
                        break;

                    case 3:
                        opcodeC = 2;
                        break;

                }

                // Behavior 1 gives (A=0,B=1), 2 gives (A=1,B=0), and 3 gives (A=1,B=1). Any other
                // value sends (0,0).
                switch (behaviorType) {
                    case 1:
                        opcodeB = 1;
                        break;

                    case 2:
                        opcodeB = 0;
                        opcodeA = 1;
                        break;

                    case 3:
                        opcodeB = 1;
                        opcodeA = 1;
                        break;
                }

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                FindMeStage stage = new FindMeStage(executor);
                stage.commandId = 11265;
                stage.packetType = 91;
                // Worked case: channel 1 with behavior 3 sends A=1, B=1, C=1; channel 3 with
                // behavior 2 sends A=1, B=0, C=2.
                stage.opcodeA = opcodeA;
                stage.opcodeB = opcodeB;
                stage.opcodeC = opcodeC;
                queueVar.offer(stage);
                executor.runQueue();
                logger.d(logTag, "function = doSetFindMyBuds-end");

            }
            break;

            case SET_SMART_SWITCH_STATUS: {

                MmiCommandExecutor executor = this.mmiManager;
                logger.d(logTag, "function = doSetSmartSwitchStatus-begin");
                // A missing or non-Integer value throws here, before any game-mode change.
                int status = (Integer) request.params.get("SMART_SWITCH_STATUS");
                // Only 1 and 2 act: 1 turns game mode off and 2 turns it on. Any other status
                // changes nothing.
                if (status == 1) {
                    executor.setGameMode(false);
                } else if (status == 2) {
                    executor.setGameMode(true);
                }

                logger.d(logTag, "function = doSetSmartSwitchStatus-end");

            }
            break;

            case SET_TOUCH_STATUS: {

                MmiCommandExecutor executor = this.mmiManager;
                logger.d(logTag, "doSetTouchStatus-begin");
                int status = (Integer) request.params.get("TOUCH_STATUS");
                // Only 0 and 1 change touch; any other value is ignored.
                if (status == 0) {
                    executor.setTouchEnabled(false);
                } else if (status == 1) {
                    executor.setTouchEnabled(true);
                }

                logger.d(logTag, "doSetTouchStatus-end");

            }
            break;

            case SET_ENVIRONMENT_DETECTION_STATUS: {

                EnvironmentDetectionManager detector = this.environmentDetector;
                logger.d(logTag, "function = doSetEnvironmentDetectionStatus-begin");
                int status = (Integer) request.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                // Only 0 and 1 switch detection; any other value is ignored.
                if (status == 0) {
                    detector.setDetectionEnabled(false);
                } else if (status == 1) {
                    detector.setDetectionEnabled(true);
                }

                logger.d(logTag, "function = doSetEnvironmentDetectionStatus-end");

            }
            break;

            case SET_DEVICE_LINK: {

                logger.d(logTag, "function = doSetDeviceLink-begin");
                // The address array goes straight into the stage's bytes field, unchanged.
                byte[] macAddress = (byte[]) request.params.get("DEVICE_OPERATION_ADDRESS");
                int action = (Integer) request.params.get("DEVICE_OPERATION_ACTION");


                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // The stage is named explicitly so its replies can be told apart from other stages
                // that share ID 11398.
                SetBytesCommand tempSetBytesCommand = new SetBytesCommand(executor, 1);
                tempSetBytesCommand.name = "MmiStageSetDeviceLink";
                tempSetBytesCommand.commandId = 11398;
                tempSetBytesCommand.packetType = 91;
                // The action is cast to byte, so only its low 8 bits are sent. This uses the same
                // command ID, 11398, as the pairing-mode and link-history stages.
                tempSetBytesCommand.value = (byte) action;
                tempSetBytesCommand.bytes = macAddress;

                queueVar.offer(tempSetBytesCommand);
                executor.runQueue();
                logger.d(logTag, "function = doSetDeviceLink-end");

            }
            break;

            case SET_PAIRING_MODE_STATE: {
                logger.d(logTag, "function = doSetPairingMode-begin");
                int pairingModeOnOff = (Integer) request.params.get("PAIRING_MODE_ONOFF");

                // Asking for the state already held is answered at once with STATUS_CANCEL,
                // carrying the current state, and nothing is sent. The byte field is sign-extended
                // before the compare with the int request.
                if (pairingModeOnOff == pairingModeState) {
                    //Cancel the state
                    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(pairingModeState);
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
                    lorvevelBaseMsg.setMsgContent(shareModeInfo);
                    // After the cancel, the break leaves the request-type switch, so execFlow
                    // still returns true.
                    updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
                    break;
                }

                MmiCommandExecutor executor = this.mmiManager;
                // Any nonzero request is sent as 1. For example, 2 and 1 both go out as 1.
                int onOff = pairingModeOnOff == 0 ? 0 : 1;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // Kind 0 and the name "MmiStageSetPairingModeState" tell this set stage apart from
                // the link stages on the same command ID.
                SetByteCommand spietToShare = new SetByteCommand(executor, 0);
                spietToShare.name = "MmiStageSetPairingModeState";
                spietToShare.value = (byte) onOff;
                spietToShare.commandId = 11398;
                spietToShare.packetType = 91;

                queueVar.offer(spietToShare);
                executor.runQueue();

                logger.d(logTag, "function = doSetPairingMode-end");
            }
            break;

            case SET_SHARE_MODE: {

                logger.d(logTag, "function = doSetShareMode-begin");
                // The cast needs a Byte, which setShareMode supplies by boxing its byte parameter.
                byte shareModeOnOff = (Byte) request.params.get("SHARE_MODE_ONOFF");

                // A request equal to the cached shareModeState is cancelled with that state as
                // content, and nothing is sent to the device.
                if (shareModeOnOff == shareModeState) {
                    //Cancel the state
                    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareModeState);
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                    lorvevelBaseMsg.setMsgContent(shareModeInfo);
                    updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
                    break;
                }

                MmiCommandExecutor executor = this.mmiManager;
                // The enabled flag is true when the request is 2, or when the request is 0 while
                // the current state is 2. Worked cases: state 1 and request 2 gives true; state 2
                // and request 0 gives true; state 2 and request 1 gives false. A request equal to
                // the current state never gets here, because it was cancelled above.
                boolean onOff = shareModeOnOff == 2 || shareModeOnOff == 0 && shareModeState == 2;
                ConcurrentLinkedQueue queueVar = executor.queue;
                // The stage sends only the computed flag, not the requested byte.
                SetShareModeCommand shareStage = new SetShareModeCommand(executor, 1);
                shareStage.name = "MmiStageSetShareMode";
                shareStage.enabled = onOff;
                shareStage.commandId = 4353;
                shareStage.packetType = 91;

                queueVar.offer(shareStage);
                executor.runQueue();

                logger.d(logTag, "function = doSetShareMode-end");
            }
            break;

            case RESET_GESTURE_STATUS: {

                logger.d(logTag, "function = doResetGestureStatus-begin");
                // The value must be an Integer. Values 253 and 254 select one side, and 255 clears
                // every entry.
                int gesture = ((Integer) request.params.get("RESET_GESTURE")).intValue();

                // 255 clears every combined entry, so all gestures on both sides are sent as
                // reset.
                if (gesture == 255) {
                    GestureState.combined.clear();
                } else {
                    logger.d(logTag, "variable = mIsAgentRight: " + this.agentRight);
                    // Refuses to reset the partner's half when no partner is connected. With the
                    // agent on the right, 253 targets the partner; with the agent on the left, 254
                    // does. The side the agent itself owns is still allowed.
                    if (!this.partnerExisting && this.agentRight && gesture == 253
                            || !this.partnerExisting && !this.agentRight && gesture == 254) {
                        logger.d(logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(request, "ResetGestureInfo to partner; but partner does not exist.");
                        break;
                    }

                    // Side 1 is the default, so only 254 gives side 0. Any value other than 254
                    // and 255 removes the odd IDs.
                    byte side = 1;
                    if (gesture == 254) {
                        side = 0;
                    }

                    logger.d(logTag, "variable = Reset gesture ID: " + gesture);
                    logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureState.stored));
                    // Built from the stored list, not the current combined list, so the reset
                    // starts from the last table read from the device.
                    ArrayList<GestureEntry> Tmp = new ArrayList<GestureEntry>();
                    for (int i = 0; i < GestureState.stored.size(); i++) {
                        // Keeps the entries whose gesture ID parity differs from side, which drops
                        // the side being reset. For example, gesture 254 gives side 0, so even IDs
                        // are removed and odd IDs are kept. Gesture 253, or any other value
                        // besides 254 and 255, gives side 1 and removes the odd IDs.
                        if (((GestureEntry) GestureState.stored.get(i)).gestureId % 2 != side) {
                            Tmp.add(((GestureEntry) GestureState.stored.get(i)));
                        }
                    }
                    // The new list replaces combined, and the stored list is left as it was.
                    GestureState.combined = Tmp;
                }

                logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureState.combined));
                logger.d(logTag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                // The partner flag decides whether the combined list is also sent to the partner.
                this.mmiManager.applyGestureSettings(this.partnerExisting);
                logger.d(logTag, "function = doResetGestureStatus-end");
            }
            break;

            case SET_GESTURE_STATUS: {

                logger.d(logTag, "function = doSetGestureStatus-begin");
                // An unchecked cast; a list holding anything but LorvevelGestureSettings fails
                // later, when toGestureInfoList reads it.
                List<LorvevelGestureSettings> settingToShare = (List<LorvevelGestureSettings>) request.params.get("GESTURELIST");
                logger.d(logTag, "variable = From API: gesture info: " + gestureListToString(toGestureInfoList(settingToShare)));
                logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureState.stored));
                // A new list is built on every call, so adding stored entries to it below does not
                // touch the caller's list.
                GestureState.combined = toGestureInfoList(settingToShare);

                if (!this.partnerExisting) {
                    // gesture IDs of the other parity belong to the missing partner
                    boolean partnerGestureFound = false;
                    for (int i = 0; i < GestureState.combined.size(); i++) {
                        int gestureId = ((GestureEntry) GestureState.combined.get(i)).gestureId;
                        // With no partner, any ID of the partner's parity cancels the whole
                        // request. When the agent is right, odd IDs belong to the partner; when it
                        // is left, even IDs do. One stray entry is enough to reject the entire
                        // list, and nothing is applied.
                        if (agentRight ? gestureId % 2 == 1 : gestureId % 2 == 0) {
                            partnerGestureFound = true;
                            break;
                        }
                    }
                    if (partnerGestureFound) {
                        logger.d(logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(request, "SetGestureInfo to partner; but partner does not exist.");
                        break;
                    }
                }

                // Merges stored entries back in, keyed by gesture ID, so the request overrides
                // only the IDs it names. For example, stored {1,2,3} with request {2} gives
                // combined {2,1,3}: request entries come first, then the untouched stored ones in
                // their stored order.
                for (int i = 0; i < GestureState.stored.size(); i++) {
                    boolean findGesture = false;
                    for (int sIndex = 0; sIndex < settingToShare.size(); sIndex++) {
                        if (settingToShare.get(sIndex).getGestureId() == ((GestureEntry) GestureState.stored.get(i)).gestureId) {
                            findGesture = true;
                            break;
                        }
                    }
                    if (findGesture == false) {
                        GestureEntry storedEntry = (GestureEntry) GestureState.stored.get(i);
                        GestureState.combined.add(storedEntry);
                    }
                }

                logger.d(logTag, "state = To set after Combined: gesture info: " + gestureListToString(GestureState.combined));

                logger.d(logTag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                // Sends the merged table; the partner flag decides whether the partner also
                // receives it.
                this.mmiManager.applyGestureSettings(this.partnerExisting);
                logger.d(logTag, "function = doSetGestureStatus-end");

            }
            break;

            case SET_MULTI_AI_STATUS: {

                logger.d(logTag, "function = doSetMultiAiStatus-begin");

                // The index is stored before the partner check, so it is kept even when the
                // request is cancelled. The later byte cast keeps only the low 8 bits; for
                // example, 257 is sent as 1.
                this.multiAiIndex = (Integer) request.params.get("MULTIAI");
                logger.d(logTag, "variable = doSetMultiAiStatus: Ai index: " + multiAiIndex);

                if (partnerExisting) {
                } else {
                    cancelFlow(request, "Partner is not found.");
                    logger.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                    logger.d(logTag, "function = doSetMultiAiStatus-end");
                    break;
                }
                MmiCommandExecutor executor = this.mmiManager;
                // The low 8 bits of the index go into all of the write stages below.
                byte aiIndex = (byte) this.multiAiIndex;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // Order matters here. The partner, through relay, is written before the agent, and
                // then each side is told to reload with the same value, partner first again. The
                // request is cancelled outright without a partner, so the two sides are never
                // written separately.
                SetByteCommand stage4Relay = new SetByteCommand(executor, 2);
                stage4Relay.commandId = 3329;
                stage4Relay.packetType = 93;
                stage4Relay.value = aiIndex;
                stage4Relay.relayCommandId = 2561;
                stage4Relay.relayPacketType = 91;
                stage4Relay.relay = true;
                queueVar.offer(stage4Relay);

                SetByteCommand stage5 = new SetByteCommand(executor, 1);
                stage5.value = aiIndex;
                stage5.commandId = 2561;
                stage5.packetType = 91;
                queueVar.offer(stage5);

                DeviceNameStage stage5Relay = new DeviceNameStage(executor, 5);
                stage5Relay.name = "MmiStageReloadNvRelay";
                stage5Relay.setting = (short) -3350;
                stage5Relay.commandId = 3329;
                stage5Relay.packetType = 93;
                stage5Relay.relayCommandId = 2569;
                stage5Relay.relayPacketType = 91;
                stage5Relay.relay = true;
                queueVar.offer(stage5Relay);

                DeviceNameStage stage4 = new DeviceNameStage(executor, 4);
                stage4.name = "MmiStageReloadNv";
                stage4.setting = (short) -3350;
                stage4.commandId = 2569;
                stage4.packetType = 91;
                queueVar.offer(stage4);
                executor.runQueue();
                logger.d(logTag, "function = doSetMultiAiStatus-end");

            }
            break;

            case GET_MULTI_AI_STATUS: {

                logger.d(logTag, "function = doGetMultiAiStatus-begin");
                if (!partnerExisting) {
                    cancelFlow(request, "Partner is not found.");
                    logger.d(logTag, "error = doGetMultiAiStatus: Partner is not found.");
                    logger.d(logTag, "function = doGetMultiAiStatus-end");
                    break;
                }

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // Reads the agent first and then the partner through relay. Like the set, this
                // runs only when a partner exists.
                MmiCommand multiAiStage = new MmiGetCommand(executor, 11);
                // The agent read uses kind 11 and the relay read uses kind 12. Both target inner
                // command ID 2560.
                multiAiStage.commandId = 2560;
                multiAiStage.packetType = 91;
                queueVar.offer(multiAiStage);

                MmiCommand multiAiStageRelay = new MmiGetCommand(executor, 12);
                multiAiStageRelay.commandId = 3329;
                multiAiStageRelay.packetType = 93;
                multiAiStageRelay.relayCommandId = 2560;
                multiAiStageRelay.relayPacketType = 91;
                multiAiStageRelay.relay = true;
                queueVar.offer(multiAiStageRelay);

                executor.runQueue();
                logger.d(logTag, "function = doGetMultiAiStatus-end");
            }
            break;

            case SET_AUTO_PLAY_PAUSE_STATUS: {

                logger.d(logTag, "function = doSetAutoPlayPauseStatus-begin");
                // true is sent as 1 and false as 0. The value must be a Boolean, or this line
                // throws.
                int onOff = (Boolean) request.params.get("AUTO_PAUSE_ONOFF") ? 1 : 0;

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                SetByteCommand stage = new SetByteCommand(executor, 5);
                stage.name = "MmiStage_IR_SetOnOff";
                stage.value = (byte) onOff;
                // The read below uses 11281, one more than this set ID, 0x2C10.
                stage.commandId = 0x2C10;
                stage.packetType = 91;
                stage.stopOnTimeout = true;
                queueVar.offer(stage);
                executor.runQueue();

                logger.d(logTag, "function = doSetAutoPlayPauseStatus-end");
            }
            break;

            case GET_AUTO_PLAY_PAUSE_STATUS: {

                logger.d(logTag, "function = doGetAutoPlayPauseStatus-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                MmiGetCommand stage = new MmiGetCommand(executor, 16);
                stage.name = "MmiStage_IR_GetOnOff";
                stage.commandId = 11281;
                stage.packetType = 91;
                queueVar.offer(stage);
                executor.runQueue();

                logger.d(logTag, "function = doGetAutoPlayPauseStatus-end");
            }
            break;

            case GET_GESTURE_STATUS: {

                logger.d(logTag, "function = doGetGestureStatus-begin");
                // Emptied before the reads are queued so that entries from an earlier read do not
                // carry over into this one. The reset and set flows above both read this list.
                GestureState.stored.clear();

                logger.d(logTag, "variable = mIsPartnerExisting: " + this.partnerExisting);
                MmiCommandExecutor executor = this.mmiManager;
                boolean isPartnerExist = this.partnerExisting;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // The agent read uses packet type 93, the same type the relay frame uses.
                MmiCommand gestureStage5 = new MmiGetCommand(executor, 5);
                gestureStage5.name = "MmiStageGetKeyActionFromRam";
                gestureStage5.commandId = 2571;
                gestureStage5.packetType = 93;
                queueVar.offer(gestureStage5);

                if (isPartnerExist) {

                    MmiCommand gestureStageRelay = new MmiGetCommand(executor, 6);
                    gestureStageRelay.name = "MmiStageGetKeyActionFromRamRelay";
                    gestureStageRelay.commandId = 3329;
                    gestureStageRelay.packetType = 93;
                    gestureStageRelay.relayCommandId = 2571;
                    gestureStageRelay.relayPacketType = 93;
                    gestureStageRelay.relay = true;
                    queueVar.offer(gestureStageRelay);

                }

                executor.runQueue();
                logger.d(logTag, "function = doGetGestureStatus-end");

            }
            break;

            case GET_PAIRING_MODE_STATE: {

                logger.d(logTag, "function = doGetPairingModeState-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // Kind 8 and the name set this read apart from the link-history read, kind 7, on
                // the same command ID 11398.
                MmiGetCommand getPairingModeState = new MmiGetCommand(executor, 8);
                getPairingModeState.name = "MmiStageGetPairingModeState";
                getPairingModeState.commandId = 11398;
                getPairingModeState.packetType = 91;
                queueVar.offer(getPairingModeState);
                executor.runQueue();

                logger.d(logTag, "function = doGetPairingModeState-end");

            }
            break;

            case GET_LINK_HISTORY: {
                logger.d(logTag, "function = doGetLinkHistory-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                MmiGetCommand stage = new MmiGetCommand(executor, 7);
                stage.name = "MmiStageGetLinkHistory";
                stage.commandId = 11398;
                stage.packetType = 91;

                queueVar.offer(stage);
                executor.runQueue();

                logger.d(logTag, "function = doGetLinkHistory-end");
            }
            break;

            case GET_SHARE_MODE_STATE: {

                logger.d(logTag, "function = doGetShareModeState-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // The read uses ID 5121, while the share-mode set uses 4353.
                MmiGetCommand shareModeGet = new MmiGetCommand(executor, 10);
                shareModeGet.name = "MmiStageGetShareMode";
                shareModeGet.commandId = 5121;
                shareModeGet.packetType = 91;
                queueVar.offer(shareModeGet);
                executor.runQueue();

                logger.d(logTag, "function = doGetShareModeState-end");

            }
            break;

            case GET_SMART_SWITCH_STATUS: {

                logger.d(logTag, "function = doGetSmartSwitchStatus-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                //GetGameMode
                MmiGetCommand tempGetByteCommand = new MmiGetCommand(executor, 4);
                tempGetByteCommand.name = "GetGameMode";
                tempGetByteCommand.commandId = 2305;
                tempGetByteCommand.packetType = 91;
                queueVar.offer(tempGetByteCommand);
                executor.runQueueNow();

                logger.d(logTag, "function = doGetSmartSwitchStatus-end");
            }
            break;

            case GET_TOUCH_STATUS: {

                logger.d(logTag, "function = doGetTouchStatus-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                //MmiStage_GetTouchOnOff
                MmiGetCommand tempGetByteCommand = new MmiGetCommand(executor, 15);
                tempGetByteCommand.name = "MmiStage_GetTouchOnOff";
                tempGetByteCommand.commandId = 2560;
                tempGetByteCommand.packetType = 91;
                tempGetByteCommand.stopOnTimeout = true;
                queueVar.offer(tempGetByteCommand);
                executor.runQueue();

                logger.d(logTag, "function = doGetTouchStatus-end");
            }
            break;

            case GET_ENVIRONMENT_DETECTION_INFO: {

                logger.d(logTag, "function = doGetEnvironmentDetectionInfo-begin");

                EnvironmentDetectionManager detector = this.environmentDetector;
                // The detection status is requested first. The info read, type 3, then goes on the
                // detector's own queue, not the MMI executor's.
                detector.getDetectionStatus();
                ConcurrentLinkedQueue queueVar = detector.queue;

                // Kind 0 and info type 3 are set before the stage is offered to the detector's
                // queue.
                EnvironmentDetectionCommand stage = new EnvironmentDetectionCommand(detector, 0);
                stage.infoType = 3;
                stage.name = "AncStageGetEnvironmentDetectionInfo1562";
                stage.commandId = 3608;
                stage.packetType = 91;
                queueVar.offer(stage);
                detector.runQueue();

                logger.d(logTag, "function = doGetEnvironmentDetectionInfo-end");
            }
            break;

            case GET_ENVIRONMENT_DETECTION_STATUS: {

                logger.d(logTag, "function = doGetEnvironmentDetectionStatus-begin");
                // The only step of this branch; the detector sends the request and reports the
                // result itself.
                this.environmentDetector.getDetectionStatus();
                logger.d(logTag, "function = doGetEnvironmentDetectionStatus-end");
            }
            break;

            case GET_SEALING_STATUS: {
                logger.d(logTag, "function = doGetSealingStatus-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                SealingStatusCommand stage = new SealingStatusCommand(executor);
                // This stage gets a 10 000 ms timeout, five times the executor's 2000 ms default.
                stage.timeoutMs = 10 * 1000;
                // The stage gets two zero bytes as params and mode 1.
                stage.params = new byte[2];
                stage.commandId = 3603;
                stage.packetType = 93;
                stage.mode = 0x01;
                queueVar.offer(stage);

                executor.runQueue();

                logger.d(logTag, "function = doGetSealingStatus-end");
            }
            break;

            case GET_RUNNING_OTA_INFO: {
                logger.d(logTag, "function = doGetRunningOTAInfo-begin");
                // On earbuds without a partner, this request is cancelled. Otherwise it is
                // answered locally from session.fotaStatus, and no device command is sent.
                if (session.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(request, "Partner is not found.");
                    logger.d(logTag, "error = doGetRunningOTAInfo: Partner is not found.");
                    logger.d(logTag, "function = doGetRunningOTAInfo-end");
                    break;
                }

                // Only the FOTA status field is filled in; the other info fields keep their
                // defaults.
                LorvevelOTAInfo fotaInfo = new LorvevelOTAInfo();
                fotaInfo.setFotaStatus(session.fotaStatus);
                LorvevelOTAInfoMsg fotaMsg = new LorvevelOTAInfoMsg(fotaInfo);
                // Reported as success even though no device command was sent.
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, fotaMsg);

                logger.d(logTag, "function = doGetRunningOTAInfo-end");
            }
            break;

            case GET_BATTERY_INFO: {
                logger.d(logTag, "function = doGetBatteryInfo-begin");

                // The agent is always queried; the partner is queried only while partnerExisting
                // is true.
                mmiManager.queryBattery(EarbudRole.AGENT.getId());

                if (partnerExisting == true) {
                    mmiManager.queryBattery(EarbudRole.PARTNER.getId());
                }

                logger.d(logTag, "function = doGetBatteryInfo-end");
            }
            break;

            case GET_TWS_CONNECT_STATUS: {
                logger.d(logTag, "function = doGetTwsConnectStatus-begin");

                MmiCommandExecutor executor = this.mmiManager;

                // Pending commands are dropped first, so this status read is not held behind
                // earlier queued work.
                executor.clearQueue();

                ConcurrentLinkedQueue queueVar = executor.queue;
                // One plain MmiGetCommand is offered and started at once with runQueueNow.
                MmiCommand sealingStage = new MmiGetCommand(executor);
                queueVar.offer(sealingStage);
                executor.runQueueNow();

                logger.d(logTag, "function = doGetTwsConnectStatus-end");
            }
            break;

            // Answered from the cached deviceChannel and behavior fields, without asking the
            // device.
            case GET_FIND_MY_BUDS: {
                logger.d(logTag, "function = doGetFindMyBuds-begin");

                // The same info object is passed to the constructor and set again as the content;
                // the answer goes out as STATUS_SUCCESS.
                LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
                info.setTargetDeviceChannel(deviceChannel);
                info.setBehavior(behavior);
                LorvevelMyBudsMsg budsmsg = new LorvevelMyBudsMsg(info);
                budsmsg.setMsgContent(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, budsmsg);

                logger.d(logTag, "function = doGetFindMyBuds-end");
            }
            break;

            case GET_DEVICE_INFO: {
                logger.d(logTag, "function = doGetDeviceInfo-begin");

                MmiCommandExecutor executor = this.mmiManager;

                // Drops queued commands before issuing the version, name and address queries for
                // each side.
                executor.clearQueue();

                executor.queryVersion(EarbudRole.AGENT);

                // The agent's MAC is set from its target address each time this runs, before the
                // name and address queries.
                agentDevice.setDeviceMAC(agentDevice.getTargetAddr());

                executor.queryName(EarbudRole.AGENT);
                executor.queryAddress(EarbudRole.AGENT);

                // With a partner, the agent is reported as TWS master and the partner as a
                // non-connectable TWS slave. The partner carries the agent's target address as its
                // MAC. Without a partner, the agent is a plain master.
                if (this.partnerExisting == true) {
                    executor.queryVersion(EarbudRole.PARTNER);
                    executor.queryName(EarbudRole.PARTNER);
                    executor.queryAddress(EarbudRole.PARTNER);

                    agentDevice.setRole(DeviceRole.TWS_MASTER);
                    agentDevice.setConnectable(true);

                    partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
                    partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    partnerDevice.setConnectable(false);

                } else {
                    agentDevice.setRole(DeviceRole.MASTER);
                    agentDevice.setConnectable(true);
                }

                logger.d(logTag, "function = doGetDeviceInfo-end");
            }
            break;

            case SEND_CUSTOM_CMD: {
                byte[] customCmd = (byte[]) request.params.get("SEND_CUSTOM_CMD");
                // RESP_CUSTOM_TYPE must be stored as a Byte; any other boxed type throws
                // ClassCastException here.
                byte packetType = (Byte) request.params.get("RESP_CUSTOM_TYPE");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                CommonStage customCmdObj = new CommonStage(executor);
                // customCmd must hold at least 6 bytes. Byte 1 is the opcode, bytes 5 and 4
                // (passed in that order) form the command ID, and everything from byte 6 on is the
                // payload. For example, a 10-byte array gives a 4-byte payload. A shorter array
                // makes the payload size negative and throws.
                customCmdObj.commandId = ByteUtils.bytesToU16(customCmd[5], customCmd[4]);
                customCmdObj.opcode = customCmd[1];
                // The caller's response type becomes the stage's packet type, taken as-is without
                // a range check.
                customCmdObj.packetType = packetType;
                customCmdObj.payload = new byte[customCmd.length - 6];
                System.arraycopy(customCmd, 6, customCmdObj.payload, 0, customCmdObj.payload.length);
                queueVar.offer(customCmdObj);
                executor.runQueue();
            }
            break;

            case GET_ANC_SETTINGS: {
                logger.d(logTag, "function = doGetAncSettings-begin");

                MmiCommandExecutor executor = this.mmiManager;
                ConcurrentLinkedQueue queueVar = executor.queue;

                // Two reads with the same command ID run one after the other. Each is started
                // immediately, not left to the regular queue run.
                MmiGetCommand ancCommand_agent = new MmiGetCommand(executor, 1);
                // The two reads differ only in kind, 1 and then 9.
                ancCommand_agent.commandId = 2305;
                ancCommand_agent.packetType = 91;
                queueVar.offer(ancCommand_agent);
                executor.runQueueNow();

                MmiGetCommand ancCommand_agent_get = new MmiGetCommand(executor, 9);
                ancCommand_agent_get.commandId = 2305;
                ancCommand_agent_get.packetType = 91;
                queueVar.offer(ancCommand_agent_get);
                executor.runQueueNow();

                logger.d(logTag, "function = doGetAncSettings-end");
            }
            break;

            case SET_DEVICE_NAME: {
                logger.d(logTag, "function = setDeviceName-begin");
                // On earbuds, the name is changed only while both sides are connected, so the two
                // never end up with different names.
                if (session.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(request, "Partner is not found.");
                    logger.e(logTag, "error = setDeviceName: Partner is not found.");
                    logger.d(logTag, "function = setDeviceName-end");
                    break;
                }

                // A null name throws NullPointerException inside the try below and takes the same
                // path as a name that is too long.
                String name = (String) request.params.get("DEVICE_NAME");

                MmiCommandExecutor executor = this.mmiManager;
                boolean isPartnerExist = this.partnerExisting;
                ConcurrentLinkedQueue queueVar = executor.queue;

                try {
                    SetDeviceNameCommand stage = new SetDeviceNameCommand(executor);
                    byte[] deviceNameBytes = name.getBytes(StandardCharsets.UTF_8);
                    stage.payload = deviceNameBytes;
                    // The name is limited to 30 UTF-8 bytes, not 30 characters. For example, 10
                    // three-byte characters make exactly 30 and are accepted, but 11 make 33 and
                    // are rejected. The relay copy is checked against the same limit.
                    if (deviceNameBytes == null || deviceNameBytes.length > 30) {
                        throw new Exception("invalid device name");
                    }

                    stage.commandId = 2561;
                    stage.packetType = 91;
                    queueVar.offer(stage);

                    if (isPartnerExist) {

                        SetDeviceNameRelayCommand stageRelay = new SetDeviceNameRelayCommand(executor);
                        byte[] deviceNameBytesRelay = name.getBytes(StandardCharsets.UTF_8);
                        stageRelay.payload = deviceNameBytesRelay;
                        if (deviceNameBytesRelay == null || deviceNameBytesRelay.length > 30) {
                            throw new Exception("invalid device name");
                        }

                        stageRelay.commandId = 3329;
                        stageRelay.packetType = 93;
                        stageRelay.relayCommandId = 2561;
                        stageRelay.relayPacketType = 91;
                        stageRelay.relay = true;
                        queueVar.offer(stageRelay);

                    }

                    executor.runQueue();

                } catch (Exception e) {
                    // The length check throws before the agent stage is offered, so a rejected
                    // name queues nothing. The catch then starts SwitchRunnable on a new thread
                    // instead of running the queue.
                    new Thread(new SwitchRunnable(executor, 0)).start();
                }
                logger.d(logTag, "function = setDeviceName-end");
            }
            break;

            // Unhandled request types return false, so the caller can tell they were not run.
            default:
                ret = false;
        }

        // True for every case handled above, including branches that cancelled or failed the
        // request.
        return ret;
    }

    /**
     * Returns the text "null" for both a null and an empty list. For example, [(1,5),(2,6)] gives
     * "<GestureID,ActionID> <1,5> <2,6> ".
     */
    public static String gestureListToString(final List<GestureEntry> list) {
        if (list == null || list.size() == 0) {
            return "null";
        }

        int i = 0;
        String string = "<GestureID,ActionID> ";
        while (i < list.size()) {
            // Entries are joined in list order, each as "<gestureId,actionId> " with a trailing
            // space.
            string = string + "<" + list.get(i).gestureId + ",";
            string = string + list.get(i).actionId + "> ";
            i++;
        }

        return string;
    }
}
