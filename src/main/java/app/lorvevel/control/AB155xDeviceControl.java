/*
 * Turns LorvevelDeviceControl calls into queued FlowRequests and turns the MMI manager's device
 * callbacks back into results for them. Each request method packs its arguments into a params map
 * under string keys. execFlow later unpacks the same keys and issues MmiManager commands, and the
 * ProtocolCallbacks methods read session.runningFlow to decide which result a reply completes.
 * Shared state lives in fields: the cached ancSettings, the partner and side flags, the last
 * find-me request, the multi-AI indexes and the static GestureCache lists. Replies that need both
 * earbuds wait for the last expected answer, while onIntPair and onObjectResult push device
 * notifications through updateGlobalResult.
 */
package app.lorvevel.control;

import link.BleAddress;
import link.SppAddress;
import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import gesture.GestureEntry;
import gesture.GestureCache;
import app.protocol3.ProtocolCallbacks;
import app.host.AbstractHost;
import app.callback.MmiManager;
import role.DeviceRole2;
import app.stage.MmiBdAddressCommand;
import app.stage.MmiStage;
import app.mmi.MmiStageFindMe;
import app.stage.MmiStageGeneric;
import app.stage.MmiStageSetValue;
import app.mmi.RawDataCommand;
import app.mmi.RawDataRelayCommand;
import app.mmi.WriteNvKeyCommand;
import util.ByteUtils;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Control for one AB155x connection. Each supported API call becomes a FlowRequest queued on
 * the session, and execFlow runs them one at a time as session.runningFlow. Device callbacks
 * finish the running flow through updateResult, which also starts the next one. Unsolicited device
 * state goes out through updateGlobalResult instead. Methods that only log "Not Support" never
 * call their listener.
 */
public final class AB155xDeviceControl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks {

    public final LorvevelLogger logger2 = LorvevelLogger.getInstance();
    public final String logTag = "AB155xDeviceControl";
    public final SdkManager session;
    public final MmiManager mmiController;
    /**
     * Single cache of the device's ANC state, shared by every ANC flow. execFlow writes the
     * requested filter and gains into it, the reply callbacks fill in device filter codes, gains
     * and raw ancData, and the ANC reports send this same object.
     */
    public final LorvevelAncSettings ancSettings = new LorvevelAncSettings();
    public final LorvevelDevice agentDevice, partnerDevice;
    /**
     * Channel and behaviour of the last find-me request the device acknowledged, copied in
     * OnRespSuccess. GET_FIND_MY_BUDS answers from these two fields without asking the device, so
     * before any acknowledged set it reports 0 and 0.
     */
    public volatile int deviceChannel = 0;
    public volatile int behavior = 0;
    /**
     * Set by onFlag and true when the agent is the right earbud. It decides which sealing byte is
     * reported as left or right, and which gesture id parity belongs to the partner in the gesture
     * set and reset flows.
     */
    public volatile boolean agentRight = false;
    /**
     * Whether the partner earbud is connected, updated by onToggle and by TWS_STATUS pushes in
     * updateGlobalResult and mirrored to the session. execFlow copies it into each flow as
     * partnerExisting when that flow starts.
     */
    public volatile boolean partnerExists = false;
    /**
     * Set when the partner reports a successful reload during SET_MULTI_AI_STATUS, so the agent's
     * later success can finish the flow. It is cleared each time that flow is sent.
     */
    public volatile boolean partnerAiPending = false;
    /**
     * AI index asked for by the latest SET_MULTI_AI_STATUS flow; it becomes the result content
     * once the reloads succeed.
     */
    public volatile int multiAiIndex = 0;
    /**
     * AI index last reported by the agent in onByteDual. The partner's report is compared against
     * it, so the comparison only means something when the agent answers first; before any agent
     * answer it holds 0.
     */
    public volatile int agentVaIndex = 0;

    public AB155xDeviceControl(SdkManager session, LorvevelConnector connector) {
        super(2);
        this.session = session;

        // The agent device object comes from the connector, while a fresh partner object is
        // created here and given the agent's preferred protocol, so both sides report through the
        // same transport type.
        agentDevice = connector.device;
        String targetAddr = agentDevice.getTargetAddr();
        // The host is looked up by the agent's target address and handed to the MmiManager built
        // below, which sends every command this control issues.
        AbstractHost host = connector.connectionManager.getHost(targetAddr);
        partnerDevice = new LorvevelDevice();
        partnerDevice.setPreferredProtocol(agentDevice.getPreferredProtocol());

        if (agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            BleAddress bleAddr = new BleAddress(agentDevice.getTargetAddr());
            bleAddr.relatedAddress = agentDevice.getRelatedDeviceMAC();
        } else {
            new SppAddress(agentDevice.getTargetAddr());
        }

        // Registers this control under logTag as a listener of the manager; that registration is
        // how the ProtocolCallbacks methods below receive the device's replies.
        mmiController = new MmiManager(host, session.handler, 2);
        mmiController.addListener2(logTag, this);
        mmiController.busy = true;
    }

    @Override
    public void resumeDsp(boolean enableOrNot, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void suspendDsp(boolean enableOrNot, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    /**
     * Any custom-command reply completes the running flow, tagged SEND_CUSTOM_CMD with the raw
     * payload as content. It does not check that the running flow is a custom command.
     */
    @Override
    public void onBlock(byte[] bytePayload) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        baseMsg.setMsgContent(bytePayload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * execFlow casts RESP_CUSTOM_TYPE to Byte and SEND_CUSTOM_CMD to byte[], so the values
     * returned by cmdSettings must have those types once boxed, or the flow throws a
     * ClassCastException when it runs.
     */
    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        FlowRequest flow = new FlowRequest(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, listener);
        session.addFlow(flow);
    }

    @Override
    public void playLeAudioBisSubGroup(int playIndex, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void scanLeAudioBroadcastSource(int scanType, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void resetLeAudioBis(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setLeAudioBroadcastCode(byte[] broadcastCode, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings cmdSettings, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings cmdSettings, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    /**
     * Queues GET_ANC_SETTINGS. execFlow asks for the pass-through status and gain, onByteValue
     * stores the filter code, and onShort sends the report when the gain comes back.
     */
    @Override
    public void getAncSetting(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = getAncSetting-begin");
        FlowRequest flow = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        session.addFlow(flow);
        logger2.d(logTag, "function = getAncSetting-end");
    }

    /**
     * ANC_PASSTHRU_FILTER is read back in execFlow as an index into UI_ANC_FILTER.values(), and
     * ANC_PASSTHRU_GAIN is cast to Double there and scaled by 100 into a short.
     */
    @Override
    public void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = setAncSetting-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ANC_PASSTHRU_FILTER", settings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", settings.getGain());
        params.put("ANC_SAVE_OR_NOT", saveOrNot);
        params.put("ANC_FILTER_MODE", settings.getAncMode());
        params.put("ANC_SYNC_MODE", settings.getSyncMode());
        FlowRequest flow = new FlowRequest(FlowType.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, listener);
        session.addFlow(flow);
        logger2.d(logTag, "function = setAncSetting-end");
    }

    @Override
    public void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setFullAdaptiveAncStatus(int action, LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getFullAdaptiveAncPerformance(int action, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getPairingModeState(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setPairingModeState(int pairingModeState, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    /**
     * The flow is completed in onNamedText: by the agent's answer when there is no partner,
     * otherwise by the partner's answer with both devices listed.
     */
    @Override
    public void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        session.addFlow(flow);
    }

    /**
     * The name travels as DEVICE_NAME; OnRespSuccess copies it back into the result once the
     * device confirms the write.
     */
    @Override
    public void setDeviceName(String playIndex, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_NAME", playIndex);
        FlowRequest flow = new FlowRequest(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, listener);
        session.addFlow(flow);
    }

    @Override
    public void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setDeviceLink(byte[] mac, int playIndex, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setShareMode(byte action, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    /**
     * Only 1 and 2 send a command in execFlow, 1 clearing the audio flag and 2 setting it; any
     * other value queues a flow for which nothing is sent.
     */
    @Override
    public void setSmartSwitchStatus(int smartSwitchStatus, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SMART_SWITCH_STATUS", smartSwitchStatus);
        FlowRequest flow = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
        session.addFlow(flow);
    }

    /**
     * Answered by onByteValue, which reports 2 for a nonzero device value and 1 for zero.
     */
    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        session.addFlow(flow);
    }

    @Override
    public void setConversationDenoisingSwitchOn(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getConversationDenoisingSetting(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setConversationDenoisingEqMode(int conversationEqMode, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setConversationDenoisingPtGainLevel(int b, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getSealingStatusWithMusic(String action, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    /**
     * Needs both earbuds: execFlow cancels when no partner is connected or when the session's
     * device type is a headset.
     */
    @Override
    public void getSealingStatus(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        session.addFlow(flow);
    }

    @Override
    public void setPureAncGain(double playIndex, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean playIndex, short nvkeyId, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfoMsg, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    /**
     * onBytePair collects one level per earbud and reports once the last expected earbud has
     * answered, using the partner state captured when the flow started.
     */
    @Override
    public void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        session.addFlow(flow);
    }

    /**
     * The boolean becomes the byte 1 or 0 in the stage execFlow queues.
     */
    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);

        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);
        FlowRequest flow = new FlowRequest(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);
        session.addFlow(flow);
    }

    /**
     * Answered by onAutoPlayPauseStatus; a device value of 255 ends the flow with STATUS_FAIL.
     */
    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = getAutoPlayPauseStatus");
        FlowRequest flow = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        session.addFlow(flow);
    }

    @Override
    public void setAutoPowerOffStatus(int playIndex, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    /**
     * The transport value becomes the AI index sent with setLinkMode; onBoolByte finishes the flow
     * after the earbuds report their reloads.
     */
    @Override
    public void setMultiAIStatus(int transport, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = setMultiAIStatus-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("MULTIAI", transport);
        FlowRequest flow = new FlowRequest(FlowType.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, params, listener);
        session.addFlow(flow);
        logger2.d(logTag, "function = setMultiAIStatus-end");
    }

    /**
     * Answered by onByteDual, which checks that agent and partner report the same index when both
     * are present.
     */
    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = getMultiAIStatus-begin");
        FlowRequest flow = new FlowRequest(FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        session.addFlow(flow);
        logger2.d(logTag, "function = getMultiAIStatus-end");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setTouchStatus(int lockStatus, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setAdvancedPassthroughStatus(int transport, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setGameMicVolume(int pitchValue, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setGameChatMixRatio(int pitchValue, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setEnvironmentDetectionStatus(int envStatus, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setAncPtInEarDetection(int action, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getWindInfo(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public void setDynamicLRGestureStatus(List list, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not support");
    }

    @Override
    public void getDynamicLRGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not support");
    }

    @Override
    public void addGroupChatInfo(int channel, int number, LorvevelGroupChatContextInfo contextInfo, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void deleteGroupChatInfo(int groupChatId, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setGroupChatInfoActiveSwitchStatus(int groupChatId, int status, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatContextInfo(int groupChatId, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatListInfo(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatSwitchStatus(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void setGroupChatSwitchStatus(int onOrNot, LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    @Override
    public void checkGroupChatCapability(LorvevelDeviceListener listener) {
        logger2.e(logTag, "Not Support");
    }

    /**
     * execFlow reads the list's elements as LorvevelGestureSettings; gestures the list leaves out
     * keep their current action.
     */
    @Override
    public void setGestureStatus(List gestureList, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURELIST", gestureList);
        FlowRequest flow = new FlowRequest(FlowType.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flow);
    }

    /**
     * 255 clears every gesture and 254 resets the even ids. Any other value resets the odd ids,
     * since only 254 selects even parity in execFlow.
     */
    @Override
    public void resetGestureStatus(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("RESET_GESTURE", index);
        FlowRequest flow = new FlowRequest(FlowType.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flow);
    }

    /**
     * 255 returns all cached gestures, 254 the even ids, 253 the odd ids, and any other value the
     * one gesture with that id; ids 9 and 10 are left out of the group answers.
     */
    @Override
    public void getGestureStatus(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", index);
        FlowRequest flow = new FlowRequest(FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        session.addFlow(flow);
    }

    /**
     * targetChannel and behavior are mapped to device codes in execFlow and remembered in
     * OnRespSuccess once the device accepts them.
     */
    @Override
    public void setFindMyBuds(int targetChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_CHANNEL", targetChannel);
        params.put("BEHAVIOR", behavior);
        FlowRequest flow = new FlowRequest(FlowType.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, params, listener);
        session.addFlow(flow);
    }

    /**
     * Answered from the remembered fields without any device traffic.
     */
    @Override
    public void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        session.addFlow(flow);
    }

    /**
     * Answered from session.fotaStatus, unless the device is earbuds with no partner, in which
     * case the flow is cancelled.
     */
    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        session.addFlow(flow);
    }

    /**
     * Answered by onToggle, which also refreshes partnerExists.
     */
    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        session.addFlow(flow);
    }

    @Override
    public MmiManager getLorvevelMmiMgr() {
        return mmiController;
    }

    @Override
    public void onReset() {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifySetAncPassThruGain");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // When the ANC request asked to save, this returns without reporting, because the result
        // is sent once the NV write succeeds in OnRespSuccess. Without saving, this reply ends the
        // flow with the cached settings.
        if (ancSettings.getSaveOrNot()) {
            return;
        }
        List<LorvevelAncSettings> ancSettingsMsg = new LinkedList<>();
        ancSettingsMsg.add(ancSettings);
        LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingsMsg);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
    }

    /**
     * Matches the finished stage by its class's simple name. Only the four cases below can produce
     * a result; any other stage name is ignored and the flow keeps running.
     */
    @Override
    public void OnRespSuccess(String respName) {
        String logTag = this.logTag;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        if (respName.equals(MmiStageFindMe.class.getSimpleName())) {
            logger2.d(logTag, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
            FlowRequest flowObj = session.runningFlow;
            if (flowObj != null) {
                // Remembers the accepted channel and behaviour for later GET_FIND_MY_BUDS reads.
                // The casts assume the running flow is a SET_FIND_MY_BUDS flow carrying both keys.
                deviceChannel = (Integer) flowObj.params.get("DEVICE_CHANNEL");
                behavior = (Integer) session.runningFlow.params.get("BEHAVIOR");
                myBudsInfo.setTargetDeviceChannel(deviceChannel);
                myBudsInfo.setBehavior(behavior);
            }
            LorvevelMyBudsMsg baseMsg = new LorvevelMyBudsMsg(myBudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }

        // Without a partner the name is written by a RawDataCommand and with one by a
        // RawDataRelayCommand. Checking partnerExists keeps a success of the other kind from
        // completing the flow.
        if (!partnerExists && respName.equals(RawDataCommand.class.getSimpleName())) {
            logger2.d(logTag, "state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest flowObj = session.runningFlow;
            if (flowObj != null) {
                baseMsg.setMsgContent((String) flowObj.params.get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }

        if (partnerExists && respName.equals(RawDataRelayCommand.class.getSimpleName())) {
            logger2.d(logTag, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest flowObj = session.runningFlow;
            if (flowObj != null) {
                baseMsg.setMsgContent((String) flowObj.params.get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }

        // NV write successes end only SET_ANC_SETTINGS flows; for any other flow type nothing is
        // reported here.
        if (respName.equals(WriteNvKeyCommand.class.getSimpleName())) {
            logger2.d(logTag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (session.runningFlow.type == FlowType.SET_ANC_SETTINGS) {
                List<LorvevelAncSettings> ancSettingsMsg = new LinkedList<>();
                ancSettingsMsg.add(ancSettings);
                LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingsMsg);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }
    }

    /**
     * Reports the smart switch state as 2 for on and 1 for off, the same scale onByteValue uses,
     * and finishes whatever flow is running.
     */
    @Override
    public void onEnabled(boolean isOn) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = onGameModeStateChanged");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        baseMsg.setMsgContent(isOn ? 2 : 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onBytePair(byte role, byte batLevel) {
        logger2.d(logTag, "function = OnBattery: role: " + role + "; level: " + batLevel);
        SdkManager session = this.session;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // existTarget is true when this answer is the last one the flow waits for. An agent answer
        // is last only if the flow started without a partner, judged by the partnerExisting
        // snapshot from execFlow, and a partner answer always is. Example with a partner: the
        // agent reports 80 and is only stored, then the partner reports 70 and 80/70 is sent.
        boolean existTarget = role == DeviceRole2.AGENT.getId()
                ? !session.runningFlow.partnerExisting
                : role == DeviceRole2.PARTNER.getId();
        byte agentRole = DeviceRole2.AGENT.getId();

        if (role == agentRole) {
            agentDevice.setBatteryInfo(batLevel);
            // With no partner expected, the partner's level is set to -1 so an older partner level
            // is not reported.
            if (existTarget) partnerDevice.setBatteryInfo(-1);
        } else {
            partnerDevice.setBatteryInfo(batLevel);
        }

        if (!existTarget) return;

        // Levels are stored for any running flow, but only a GET_BATTERY_INFO flow is completed
        // here.
        if (session.runningFlow.type == FlowType.GET_BATTERY_INFO) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(agentDevice.getBatteryInfo());
            batteryInfo.setSlaveLevel(partnerDevice.getBatteryInfo());

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void onAutoPlayPauseStatus(byte status) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        // 255 as an unsigned byte means failure; any other nonzero value is on and 0 is off. There
        // is no running-flow check, so updateResult may find no flow to notify, though it still
        // asks for the next one.
        if ((status & 0xFF) == 255) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            return;
        }
        baseMsg.setMsgContent(status != 0);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * The passthrough status or mode read (MmiManager getPassThruStatus / getPassThruMode): for
     * a smart switch read it is the switch, reported as 2 (on) or 1 (off); for the ANC read it is
     * the passthrough filter, reported with the gain that follows.
     */
    @Override
    public void onByteValue(byte value) {
        logger2.d(logTag, "function = notifyPassThruMode: " + value);
        FlowRequest flow = session.runningFlow;
        if (flow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (flow.type == FlowType.GET_SMART_SWITCH_STATUS) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            baseMsg.setMsgContent(value != 0 ? 2 : 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }
        // For any other flow type the value is kept as the device filter code in ancSettings only;
        // nothing is reported until a later callback ends the flow.
        ancSettings.setAncPassthruFilter(value);
    }

    /**
     * The feature status block (MmiManager getFeatureStatus, asked for the sealing status):
     * [status][leakage result], handed to onByteBlock.
     */
    @Override
    public void onDataBlock(byte[] data) {
        // Fewer than 8 bytes leaves no room for the status at index 6 plus at least one result
        // byte, so the block is dropped. Example: a 10-byte block gives status data[6] and result
        // data[7..9].
        if (data.length < 8) {
            return;
        }
        onByteBlock(data[6], java.util.Arrays.copyOfRange(data, 7, data.length));
    }

    @Override
    public void onByteBlock(byte status, byte[] result) {
        logger2.d(logTag, "function = notifyLeakageDetectionStatus");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Only status 0 with result[0] equal to 1 and exactly three result bytes is reported;
        // anything else is dropped and the flow stays open. result[1] is the agent's value and
        // result[2] the partner's, so agentRight decides which is right and which is left.
        // result[0] is read before the length check, so direct callers must pass at least one
        // byte.
        if (status == 0 && result[0] == 1 && result.length == 3) {
            LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
            if (agentRight) {
                sealingInfo.setRightSealing(result[1]);
                sealingInfo.setLeftSealing(result[2]);
            } else {
                sealingInfo.setLeftSealing(result[1]);
                sealingInfo.setRightSealing(result[2]);
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
            baseMsg.setMsgContent(sealingInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Logs only; the gesture set and reset flows are ended in onBoolByte.
     */
    @Override
    public void onStart() {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifySetKeyMap");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    public final void updateResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        SdkManager session = this.session;
        logger2.d(logTag, "function = updateResult");
        logger2.d(logTag, "result = " + new Gson().toJson(baseMsg));
        // An immediate tryLock is tried first, then a wait of up to 3000 ms. If the lock is still
        // not obtained the result is not dispatched, though the next flow is started anyway.
        ReentrantLock lock = session.lock;
        try {
            if (lock.tryLock()
                    || lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // A null running flow means there is no request to answer, so nothing is
                // dispatched.
                FlowRequest flowObj = session.runningFlow;
                if (flowObj != null) {
                    // The task gets this control, the flow, the status and the message and runs on
                    // a new thread, so its work does not run on the callback thread that called
                    // updateResult.
                    new Thread(new com.google.firebase.storage.i(this, flowObj, statusCode, baseMsg, 2)).start();
                }
            }
        } catch (Exception e) {
            // An interrupt while waiting for the lock lands here and is only logged.
            logger2.e(e);
        } finally {
            // Unlocks only if a tryLock succeeded; after a timeout or interrupt this thread does
            // not hold the lock.
            if (lock.isHeldByCurrentThread()) {
                session.lock.unlock();
            }
        }
        // Runs after the lock is released and on every path, including an undispatched result, so
        // the queue keeps moving.
        session.runNextFlow();
    }

    public final void updateGlobalResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        logger2.d(logTag, "function = updateGlobalResult");
        switch (baseMsg.getMsgID()) {
            // TWS_STATUS content must be a Boolean. It updates partnerExists and the session, then
            // falls through with no break, so it is pushed like the other listed IDs.
            case TWS_STATUS:
                partnerExists = (Boolean) baseMsg.getMsgContent();
                session.setPartnerExisting(partnerExists);
                logger2.d(logTag, "variable = mIsPartnerExisting: " + partnerExists);
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_SET_BROADCAST_CODE:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                logger2.d(logTag, "result = " + new Gson().toJson(baseMsg));
                // Pushes go out through notifyChanged and do not touch session.runningFlow.
                baseMsg.setPush(true);
                notifyChanged(statusCode, baseMsg);
                break;
            // Any other message ID is dropped without notice.
            default:
        }
    }

    /**
     * Builds a log string; a null or empty list gives the text "null". Example: entries (1,5) and
     * (2,6) give "<GestureID,ActionID> <1,5> <2,6> ".
     */
    public final String describeGestures(List<GestureEntry> gestures) {
        if (gestures == null || gestures.size() == 0) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<GestureID,ActionID> ");
        for (GestureEntry gesture : gestures) {
            builder.append("<")
                    .append(gesture.gestureId)
                    .append(",")
                    .append(gesture.actionId)
                    .append("> ");
        }
        return builder.toString();
    }

    /**
     * Copies gesture and action ids pair by pair, keeping order; a null source throws a
     * NullPointerException.
     */
    public final ArrayList<GestureEntry> toGestureEntries(List<LorvevelGestureSettings> source) {
        ArrayList<GestureEntry> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            result.add(new GestureEntry(
                    source.get(i).getGestureId(),
                    source.get(i).getActionId()
            ));
        }
        return result;
    }

    /**
     * Inverse of toGestureEntries, copying the same two ids in the same order.
     */
    public final ArrayList<LorvevelGestureSettings> toGestureSettings(List<GestureEntry> source) {
        ArrayList<LorvevelGestureSettings> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            result.add(new LorvevelGestureSettings(
                    source.get(i).gestureId,
                    source.get(i).actionId
            ));
        }
        return result;
    }

    /**
     * Only logs when no flow is running; it does not complete a flow.
     */
    @Override
    public void onHeartbeat() {
        if (session.runningFlow == null) {
            String logTag = this.logTag;
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    /**
     * Ends the running flow with STATUS_TIMEOUT, tagged with the flow's own message ID and with
     * content such as "TIMEOUT: GET_BATTERY_INFO".
     */
    @Override
    public void onResponseTimeout() {
        SdkManager session = this.session;
        FlowRequest flowObj = session.runningFlow;
        String logTag;
        if (flowObj == null) {
            logTag = this.logTag;
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = null;
        if (flowObj != null) {
            logTag = this.logTag;
            logger2.d(logTag, "error = onResponseTimeout: " + session.runningFlow.type);
            baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(session.runningFlow.messageId);
            baseMsg.setMsgContent("TIMEOUT: " + session.runningFlow.type);
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, baseMsg);
    }

    /**
     * A stopped stage fails the running flow; the content is "FAIL: " followed by the stage's
     * class name, tagged with the flow's message ID.
     */
    @Override
    public void onStopped(String className) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = onStopped: " + className);
        SdkManager session = this.session;
        FlowRequest flowObj = session.runningFlow;
        if (flowObj == null) {
            logTag = this.logTag;
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = null;
        if (flowObj != null) {
            logTag = this.logTag;
            logger2.d(logTag, "onStopped: " + session.runningFlow.type);
            baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(session.runningFlow.messageId);
            baseMsg.setMsgContent("FAIL: " + className);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Logs only; it neither ends nor changes the running flow.
     */
    @Override
    public void onClosed() {
        String logTag = this.logTag;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onPaused() {
        String logTag = this.logTag;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onStatusByte(byte status) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyGameModeState");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        // Adds 1, so device states 0 and 1 become 1 and 2, the values onEnabled uses for off and
        // on.
        baseMsg.setMsgContent(status + 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onByte(byte role) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyGetKeyMap");
        FlowRequest flowObj = session.runningFlow;
        if (flowObj == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (flowObj.type == FlowType.GET_GESTURE_STATUS) {
            // Uses the live partnerExists, not the flow's snapshot. An agent answer completes only
            // when no partner is connected, a partner answer always does, and any other role never
            // does.
            boolean targetExists = role == DeviceRole2.AGENT.getId()
                    ? !partnerExists
                    : role == DeviceRole2.PARTNER.getId();
            int gestureId = (Integer) session.runningFlow.params.get("GESTURE");
            List<GestureEntry> gestureEntries = new ArrayList<>();

            // 255 returns every cached gesture except ids 9 and 10. If nothing is left, an empty
            // list is still reported as success.
            if (gestureId == 255) {
                if (!targetExists) return;
                for (int i = 0; i < GestureCache.active.size(); i++) {
                    GestureEntry entry = (GestureEntry) GestureCache.active.get(i);
                    if (entry.gestureId == 9 || entry.gestureId == 10) {
                        continue;
                    }
                    gestureEntries.add(entry);
                }
                logger2.d(logTag, "state = GetGestureInfo: return all gesture info: " + describeGestures(gestureEntries));
                LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(gestureEntries));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
            } else if (gestureId != 254 && gestureId != 253) {
                if (!targetExists) return;
                for (GestureEntry entry : (List<GestureEntry>) GestureCache.active) {
                    if (entry.gestureId == gestureId) {
                        GestureEntry returned = new GestureEntry();
                        returned.gestureId = entry.gestureId;
                        returned.actionId = entry.actionId;
                        gestureEntries.add(returned);
                        logger2.d(logTag, "variable = GetGestureInfo: total gesture info: " + describeGestures(GestureCache.active));
                        logger2.d(logTag, "variable = GetGestureInfo: returned gesture info: " + describeGestures(gestureEntries));
                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(gestureEntries));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                        return;
                    }
                }
                logger2.d(logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                sendFail(session.runningFlow, "It can't get corresponding gesture action id.");
            } else {
                if (!targetExists) return;
                // 254 selects even gesture ids, 253 odd ones
                int parity = gestureId == 254 ? 0 : 1;
                for (GestureEntry entry : (List<GestureEntry>) GestureCache.active) {
                    if (entry.gestureId != 9
                            && entry.gestureId != 10
                            && entry.gestureId % 2 == parity) {
                        GestureEntry returned = new GestureEntry();
                        returned.gestureId = entry.gestureId;
                        returned.actionId = entry.actionId;
                        gestureEntries.add(returned);
                    }
                }
                // Unlike 255, an empty group fails the flow. Example: cache (1,a),(2,b),(9,c) with
                // 254 returns only (2,b); with 253 it returns (1,a), since 9 is skipped.
                if (gestureEntries.size() > 0) {
                    logger2.d(logTag, "variable = GetGestureInfo: total gesture info: " + describeGestures(GestureCache.active));
                    logger2.d(logTag, "variable = GetGestureInfo: returned gesture info: " + describeGestures(gestureEntries));
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(gestureEntries));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                } else {
                    logger2.d(logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    sendFail(session.runningFlow, "It can't get corresponding gesture action id.");
                }
            }
        }
    }

    @Override
    public void onByteShort(byte index, short gainData) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyAncStatus");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Gain arrives in hundredths, so 150 becomes 1.5. The index is stored as the device filter
        // code; nothing is reported here.
        ancSettings.setAncGain((double) gainData / 100d);
        ancSettings.setAncPassthruFilter(index);
    }

    @Override
    public void onByteShortByte(byte status, short gain, byte mode) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyAncStatus(byte status, short gain, byte mode)");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Same as onByteShort; mode is not used.
        ancSettings.setAncGain((double) gain / 100d);
        ancSettings.setAncPassthruFilter(status);
    }

    @Override
    public void onBytesL(byte[] ancDataData) {
        SdkManager session = this.session;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Keeps the raw ANC data; its first byte becomes the base of byte 0 in the six-byte record
        // execFlow writes when saving.
        ancSettings.setAncData(ancDataData);
    }

    @Override
    public void onShort(short gain) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyGetPassThruGain");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Pass-through gain, also in hundredths. This reports for the running flow, whatever its
        // type: the stored device filter code is mapped to a UI filter, queryGain gives the gain
        // for that filter, and both are set on the cached settings before the report. Example: a
        // stored code of 6 maps to PassThrough2's ordinal.
        ancSettings.setPassthruGain((double) gain / 100d);
        int filterEnum = getPassthruFilterIndex();
        double gainData = ancSettings.queryGain(filterEnum);
        ancSettings.setFilter(filterEnum);
        ancSettings.setGain(gainData);
        List<LorvevelAncSettings> ancSettingsMsg = new LinkedList<>();
        ancSettingsMsg.add(ancSettings);
        LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingsMsg);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
    }

    @Override
    public void onShortValue2(short pureGainData) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifySetAncPassThruPureGainOnly");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        // Unlike the other gain callbacks, the value is reported raw, not divided by 100.
        baseMsg.setMsgContent(pureGainData);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onToggle(boolean partnerExisting) {
        logger2.d(logTag, "function = notifyPartnerIsExisting");
        // partnerExists is updated before the flow check, so it changes even when no request is
        // running; only a GET_TWS_CONNECT_STATUS flow is completed.
        partnerExists = partnerExisting;
        session.setPartnerExisting(partnerExists);
        FlowRequest flowObj = session.runningFlow;
        if (flowObj == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (flowObj.type == FlowType.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            baseMsg.setMsgContent(partnerExists);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void onFlag(boolean playResponse) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyAgentIsRight: " + playResponse);
        // agentRight is stored before the flow check, but device channels are only assigned while
        // a flow runs.
        agentRight = playResponse;
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        if (playResponse) {
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public void onByteText(byte maxVA, String vaString) {
        String logTag = this.logTag;
        String logTxt = "function = notifyFwVersion: role: " + maxVA + "; version: " + vaString;
        logger2.d(logTag, logTxt);
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Any role other than the agent's id is treated as the partner. The version is only
        // stored; the device info report is built later in onNamedText.
        if (maxVA == DeviceRole2.AGENT.getId()) {
            agentDevice.setFirmwareVer(vaString);
        } else {
            partnerDevice.setFirmwareVer(vaString);
        }
    }

    @Override
    public void onNamedText(byte role, String targetAddr, String targetName) {
        logger2.d(logTag, "function = notifyFwInfo: role: " + role);
        // There is no running-flow check here. The agent's answer ends the flow only when there is
        // no partner, since otherwise the partner's answer follows and reports both devices. Pid
        // and Mid both receive targetName.
        if (role == DeviceRole2.AGENT.getId()) {
            agentDevice.setDeviceVid(targetAddr);
            agentDevice.setDevicePid(targetName);
            agentDevice.setDeviceMid(targetName);
            if (!partnerExists) {
                List<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(agentDevice);
                LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
            }
        } else {
            partnerDevice.setDeviceVid(targetAddr);
            partnerDevice.setDevicePid(targetName);
            partnerDevice.setDeviceMid(targetName);
            List<LorvevelDevice> deviceList = new LinkedList<>();
            deviceList.add(agentDevice);
            deviceList.add(partnerDevice);
            LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
        }
    }

    @Override
    public void onFlagString(byte xType, boolean oType, String rawString) {
        logger2.d(logTag, "function = notifyDeviceName: role: " + xType
                + "; deviceName: " + rawString
                + "; isDefault: " + oType);
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // An empty name not flagged as default is ignored, keeping the name stored earlier. Names
        // are only stored; onNamedText sends them.
        if (rawString.length() == 0 && !oType) {
            return;
        }
        if (xType == DeviceRole2.AGENT.getId()) {
            agentDevice.setDeviceName(rawString);
        } else {
            partnerDevice.setDeviceName(rawString);
        }
    }

    @Override
    public void onBoolByte(boolean gestureStatusData, byte role) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyReloadNv");
        FlowRequest flowObj = session.runningFlow;
        if (flowObj == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (flowObj.type == FlowType.SET_GESTURE_STATUS || flowObj.type == FlowType.RESET_GESTURE_STATUS) {
            logger2.d(logTag, "function = notifyReloadNv: SetGestureInfo status: " + gestureStatusData + "; role: " + role);
            // As in onByte, only the last expected role completes; an agent answer while the
            // partner is connected is ignored and the flow waits.
            boolean targetExists = role == DeviceRole2.AGENT.getId()
                    ? !partnerExists
                    : role == DeviceRole2.PARTNER.getId();
            if (targetExists) {
                if (gestureStatusData) {
                    // Success promotes the pending list to the active cache. After this both
                    // fields refer to the same list object until one of them is reassigned.
                    GestureCache.active = GestureCache.pending;
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(GestureCache.pending));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                } else {
                    String result = "SetGestureInfo has wrong status =" + gestureStatusData;
                    String logTagErr = this.logTag;
                    logger2.d(logTagErr, "error = notifySetGestureInfo: " + result);
                    sendFail(session.runningFlow, result);
                }
            }
        } else if (flowObj.type == FlowType.SET_MULTI_AI_STATUS) {
            // Partner success only sets the flag and waits. Agent success finishes when no partner
            // is connected or the partner already succeeded. Any other answer fails the flow; for
            // example, an agent success arriving before the partner's while the partner is
            // connected fails it.
            if (role == DeviceRole2.PARTNER.getId() && gestureStatusData) {
                partnerAiPending = true;
                return;
            }
            if (role == DeviceRole2.AGENT.getId() && gestureStatusData && (!partnerExists || partnerAiPending)) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                baseMsg.setMsgContent(multiAiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                return;
            }
            logger2.d(logTag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
            sendFail(session.runningFlow, "Set AI setting then reload Nv failed.");
        }
    }

    @Override
    public void onByteDual(byte index, byte position) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyGetVaIndex");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // The agent's index is reported at once when there is no partner, and is kept in
        // agentVaIndex in both cases. A partner index equal to it is reported and a different one
        // fails the flow. Example: agent 2 then partner 2 reports 2; agent 2 then partner 1 fails.
        if (index == DeviceRole2.AGENT.getId()) {
            if (!partnerExists) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                baseMsg.setMsgContent((int) position);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
            agentVaIndex = position;
        } else if (index == DeviceRole2.PARTNER.getId()) {
            if (position == agentVaIndex) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                baseMsg.setMsgContent((int) position);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else {
                logger2.d(logTag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                sendFail(session.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public void onFinish() {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifySetVaIndex");
        if (session.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onCancel() {
        FlowRequest flowObj = session.runningFlow;
        if (flowObj == null) {
            String logTag = this.logTag;
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Only SET_ANC_SETTINGS flows carry ANC_PASSTHRU_FILTER. Reports only when the requested
        // UI filter index is 0.
        if (flowObj.type == FlowType.SET_ANC_SETTINGS
                && (Integer) flowObj.params.get("ANC_PASSTHRU_FILTER") == 0) {
            List<LorvevelAncSettings> ancSettingsMsg = new LinkedList<>();
            ancSettingsMsg.add(ancSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingsMsg);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

    @Override
    public void onObjectResult(int moduleId, Object eventData) {
        // Only NOTIFY_UNKNOWN is handled; its payload must be a byte[] and is pushed as
        // UNKNOWN_NOTIFY_FROM_DEVICE. Other module ids are ignored.
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            baseMsg.setMsgContent((byte[]) eventData);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void onIntPair(int playResponse, int onOrNot) {
        String logTag = this.logTag;
        logger2.d(logTag, "function = notifyUpdateDeviceStatus");
        // The first argument is a module id and the second its value. These pushes go through
        // updateGlobalResult and do not end the running flow.
        if (playResponse == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Stores the new device filter code in the shared cache, then pushes a separate
            // settings object holding only the UI filter and its gain. Example: code 3 maps to
            // ANC3 and carries the cached ANC gain; code 0 maps to OFF and carries 0.0.
            this.ancSettings.setAncPassthruFilter(onOrNot);
            int filterIndex = getPassthruFilterIndex();
            List<LorvevelAncSettings> ancSettingsMsg = new LinkedList<>();
            LorvevelAncSettings ancSettings = new LorvevelAncSettings();
            ancSettings.setFilter(filterIndex);
            if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                ancSettings.setGain(this.ancSettings.getAncGain());
            } else if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                ancSettings.setGain(this.ancSettings.getPassthruGain());
            } else {
                ancSettings.setGain(0.0);
            }
            ancSettingsMsg.add(ancSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingsMsg);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            return;
        }
        // Battery pushes carry one level and set the other two to -1.
        if (playResponse == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(onOrNot);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }
        if (playResponse == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(onOrNot);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }
        if (playResponse == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(onOrNot);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }
        if (playResponse == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any nonzero value counts as connected for the push, which also updates
            // partnerExists. A GET_TWS_CONNECT_STATUS flow with no listener is then queued, and
            // only the value 1 calls onPartnerConnected.
            boolean bool = onOrNot != 0;
            baseMsg.setMsgContent(bool);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            getTwsConnectStatus(null);
            if (onOrNot == 1) {
                session.connector.onPartnerConnected();
            }
        } else if (playResponse == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            baseMsg.setMsgContent(onOrNot);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Ends session.runningFlow with STATUS_CANCEL; the passed flow supplies only the message ID.
     */
    public final void sendCancel(FlowRequest flowObj, String errorMsg) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.messageId);
        baseMsg.setMsgContent("CANCEL: ".concat(errorMsg));
        updateResult(LorvevelStatusCode.STATUS_CANCEL, baseMsg);
    }

    /**
     * Ends session.runningFlow with STATUS_FAIL and the "FAIL: " prefix; as with sendCancel,
     * flowObj supplies only the message ID.
     */
    public final void sendFail(FlowRequest flowObj, String errorMsg) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.messageId);
        baseMsg.setMsgContent("FAIL: " + errorMsg);
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Inverse of the code mapping execFlow uses for SET_ANC_SETTINGS. Codes outside 0 to 7 fall
     * back to ordinal 0.
     */
    public final int getPassthruFilterIndex() {
        switch (ancSettings.getAncPassthruFilter()) {
            case 1:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 4:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case 5:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 6:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 7:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            case 0:
                return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            default:
                break;
        }
        return 0;
    }

    /**
     * Runs one queued FlowRequest. The switch keys on FlowType ordinals, so each case number
     * is valid only while FlowType keeps its declaration order. Reordering constants or
     * inserting one sends requests to the wrong branch without any error. Every handled branch
     * returns true, whether it finished at once, cancelled, or left the device to answer through a
     * callback. Only unhandled types return false.
     */
    @Override
    public final boolean execFlow(final FlowRequest flowObj) {
        final SdkManager session = this.session;

        logger2.d(logTag, "function = execFlow");
        logger2.d(logTag, "execFlow: " + flowObj.type);
        // Snapshots the partner state into the flow so that onBytePair judges completion by the
        // state at start, even if the partner connects or drops meanwhile.
        flowObj.partnerExisting = partnerExists;
        logger2.d(logTag, "variable = " + new Gson().toJson(flowObj));
        switch (flowObj.type.ordinal()) {
            case 5: // GET_DEVICE_INFO
                logger2.d(logTag, "function = doGetDeviceInfo-begin");
                // Queues status, role, firmware and relay requests for the agent, and for the
                // partner when one is connected. Replies arrive through onByteText and
                // onNamedText, which ends the flow. The partner gets the agent's target address as
                // its MAC.
                mmiController.getDeviceStatus();
                mmiController.setDeviceRole(DeviceRole2.AGENT);
                agentDevice.setDeviceMAC(agentDevice.getTargetAddr());
                mmiController.getFwVersion(DeviceRole2.AGENT);
                mmiController.setRoleRelay(DeviceRole2.AGENT);
                if (partnerExists) {
                    mmiController.setDeviceRole(DeviceRole2.PARTNER);
                    mmiController.getFwVersion(DeviceRole2.PARTNER);
                    mmiController.setRoleRelay(DeviceRole2.PARTNER);
                    agentDevice.setRole(DeviceRole.TWS_MASTER);
                    agentDevice.setConnectable(true);
                    partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
                    partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    partnerDevice.setConnectable(false);
                } else {
                    agentDevice.setRole(DeviceRole.MASTER);
                    agentDevice.setConnectable(true);
                }
                logger2.d(logTag, "function = doGetDeviceInfo-end");
                return true;
            case 7: // GET_ANC_SETTINGS
                logger2.d(logTag, "function = doGetAncSettings-begin");
                // The status comes back through onByteValue, which stores the filter code, and the
                // gain through onShort, which sends the report.
                mmiController.getPassThruStatus();
                mmiController.getPassThruGain();
                logger2.d(logTag, "function = doGetAncSettings-end");
                return true;
            case 11: { // GET_AUTO_PLAY_PAUSE_STATUS
                logger2.d(logTag, "function = doGetAutoPlayPauseStatus-begin");
                ConcurrentLinkedQueue stageQueue = mmiController.stageQueue;
                // A generic stage read with race id 2560 and type 91 that expects a response; the
                // AUTO_PAUSE answer is built in onAutoPlayPauseStatus.
                MmiStage getStage = new MmiStageGeneric(mmiController, 13);
                getStage.stageName = "MmiStage_IR_GetOnOff";
                getStage.raceId = 2560;
                getStage.raceType = 91;
                getStage.expectResponse = true;
                stageQueue.offer(getStage);
                mmiController.pollStageQueue();
                logger2.d(logTag, "function = doGetAutoPlayPauseStatus-end");
                return true;
            }
            case 29: // GET_BATTERY_INFO
                logger2.d(logTag, "function = doGetBatteryInfo-begin");
                // Uses the flow's snapshot, not the live flag, so the number of requests matches
                // what onBytePair waits for.
                mmiController.getAgentStatus(DeviceRole2.AGENT.getId());
                if (flowObj.partnerExisting) {
                    mmiController.getAgentStatus(DeviceRole2.PARTNER.getId());
                }
                logger2.d(logTag, "function = doGetBatteryInfo-end");
                return true;
            case 33: // GET_SMART_SWITCH_STATUS
                logger2.d(logTag, "function = doGetSmartSwitchStatus-begin");
                // Answered through onByteValue, which checks for this flow type before treating
                // the value as a filter code.
                mmiController.getPassThruMode();
                logger2.d(logTag, "function = doGetSmartSwitchStatus-end");
                return true;
            case 37: { // SEND_CUSTOM_CMD
                // These casts throw if sendCustomCommand stored values of other types.
                byte[] commandData = (byte[]) flowObj.params.get("SEND_CUSTOM_CMD");
                byte commandType = (Byte) flowObj.params.get("RESP_CUSTOM_TYPE");
                mmiController.sendCustomCommand(commandType, commandData);
                return true;
            }
            case 34: { // SET_SMART_SWITCH_STATUS
                MmiManager mmi = mmiController;
                logger2.d(logTag, "function = doSetSmartSwitchStatus-begin");
                int smartSwitchStatus = (Integer) flowObj.params.get("SMART_SWITCH_STATUS");
                // Values other than 1 and 2 send nothing here, so no device callback is asked for.
                if (smartSwitchStatus == 1) {
                    mmi.setAudioFlag(false);
                } else if (smartSwitchStatus == 2) {
                    mmi.setAudioFlag(true);
                }
                logger2.d(logTag, "function = doSetSmartSwitchStatus-end");
                return true;
            }
            case 15: // GET_MULTI_AI_STATUS
                logger2.d(logTag, "function = doGetMultiAiStatus-begin");
                // Earbuds need both sides for this read; a headset goes ahead with the current
                // partnerExists.
                if (session.deviceType == DeviceType.EARBUDS && !partnerExists) {
                    sendCancel(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = doGetMultiAiStatus: Partner is not found.");
                    logger2.d(logTag, "function = doGetMultiAiStatus-end");
                    return true;
                }
                mmiController.getPeerState(partnerExists);
                logger2.d(logTag, "function = doGetMultiAiStatus-end");
                return true;
            case 17: { // GET_FIND_MY_BUDS
                logger2.d(logTag, "function = doGetFindMyBuds-begin");
                // Answered at once from fields, so updateResult is called from inside execFlow.
                LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
                myBudsInfo.setTargetDeviceChannel(deviceChannel);
                myBudsInfo.setBehavior(behavior);
                LorvevelBaseMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
                myBudsMsg.setMsgContent(myBudsInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
                logger2.d(logTag, "function = doGetFindMyBuds-end");
                return true;
            }
            case 19: // GET_GESTURE_STATUS
                logger2.d(logTag, "function = doGetGestureStatus-begin");
                // Clears the active cache before asking, so entries from an earlier read are not
                // mixed into the answer onByte builds from it.
                GestureCache.active.clear();
                logger2.d(logTag, "variable = mIsPartnerExisting: " + partnerExists);
                mmiController.getKeyMap(partnerExists);
                logger2.d(logTag, "function = doGetGestureStatus-end");
                return true;
            case 24: // GET_RUNNING_OTA_INFO
                logger2.d(logTag, "function = doGetRunningOTAInfo-begin");
                // Same partner rule as the multi-AI read; otherwise the answer comes at once from
                // session.fotaStatus.
                if (session.deviceType == DeviceType.EARBUDS && !partnerExists) {
                    sendCancel(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = doGetRunningOTAInfo: Partner is not found.");
                    logger2.d(logTag, "function = doGetRunningOTAInfo-end");
                    return true;
                } else {
                    LorvevelOTAInfo info = new LorvevelOTAInfo();
                    info.setFotaStatus(session.fotaStatus);
                    LorvevelOTAInfoMsg otaInfoMsg = new LorvevelOTAInfoMsg(info);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, otaInfoMsg);
                    logger2.d(logTag, "function = doGetRunningOTAInfo-end");
                    return true;
                }
            case 25: // GET_TWS_CONNECT_STATUS
                logger2.d(logTag, "function = doGetTwsConnectStatus-begin");
                // Answered through onToggle, which refreshes partnerExists and ends only this flow
                // type.
                mmiController.getDeviceStatus();
                mmiController.stageQueue.offer(new MmiStageGeneric(mmiController));
                mmiController.pollStageQueue();
                logger2.d(logTag, "function = doGetTwsConnectStatus-end");
                return true;
            case 27: // GET_SEALING_STATUS
                logger2.d(logTag, "function = doGetSealingStatus-begin");
                // The partner check comes first, so a headset without a partner gets the
                // both-earbuds message.
                if (!partnerExists) {
                    logger2.d(logTag, "error = doGetSealingStatus: Please check both of earbuds exist.");
                    sendCancel(flowObj, "Please check both of earbuds exist.");
                    return true;
                } else if (session.deviceType == DeviceType.HEADSET) {
                    logger2.d(logTag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    sendCancel(flowObj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    return true;
                } else {
                    mmiController.getFeatureStatus();
                    logger2.d(logTag, "function = doGetSealingStatus-end");
                    return true;
                }
            case 6: // SET_DEVICE_NAME
                logger2.d(logTag, "function = setDeviceName-begin");
                // With a partner connected the name is written through the relay path;
                // OnRespSuccess checks for the matching command class.
                if (session.deviceType == DeviceType.EARBUDS && !partnerExists) {
                    sendCancel(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = setDeviceName: Partner is not found.");
                } else {
                    String deviceName = (String) flowObj.params.get("DEVICE_NAME");
                    mmiController.setDeviceName(deviceName, partnerExists);
                }
                logger2.d(logTag, "function = setDeviceName-end");
                return true;
            case 8: { // SET_ANC_SETTINGS
                logger2.d(logTag, "function = doSetAncSettings-begin");
                // The casts need every key that setAncSetting puts; filter must be a valid
                // UI_ANC_FILTER ordinal, or values()[filter] throws.
                int filter = (Integer) flowObj.params.get("ANC_PASSTHRU_FILTER");
                double gain = (Double) flowObj.params.get("ANC_PASSTHRU_GAIN");
                boolean saveOrNot = (Boolean) flowObj.params.get("ANC_SAVE_OR_NOT");
                int filterMode = (Integer) flowObj.params.get("ANC_FILTER_MODE");
                int syncMode = (Integer) flowObj.params.get("ANC_SYNC_MODE");
                ancSettings.setSaveOrNot(saveOrNot);
                ancSettings.setAncMode(filterMode);
                LorvevelAncSettings ancSettings = this.ancSettings;
                // Starting from the cached gains means only the gain of the selected kind changes.
                // Example: ANC2 with gain 1.5 sets the ANC gain to 1.5 and code 2, leaving the
                // pass-through gain as cached.
                double ancGain = ancSettings.getAncGain();
                double passthruGain = ancSettings.getPassthruGain();
                // Device-side filter code: 1-4 ANC, 5-7 pass-through, 0 off
                int ancPassthruFilter = 5;
                switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
                    case ANC1:
                        ancGain = gain;
                        ancPassthruFilter = 1;
                        break;
                    case ANC2:
                        ancGain = gain;
                        ancPassthruFilter = 2;
                        break;
                    case ANC3:
                        ancGain = gain;
                        ancPassthruFilter = 3;
                        break;
                    case ANC4:
                        ancGain = gain;
                        ancPassthruFilter = 4;
                        break;
                    // PassThrough1 keeps the initial code 5.
                    case PassThrough1:
                        passthruGain = gain;
                        break;
                    case PassThrough2:
                        passthruGain = gain;
                        ancPassthruFilter = 6;
                        break;
                    case PassThrough3:
                        ancPassthruFilter = 7;
                        passthruGain = gain;
                        break;
                    // Any other filter, OFF included, gives code 0.
                    default:
                        ancPassthruFilter = 0;
                        break;
                }
                ancSettings.setAncGain(ancGain);
                ancSettings.setPassthruGain(passthruGain);
                ancSettings.setAncPassthruFilter(ancPassthruFilter);
                ancSettings.setGain(gain);
                ancSettings.setFilter(filter);
                // syncMode -1 keeps syncByte at -1; other values are narrowed to a byte, so 300
                // becomes 44.
                byte syncByte = -1;
                if (syncMode != -1) {
                    syncByte = (byte) syncMode;
                }
                // Code 0 sends only the power command and returns, with no NV read or write and no
                // gain sent.
                if (ancPassthruFilter == 0) {
                    mmiController.sendPowerCommand(syncByte);
                    return true;
                }
                if (saveOrNot) {
                    logger2.d(logTag, "function = readAncNV");
                    ConcurrentLinkedQueue stageQueue = mmiController.stageQueue;
                    // Offered to the stage queue before the parameter commands are issued, and it
                    // carries key 57740, the same key the save below writes.
                    MmiBdAddressCommand baseCommand = new MmiBdAddressCommand(mmiController);
                    baseCommand.value = 57740;
                    stageQueue.offer(baseCommand);
                    mmiController.pollStageQueue();
                }
                mmiController.setDeviceParams((byte) ancPassthruFilter, (byte) filterMode, syncByte);
                // Gain goes as hundredths truncated toward zero: 1.5 becomes 150, while 0.29
                // becomes 28 because 0.29*100.0 is just under 29 in double arithmetic. Values
                // above 327.67 wrap when narrowed to short.
                mmiController.setMmiConfig((short) (int) (gain * 100.0), syncByte, false);
                if (saveOrNot) {
                    logger2.d(logTag, "function = saveAncSettingToNv");
                    LorvevelAncSettings savedSettings = this.ancSettings;
                    int savedFilter = savedSettings.getAncPassthruFilter();
                    double savedAncGain = savedSettings.getAncGain();
                    double savedPassthruGain = savedSettings.getPassthruGain();
                    byte[] ancData = savedSettings.getAncData();
                    // Six-byte record for key 57740. Byte 0 is the first byte of the stored
                    // ancData, with bit 0 set when a filter is active and cleared when it is off.
                    // Byte 1 is the device filter code. Bytes 2 and 3 hold the ANC gain times 100,
                    // and bytes 4 and 5 the pass-through gain times 100, each pair in the order
                    // ByteUtils.shortToBytes returns. Example: code 2, ANC gain 1.5 and
                    // pass-through gain 0.8 give 2, then 150 and 80 as shorts. Before onBytesL has
                    // stored ancData, byte 0 starts from 0.
                    byte[] nvData = new byte[6];
                    byte storedFlags = ancData != null ? ancData[0] : 0;
                    if (savedFilter != 0) {
                        nvData[0] = (byte) (storedFlags | 1);
                    } else {
                        nvData[0] = (byte) (storedFlags & 0xfe);
                    }
                    nvData[1] = (byte) savedFilter;
                    byte[] ancGainBytes = ByteUtils.shortToBytes((short) (int) (savedAncGain * 100.0));
                    nvData[2] = ancGainBytes[0];
                    nvData[3] = ancGainBytes[1];
                    byte[] passthruGainBytes = ByteUtils.shortToBytes((short) (int) (savedPassthruGain * 100.0));
                    nvData[4] = passthruGainBytes[0];
                    nvData[5] = passthruGainBytes[1];
                    mmiController.sendData(nvData, partnerExists, 57740);
                }
                logger2.d(logTag, "function = doSetAncSettings-end");
                return true;
            }
            case 12: { // SET_AUTO_PLAY_PAUSE_STATUS
                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-begin");
                // A set stage with race id 10 and type 91 carrying the on/off byte and expecting a
                // response.
                int onOff = ((Boolean) flowObj.params.get("AUTO_PAUSE_ONOFF")) ? 1 : 0;
                ConcurrentLinkedQueue stageQueue = mmiController.stageQueue;
                MmiStageSetValue setStage = new MmiStageSetValue(mmiController, 5);
                setStage.stageName = "MmiStage_IR_SetOnOff";
                setStage.value = (byte) onOff;
                setStage.raceId = 10;
                setStage.raceType = 91;
                setStage.expectResponse = true;
                stageQueue.offer(setStage);
                mmiController.pollStageQueue();
                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                return true;
            }
            case 16: // SET_MULTI_AI_STATUS
                logger2.d(logTag, "function = doSetMultiAiStatus-begin");
                // multiAiIndex is set before the partner check, so even a cancelled request
                // changes the value a later success reports.
                multiAiIndex = (Integer) flowObj.params.get("MULTIAI");
                logger2.d(logTag, "variable = Ai index: " + multiAiIndex);
                if (session.deviceType == DeviceType.EARBUDS && !partnerExists) {
                    sendCancel(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                    logger2.d(logTag, "function = doSetMultiAiStatus-end");
                    return true;
                } else {
                    // Cleared before sending so that a partner success from an earlier attempt
                    // cannot complete this one.
                    partnerAiPending = false;
                    mmiController.setLinkMode(partnerExists, (byte) multiAiIndex);
                    logger2.d(logTag, "function = doSetMultiAiStatus-end");
                    return true;
                }
            case 18: { // SET_FIND_MY_BUDS
                logger2.d(logTag, "function = doSetFindMyBuds-begin");
                int targetChannel = (Integer) flowObj.params.get("DEVICE_CHANNEL");
                int findBehavior = (Integer) flowObj.params.get("BEHAVIOR");
                int channelCode;
                // Channels 0 and 3 both map to code 2, 1 to code 1, and anything else to 0.
                // Behavior sets two flags: 1 the low one, 2 the high one, 3 both. Example: channel
                // 0 with behavior 2 calls setFeatureParams(1, 0, 2).
                switch (targetChannel) {
                    case 0:
                        channelCode = 2;
                        break;
                    case 1:
                        channelCode = 1;
                        break;
                    case 3:
                        channelCode = 2;
                        break;
                    default:
                        channelCode = 0;
                }

                int lowBit;
                int highBit;
                switch (findBehavior) {
                    case 1:
                        lowBit = 1;
                        highBit = 0;
                        break;
                    case 2:
                        lowBit = 0;
                        highBit = 1;
                        break;
                    case 3:
                        lowBit = 1;
                        highBit = 1;
                        break;
                    default:
                        lowBit = 0;
                        highBit = 0;
                }

                mmiController.setFeatureParams((byte) highBit, (byte) lowBit, (byte) channelCode);
                logger2.d(logTag, "function = doSetFindMyBuds-end");
                return true;
            }
            case 20: { // SET_GESTURE_STATUS
                logger2.d(logTag, "function = doSetGestureStatus-begin");
                List gestureInfoList = (List) flowObj.params.get("GESTURELIST");
                logger2.d(logTag, "variable = From API: gesture info: " + describeGestures(toGestureEntries(gestureInfoList)));
                logger2.d(logTag, "variable = Got Before: gesture info: " + describeGestures(GestureCache.active));
                // pending starts as the requested entries only; the unchanged ones are merged in
                // below.
                GestureCache.pending = toGestureEntries(gestureInfoList);
                if (!partnerExists) {
                    // Gestures with this parity belong to the absent partner
                    int partnerParity = agentRight ? 1 : 0;
                    boolean existence = false;
                    // Only membership matters: one partner-parity id anywhere in the request
                    // cancels the whole request.
                    for (int i = 0; i < GestureCache.pending.size(); i++) {
                        if (((GestureEntry) GestureCache.pending.get(i)).gestureId % 2 == partnerParity) {
                            existence = true;
                            break;
                        }
                    }

                    if (existence) {
                        logger2.d(logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                        sendCancel(flowObj, "SetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                }

                // Ids 9 and 10 and actions 210 and 211 cancel the whole request before anything is
                // sent to the device.
                for (int i = 0; i < GestureCache.pending.size(); i++) {
                    GestureEntry entry = (GestureEntry) GestureCache.pending.get(i);
                    String reason = "";
                    if (entry.gestureId == 9 || entry.gestureId == 10) {
                        reason = "AB155x doesn't support gesture (DLONG)";
                    } else if (entry.actionId == 210 || entry.actionId == 211) {
                        reason = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
                    }

                    if (reason != "") {
                        logger2.d(logTag, "error = SetGestureStatus: ".concat(reason));
                        sendCancel(flowObj, reason);
                        return true;
                    }
                }

                // Keep the current entries of gestures the request does not change
                for (int i = 0; i < GestureCache.active.size(); i++) {
                    boolean alreadyUpdated = false;
                    for (int j = 0; j < gestureInfoList.size(); j++) {
                        if (((LorvevelGestureSettings) gestureInfoList.get(j)).getGestureId()
                                == ((GestureEntry) GestureCache.active.get(i)).gestureId) {
                            alreadyUpdated = true;
                            break;
                        }
                    }

                    if (!alreadyUpdated) {
                        GestureCache.pending.add((GestureEntry) GestureCache.active.get(i));
                    }
                }

                // Example: active (1,a),(2,b) and request (2,c) give pending (2,c),(1,a).
                // setKeyMap follows, and onBoolByte promotes pending to active on success.
                logger2.d(logTag, "state = To set after Combined: gesture info: " + describeGestures(GestureCache.pending));
                logger2.d(logTag, "variable = mIsPartnerExisting: " + partnerExists);
                mmiController.setKeyMap(partnerExists);
                logger2.d(logTag, "function = doSetGestureStatus-end");
                return true;
            }
            case 21: { // RESET_GESTURE_STATUS
                logger2.d(logTag, "function = doResetGestureStatus-begin");
                int resetIndex = (Integer) flowObj.params.get("RESET_GESTURE");
                // 255 empties the list, so every gesture is reset.
                if (resetIndex == 255) {
                    GestureCache.pending = new ArrayList<>();
                } else {
                    logger2.d(logTag, "variable = mIsAgentRight: " + agentRight);
                    // Without a partner, the partner's parity is refused: odd ids (253) when the
                    // agent is right and even ids (254) when it is left, matching the parity rule
                    // in SET_GESTURE_STATUS.
                    if (!partnerExists && agentRight && resetIndex == 253
                            || !partnerExists && !agentRight && resetIndex == 254) {
                        logger2.d(logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        sendCancel(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                    int resetParity = resetIndex == 254 ? 0 : 1;
                    logger2.d(logTag, "variable = Reset gesture ID: " + resetIndex);
                    logger2.d(logTag, "variable = Got Before: gesture info: " + describeGestures(GestureCache.active));
                    ArrayList<GestureEntry> remaining = new ArrayList<>();
                    for (int i = 0; i < GestureCache.active.size(); i++) {
                        GestureEntry entry = (GestureEntry) GestureCache.active.get(i);
                        // Keeps entries of the other parity, so 254 drops the even ids and 253 the
                        // odd ones. The active cache itself stays unchanged until onBoolByte
                        // reports success.
                        if (entry.gestureId % 2 != resetParity) {
                            remaining.add(entry);
                        }
                    }
                    GestureCache.pending = remaining;
                }

                logger2.d(logTag, "variable = To set after Combined: gesture info: " + describeGestures(GestureCache.pending));
                logger2.d(logTag, "variable = mIsPartnerExisting: " + partnerExists);
                mmiController.setKeyMap(partnerExists);
                logger2.d(logTag, "function = doResetGestureStatus-end");
                return true;
            }
            default:
                return false;
        }
    }

    /** The listener manager's list-updated report; nothing in the tree sends it to this control. */
    @Override
    public final void onListUpdated(byte value) {
        logger2.d(logTag, "function = onListUpdated: " + value);
    }
}
