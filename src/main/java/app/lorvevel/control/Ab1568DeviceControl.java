/*
 * Adapts the SDK's LorvevelDeviceControl interface to an earbud pair or headset reached through
 * one host connection. Public request methods only fill a params map and call context.addFlow.
 * execFlow later carries each request out, either through the execution object attached to it or
 * through its own switch, which drives the agent and partner MMI managers and the
 * environment-detection manager. Those managers report back through the many on... and notify...
 * callbacks; each looks at context.runningFlow to decide which request a report answers, builds a
 * message and hands it to sendResult, which starts a ResultDispatcher thread and then asks the
 * context to run the next flow. Unsolicited module reports in onObjectResult and onIntPair go
 * through updateGlobalResult as pushed notifications instead. Shared fields such as
 * partnerExisting, agentRight, ancSettings, GestureStore and the pending LE audio group carry what
 * one report taught into later requests and answers.
 */
package app.lorvevel.control;

import android.util.Log;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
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
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import link.BleAddress;
import link.SppAddress;
import anc.AncUserTriggerData;
import usertrigger.AncUserTriggerUtil;
import config.ConfigParams;
import anc.EnvironmentDetectionData;
import app.lorvevel.mmi.TimeoutTask;
import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import app.callback.ResponseCallback;
import app.host.AbstractHost;
import app.mmi.MmiStageFindMe;
import app.mmi.RawDataCommand;
import app.mmi.RawDataRelayCommand;
import app.stage.MmiStageGeneric;
import app.mmi.WriteNvKeyCommand;
import app.protocol3.ProtocolCallbacks;
import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;
import gesture.GestureEntry;
import helper.LogHelper;
import gesture.GestureStore;
import logging.LogUtil;
import app.callback.MmiManager;
import role.DeviceRole2;
import app.mmi.MmiSimpleCommand;
import stage.MmiStageCommand;
import stage.MmiStageReadAncNv;
import util.ByteUtils;

/**
 * One instance serves one connected device. The connector's device is the agent, and a second
 * LorvevelDevice created in the constructor collects the partner's facts as reports arrive. The
 * class is both the request side, through LorvevelDeviceControl, and the listener side for the
 * three managers it builds, which get this object registered as their listener.
 */
public final class Ab1568DeviceControl extends BaseControl
        implements LorvevelDeviceControl,
        ProtocolCallbacks,
        ResponseCallback,
        EarCanalListener
{
    /**
     * Set only by the module 8705 branch of onObjectResult, which schedules timerTask on it 500 ms
     * ahead. Both that branch and the 8714 branch cancel and null it first, so a new group report
     * replaces any timer still pending.
     */
    public Timer timeoutTimer;
    /**
     * The TimeoutTask run by timeoutTimer, kept so it can be cancelled together with the timer
     * when metadata arrives or a newer group report comes in.
     */
    public TimeoutTask timerTask;
    /**
     * Log tag for every logger7 call in this class; the three managers also register this object
     * under this same string.
     */
    public final String tag = "AB1568DeviceControl";
    public final LorvevelLogger logger7 = LorvevelLogger.getInstance();

    /**
     * Target channel of the last find-me request the device accepted, copied from the running flow
     * in OnRespSuccess and echoed by GET_FIND_MY_BUDS; it is 0 until then. Volatile, so a write
     * made in a callback is visible to any thread that reads it later.
     */
    public volatile int deviceChannel        = 0;
    /**
     * Behavior value paired with deviceChannel, written in OnRespSuccess and read by
     * GET_FIND_MY_BUDS in the same way.
     */
    public volatile int behavior             = 0;
    /**
     * Whether the agent is the right bud, as last reported to onFlag. It decides which gesture id
     * parity belongs to the partner, which report byte is left or right in sealing results, and
     * the order of agent and partner values in environment-detection info.
     */
    public volatile boolean agentRight       = false;
    /**
     * Whether a partner bud is connected. It is written by onToggle and by TWS_STATUS messages in
     * updateGlobalResult, each of which also copies it into the context. execFlow copies it into
     * every request, so battery replies are judged against the value the request was made with.
     */
    public volatile boolean partnerExisting  = false;
    /**
     * Set in onBoolByte when the partner reports a successful NV reload during
     * SET_MULTI_AI_STATUS, and cleared just before that request is sent. The agent's later success
     * completes the request only when this is true or no partner exists.
     */
    public volatile boolean partnerAiPending = false;
    /**
     * AI index of the last SET_MULTI_AI_STATUS request. It is stored before the partner check and
     * returned as the result once the reloads succeed.
     */
    public volatile int multiAiIndex         = 0;
    /**
     * Agent's AI index from the last onByteDual agent report; a partner report succeeds only when
     * it carries the same index.
     */
    public volatile int vaIndex              = 0;
    /**
     * Last sidetone on/off state from onByteS, combined with the level in onShortValue.
     * GET_SIDETONE_STATUS queues the state query before the level query, so the state is cached
     * when the level arrives.
     */
    public boolean sidetoneOn                = false;

    /**
     * Snapshot taken in stopAncUserTrigger when the stop request is queued. The
     * STOP_ANC_USER_TRIGGER case answers from it without sending anything to the device.
     */
    public boolean ancUserTriggerRunning = false;

    /**
     * The one ANC settings object this control keeps. Set requests and ANC reports both write into
     * it. onShort, onReset, onCancel and the NV-write success put this same instance, not a copy,
     * into the list for their result message.
     */
    public final LorvevelAncSettings ancSettings;

    /**
     * Collects ear canal compensation state across several reports.
     * GET_EAR_CANAL_COMPENSATION_STATUS replaces it with a fresh object, ANC reports during that
     * flow fill its filter, and updateEarCanalCompensation fills the rest. The SET flow stores the
     * requested on/off in it for updateEarCanalCompensation and onHeartbeat.
     */
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();

    /**
     * Group parsed from module 8705 and held until flushLeAudioGroup sends it, normally after
     * module 8714 metadata has been merged in. While it is non-null, a BIG sync report is parked
     * in bigSyncId, so it is pushed after the group rather than before it.
     */
    public LorvevelLeAudioGroup leAudioGroup = null;
    /**
     * BIG sync id parked by module 8706 while a group is pending; flushLeAudioGroup sends it after
     * the group and clears it.
     */
    public Integer bigSyncId = null;

    /**
     * Shared SdkManager. It supplies the handler, the request queue through addFlow and
     * runNextFlow, the running request, the result lock, the device type, the FOTA status and its
     * own copy of partnerExisting.
     */
    public final SdkManager context;
    public final LorvevelConnector connectionInfo;

    /**
     * The connector's own device, sent as the first entry of device info; its target address also
     * serves as the MAC of both entries.
     */
    public final LorvevelDevice agentDevice;
    /**
     * Created empty in the constructor with the agent's preferred protocol. Partner-role reports
     * then fill in firmware, vid and pid, name, battery and channel.
     */
    public final LorvevelDevice partnerDevice;

    /**
     * MMI manager registered through addListener2. Device info, ANC, gestures, battery, AI,
     * find-me and device name commands go through it.
     */
    public final MmiManager agentSession;
    /**
     * Second MMI manager on the same host, registered through addListener. It is used for in-ear,
     * auto power-off, touch, share mode, sidetone, game audio and advanced passthrough commands,
     * and for the ANC NV read.
     */
    public final MmiManager partnerSession;

    /**
     * Manager for environment detection, ANC user trigger and ear canal compensation commands;
     * this object is registered as its listener for the matching reports.
     */
    public final EnvironmentDetectionManager ancUserTriggerSession;

    /**
     * Builds all three managers around one host, looked up from the connection manager by the
     * agent's target address, so agent and partner commands leave over the same link. Each manager
     * gets this object as its listener under the tag string, and has its busy or enabled flag set
     * before any request runs.
     */
    public Ab1568DeviceControl(SdkManager ctx, LorvevelConnector conn) {
        super(2);
        this.ancSettings = new LorvevelAncSettings();
        this.context = ctx;
        this.connectionInfo = conn;
        this.agentDevice = conn.device;

        String mac = this.agentDevice.getTargetAddr();
        AbstractHost host = conn.connectionManager.getHost(mac);
        // The partner starts with no address or role. GET_DEVICE_INFO gives it the agent's address
        // and the TWS_SLAVE role when a partner exists.
        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());

        if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA)
        {
            BleAddress addr = new BleAddress(this.agentDevice.getTargetAddr());
            addr.relatedAddress = this.agentDevice.getRelatedDeviceMAC();
        } else {
            new SppAddress(this.agentDevice.getTargetAddr());
        }

        this.agentSession = new MmiManager(host, ctx.handler, 2);
        this.agentSession.addListener2("AB1568DeviceControl", this);
        this.agentSession.busy = true;

        this.partnerSession = new MmiManager(host, ctx.handler, 0);
        this.partnerSession.addListener("AB1568DeviceControl", this);
        this.partnerSession.busy = true;

        this.ancUserTriggerSession = new EnvironmentDetectionManager(host, this.context.handler);
        this.ancUserTriggerSession.addListener("AB1568DeviceControl", this);
        this.ancUserTriggerSession.enabled = true;
    }

    /**
     * Not supported here: it only logs and never calls the listener, so a caller waiting on the
     * listener receives nothing. The other methods that log "Not Support" or "Not support" behave
     * the same way.
     */
    @Override
    public final void addGroupChatInfo(int mode, int subId, LorvevelGroupChatContextInfo info, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void checkGroupChatCapability(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void deleteGroupChatInfo(int id, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * Queued with no params. execFlow asks partnerSession, and onByteU answers, failing when the
     * reported status is neither 0 nor 1.
     */
    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.GET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                listener);
        this.context.addFlow(request);
    }

    /**
     * Exposes agentSession, the manager most commands go through, to code outside this class.
     */
    @Override
    public final MmiManager getLorvevelMmiMgr() {
        return this.agentSession;
    }

    /**
     * Answered by two device replies. The ANC status report stores filter, gain and mode in
     * ancSettings without answering. The passthrough gain report in onShort then sends the merged
     * settings.
     */
    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getAncSetting-begin");
        FlowRequest request = new FlowRequest(
                FlowType.GET_ANC_SETTINGS,
                LorvevelMessageID.ANC_STATUS,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "function = getAncSetting-end");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * Read through partnerSession. onAutoPlayPauseStatus, which onIrOnOff forwards to, treats 0xFF
     * as failure and any other non-zero value as enabled.
     */
    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getAutoPlayPauseStatus");
        FlowRequest request = new FlowRequest(
                FlowType.GET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE,
                listener);
        this.context.addFlow(request);
    }

    /**
     * notifyAutoPowerOffStatus turns a reported number of seconds into whole minutes for the
     * result.
     */
    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getAutoPowerOffStatus");
        FlowRequest request = new FlowRequest(
                FlowType.GET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF,
                listener);
        this.context.addFlow(request);
    }

    /**
     * execFlow asks the agent and, when the request's snapshot saw a partner, the partner too.
     * onBytePair sends one message once the last expected level is in.
     */
    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.GET_BATTERY_INFO,
                LorvevelMessageID.BATTERY_STATUS,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getConversationDenoisingSetting(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * execFlow sends several agent queries and sets roles locally. onNamedText completes the
     * request: with one device when no partner exists, or with two once the partner's ids arrive.
     */
    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.GET_DEVICE_INFO,
                LorvevelMessageID.DEVICE_INFO,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getDynamicLRStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getDynamicLRGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not support");
    }

    /**
     * Queued under the ANC_USER_TRIGGER_STATUS message id. updateEarCanalCompensation sends its
     * result under EAR_CANAL_COMPENSATION_STATUS.
     */
    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "getEarCanalCompensationStatus-begin");
        FlowRequest request = new FlowRequest(
                FlowType.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "getEarCanalCompensationStatus-end");
    }

    /**
     * On success, onEnvironmentDetectionInfo answers. When the status query returns a non-zero
     * code, onEnvironmentDetectionStatus answers with a FAIL message carrying a hint.
     */
    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getEnvironmentDetectionInfo");
        FlowRequest request = new FlowRequest(
                FlowType.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO,
                listener);
        this.context.addFlow(request);
    }

    /**
     * Both the enabled value and the error codes for this query arrive in
     * onEnvironmentDetectionStatus.
     */
    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getEnvironmentDetectionStatus");
        FlowRequest request = new FlowRequest(
                FlowType.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int mode, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * GESTURE selects what onByte returns: 0xff for all gestures, 0xfe for even ids, 0xfd for odd
     * ids, and any other value for that single id.
     */
    @Override
    public final void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", gestureId);
        FlowRequest request = new FlowRequest(
                FlowType.GET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getGroupChatContextInfo(int id, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getGroupChatListInfo(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getGroupChatSwitchStatus(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * BIS requests carry a DeviceReconnectTask as execution, so execFlow runs it instead of its
     * switch. A second task serves as resultListener, which sendFlowResult, onStopped and
     * onResponseTimeout report to. This query passes 3 and 4; every other BIS request passes 1 to
     * its result task.
     */
    @Override
    public final void getLeAudioBisState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.GET_BIS_STATE,
                LorvevelMessageID.LEAUDIO_GET_BIS_STATE,
                listener);
        request.execution = new DeviceReconnectTask(this, 3);
        request.resultListener = new DeviceReconnectTask(this, 4);
        this.context.addFlow(request);
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    @Override
    public final void getNvkeyInfo(boolean partnerSupported, short keyId, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    /**
     * execFlow cancels this for earbuds with no partner; otherwise it answers from
     * context.fotaStatus without asking the device.
     */
    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.GET_RUNNING_OTA_INFO,
                LorvevelMessageID.FOTA_STATUS,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getSealingStatusWithMusic(String param, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    /**
     * Empty body: unlike the other unsupported calls, it does not even log.
     */
    @Override
    public final void getWindDetectionStatus(LorvevelDeviceListener listener) {}

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    /**
     * The subgroup is stored under the key KEY_BIS_PLAY_SBUGROUP exactly as spelled, so anything
     * that reads it must use the same string. Execution goes through task 7.
     */
    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup device, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BIS_PLAY_SBUGROUP", device);
        FlowRequest request = new FlowRequest(
                FlowType.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS,
                params,
                listener);
        request.execution = new DeviceReconnectTask(this, 7);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    /**
     * In execFlow, 255 clears all gestures, 254 drops even ids and any other value drops odd ids.
     * With no partner, 253 or 254 is refused when it names the partner's side.
     */
    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("RESET_GESTURE", gestureId);
        FlowRequest request = new FlowRequest(
                FlowType.RESET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        this.context.addFlow(request);
    }

    /**
     * Reset runs through DeviceReconnectTask 0 rather than execFlow's switch, and its result goes
     * through the task built with 1.
     */
    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.RESET_BIS,
                LorvevelMessageID.LEAUDIO_BIS_RESET,
                listener);
        request.execution = new DeviceReconnectTask(this, 0);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    /**
     * onHeartbeat completes this while it is the running flow, reporting status 1 with the default
     * filter.
     */
    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "restoreAncUserTriggerCoef-begin");
        FlowRequest request = new FlowRequest(
                FlowType.RESTORE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "restoreAncUserTriggerCoef-end");
    }

    @Override
    public final void resumeDsp(boolean isSupportDualEarbuds, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * The mode is stored under KEY_BIS_SCAN_MODE for DeviceReconnectTask 5. The request's own
     * answer goes through the result task built with 1.
     */
    @Override
    public final void scanLeAudioBroadcastSource(int mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BIS_SCAN_MODE", mode);
        FlowRequest request = new FlowRequest(
                FlowType.SCAN_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE,
                params,
                listener);
        request.execution = new DeviceReconnectTask(this, 5);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BIS_BROADCAST_SOURCE", source);
        FlowRequest request = new FlowRequest(
                FlowType.SELECT_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE,
                params,
                listener);
        request.execution = new DeviceReconnectTask(this, 2);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    /**
     * The command bytes and response type are stored as given. execFlow casts them back to byte[]
     * and Byte, so getCommand and getRespType must yield exactly those boxed types.
     * onCustomCommandResponse returns the raw reply bytes as the result.
     */
    @Override
    public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEND_CUSTOM_CMD", settings.getCommand());
        params.put("RESP_CUSTOM_TYPE", settings.getRespType());
        FlowRequest request = new FlowRequest(
                FlowType.SEND_CUSTOM_CMD,
                LorvevelMessageID.SEND_CUSTOM_CMD,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * In execFlow, status 0 or 1 turns advanced passthrough off or on; any other value sends
     * nothing.
     */
    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ADVANCED_PASSTHROUGH_STATUS", status);
        FlowRequest request = new FlowRequest(
                FlowType.SET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setAncPtInEarDetection(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * execFlow unboxes these five values as Integer, Double, Boolean, Integer and Integer. The
     * filter must be an ordinal of UI_ANC_FILTER. The gain is in the UI scale, which execFlow
     * multiplies by 100 before sending.
     */
    @Override
    public final void setAncSetting(LorvevelAncSettings ancSettings, boolean saveOrNot, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setAncSetting-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ANC_PASSTHRU_FILTER", ancSettings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", ancSettings.getGain());
        // Decides where the answer comes from. When true, it comes from the NV write success in
        // OnRespSuccess. When false, it comes from onReset after the gain is set.
        params.put("ANC_SAVE_OR_NOT", saveOrNot);
        params.put("ANC_FILTER_MODE", ancSettings.getAncMode());
        params.put("ANC_SYNC_MODE", ancSettings.getSyncMode());
        FlowRequest request = new FlowRequest(
                FlowType.SET_ANC_SETTINGS,
                LorvevelMessageID.ANC_STATUS,
                params,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "function = setAncSetting-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);
        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);
        FlowRequest request = new FlowRequest(
                FlowType.SET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE,
                params,
                listener);
        this.context.addFlow(request);
    }

    /**
     * The interval is in minutes. execFlow sends minutes times 60 as seconds, and any value of 0
     * or below goes with the disabled flag. notifySetAutoPowerOffStatus answers with the minutes
     * stored here, not a value read back from the device.
     */
    @Override
    public final void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);
        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        FlowRequest request = new FlowRequest(
                FlowType.SET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setConversationDenoisingEqMode(int mode, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setConversationDenoisingPtGainLevel(int level, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setConversationDenoisingSwitchOn(LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] addr, int opt, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    /**
     * execFlow cancels this for earbuds with no partner. Otherwise OnRespSuccess answers with the
     * name stored here once the plain or relayed raw data command succeeds.
     */
    @Override
    public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_NAME", deviceName);
        FlowRequest request = new FlowRequest(
                FlowType.SET_DEVICE_NAME,
                LorvevelMessageID.DEVICE_NAME,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setDynamicLRGestureStatus(List settings, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not support");
    }

    @Override
    public final void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    /**
     * execFlow uses only getEarCanalCompensationOnOff of info. The filters come from the device in
     * updateEarCanalCompensation.
     */
    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("EAR_CANAL_COMPENSATION_STATUS", info);
        FlowRequest request = new FlowRequest(
                FlowType.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                params,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "setEarCanalCompensationStatus-end");
    }

    /**
     * In execFlow, 0 disables and 1 enables detection; any other value sends nothing, and the
     * status report in onEnvironmentDetectionStatus answers.
     */
    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
        FlowRequest request = new FlowRequest(
                FlowType.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * list is a raw List that execFlow casts to List<LorvevelGestureSettings>. It may hold only
     * some gestures, because execFlow keeps the stored entries for every id not in it.
     */
    @Override
    public final void setGestureStatus(List list, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURELIST", list);
        FlowRequest request = new FlowRequest(
                FlowType.SET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        this.context.addFlow(request);
    }

    @Override
    public final void setGroupChatInfoActiveSwitchStatus(int mode, int id, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setGroupChatSwitchStatus(int status, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * Handled by DeviceReconnectTask 8. The array goes into the params map by reference, as
     * HashMap stores it.
     */
    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BROADCAST_CODE", code);
        FlowRequest request = new FlowRequest(
                FlowType.SET_BROADCAST_CODE,
                LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE,
                params,
                listener);
        request.execution = new DeviceReconnectTask(this, 8);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    @Override
    public final void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    @Override
    public final void setPairingModeState(int state, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "error = Not Support");
    }

    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * Empty like getWindDetectionStatus; the request is dropped without a log line.
     */
    @Override
    public final void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {}

    /**
     * execFlow checks both paths with AncUserTriggerUtil.validate before the native library
     * inspects the input file.
     */
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "startAncUserTrigger-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ANC_USER_TRIGGER_INPUT_PATH", settings.getInputPath());
        params.put("ANC_USER_TRIGGER_OUTPUT_PATH", settings.getOutputPath());
        FlowRequest request = new FlowRequest(
                FlowType.START_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                params,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "startAncUserTrigger-end");
    }

    /**
     * ancUserTriggerRunning is read now, when the request is queued, from the control the context
     * currently returns, cast to this class. The STOP case later answers from that snapshot.
     */
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "stopAncUserTrigger-begin");
        this.ancUserTriggerRunning = ((Ab1568DeviceControl) this.context.getDeviceControl()).ancUserTriggerSession.isUserTriggerRunning();
        this.context.addFlow(new FlowRequest(
                FlowType.STOP_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener));
        this.logger7.d(this.tag, "stopAncUserTrigger-end");
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(
                FlowType.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS,
                listener);
        request.execution = new DeviceReconnectTask(this, 6);
        request.resultListener = new DeviceReconnectTask(this, 1);
        this.context.addFlow(request);
    }

    @Override
    public final void suspendDsp(boolean isSupportDualEarbuds, LorvevelDeviceListener listener) {
        this.logger7.e(this.tag, "Not Support");
    }

    /**
     * execFlow and onHeartbeat both read these four keys back. onHeartbeat echoes them in the
     * result instead of values read from the device.
     */
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "updateAncUserTriggerCoef-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("LEFT_USER_UNAWARE_THRESHOLD",  settings.getLeftAncOffset());
        params.put("RIGHT_USER_UNAWARE_THRESHOLD", settings.getRightAncOffset());
        params.put("LEFT_USER_TRIGGER_COEF",  settings.getLeftAncData());
        params.put("RIGHT_USER_TRIGGER_COEF", settings.getRightAncData());
        FlowRequest request = new FlowRequest(
                FlowType.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                params,
                listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "updateAncUserTriggerCoef-end");
    }

    /**
     * Carries out one request. It first copies partnerExisting into the request, then either hands
     * the request to its execution object or, when there is none, picks a case by type. Most cases
     * only send commands and return; the answer comes later through a callback, while some cases
     * answer or cancel directly. Every path returns true.
     */
    @Override
    public final boolean execFlow(FlowRequest request) {
        this.logger7.d(this.tag, "function = execFlow");
        this.logger7.d(this.tag, "execFlow: " + request.type);

        // Snapshot used by onBytePair to decide whether the agent's battery level is the last
        // reply; later changes to partnerExisting do not affect this request.
        request.partnerExisting = this.partnerExisting;

        // Serializes the whole request with Gson for the log, params included.
        this.logger7.d(this.tag, "variable = " + new Gson().toJson(request));

        Boolean hasFlowExecution = false;
        // Requests with an execution object, which are the LE audio BIS requests built above, skip
        // the switch entirely.
        if (request.execution != null) {
            request.execution.execute(request);
            hasFlowExecution = true;
        }

        if (!hasFlowExecution) {
            this.logger7.i(this.tag, "FlowExecution is null, it is old architecture flow.");
            switch (request.type) {
                // Sends the agent's status, role, firmware and relay-role queries, then the same
                // three for the partner when one exists. It sets both devices' roles and
                // connectable flags locally right away. onByteText and onNamedText fill in
                // versions and ids, and onNamedText sends the result.
                case GET_DEVICE_INFO: {
                    this.logger7.d(this.tag, "function = doGetDeviceInfo-begin");

                    // Agent
                    this.agentSession.getDeviceStatus();
                    this.agentSession.setDeviceRole(DeviceRole2.AGENT);
                    this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());

                    this.agentSession.getFwVersion(DeviceRole2.AGENT);
                    this.agentSession.setRoleRelay(DeviceRole2.AGENT);

                    // Partner
                    if (this.partnerExisting) {
                        this.agentSession.setDeviceRole(DeviceRole2.PARTNER);
                        this.agentSession.getFwVersion(DeviceRole2.PARTNER);
                        this.agentSession.setRoleRelay(DeviceRole2.PARTNER);

                        this.agentDevice.setRole(DeviceRole.TWS_MASTER);
                        this.agentDevice.setConnectable(true);

                        // The partner entry gets the agent's target address as its MAC, so both
                        // devices in the result share one address.
                        this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                        this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                        this.partnerDevice.setConnectable(false);
                    }
                    else {
                        this.agentDevice.setRole(DeviceRole.MASTER);
                        this.agentDevice.setConnectable(true);
                    }

                    this.logger7.d(this.tag, "function = doGetDeviceInfo-end");
                    return true;
                }
                // Two queries in this order. The status reply stores filter, ANC gain and mode in
                // ancSettings without answering. The passthrough gain reply in onShort then sends
                // the merged settings.
                case GET_ANC_SETTINGS: {
                    this.logger7.d(this.tag, "function = doGetAncSettings-begin");
                    this.agentSession.getAncStatus();
                    this.agentSession.getPassThruGain();
                    this.logger7.d(this.tag, "function = doGetAncSettings-end");
                    return true;
                }
                case GET_AUTO_PLAY_PAUSE_STATUS: {
                    this.logger7.d(this.tag, "function = doGetAutoPlayPauseStatus-begin");
                    // Read through partnerSession, like the other in-ear, power-off and touch
                    // queries.
                    this.partnerSession.getInearEnableStatus();
                    this.logger7.d(this.tag, "function = doGetAutoPlayPauseStatus-end");
                    return true;
                }
                case GET_AUTO_POWER_OFF_STATUS: {
                    this.logger7.d(this.tag, "function = doGetAutoPowerOffStatus-begin");
                    this.partnerSession.getAutoPowerOffStatus();
                    this.logger7.d(this.tag, "function = doGetAutoPowerOffStatus-end");
                    return true;
                }
                // For earbuds, onByteDual compares the AI setting across both buds, so a missing
                // partner cancels the request; a headset goes on without one.
                case GET_MULTI_AI_STATUS: {
                    this.logger7.d(this.tag, "function = doGetMultiAiStatus-begin");
                    if (this.context.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                        String get_ai_errorStr = "Partner is not found.";
                        cancelFlow(request, get_ai_errorStr);
                        this.logger7.d(this.tag, "error = doGetMultiAiStatus: " + get_ai_errorStr);
                        this.logger7.d(this.tag, "function = doGetMultiAiStatus-end");
                        return true;
                    }

                    // onByteDual answers. With no partner, the agent's index alone is the result.
                    // With a partner, the partner's index must match the agent's.
                    this.agentSession.getPeerState(this.partnerExisting);
                    this.logger7.d(this.tag, "function = doGetMultiAiStatus-end");
                    return true;
                }
                // Answered at once from deviceChannel and behavior, cached by the last successful
                // set. Nothing is sent to the device, and both values are 0 until a set has
                // succeeded.
                case GET_FIND_MY_BUDS: {
                    this.logger7.d(this.tag, "function = doGetFindMyBuds-begin");
                    LorvevelMyBudsInfo findMyBudInfo = new LorvevelMyBudsInfo();
                    findMyBudInfo.setTargetDeviceChannel(this.deviceChannel);
                    findMyBudInfo.setBehavior(this.behavior);
                    LorvevelBaseMsg findMyBudMsg = new LorvevelMyBudsMsg(findMyBudInfo);
                    findMyBudMsg.setMsgContent(findMyBudInfo);
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, findMyBudMsg);
                    this.logger7.d(this.tag, "function = doGetFindMyBuds-end");
                    return true;
                }
                case GET_GESTURE_STATUS: {
                    this.logger7.d(this.tag, "function = doGetGestureStatus-begin");
                    // Emptied before the query, so entries from an earlier query cannot reach the
                    // answer onByte builds from this store.
                    GestureStore.gestures.clear();
                    LogHelper.logBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger7, this.tag);
                    this.agentSession.getKeyMap(this.partnerExisting);
                    this.logger7.d(this.tag, "function = doGetGestureStatus-end");
                    return true;
                }
                case GET_RUNNING_OTA_INFO: {
                    this.logger7.d(this.tag, "function = doGetRunningOTAInfo-begin");
                    // Same partner rule as the AI query: earbuds without a partner are cancelled.
                    if (this.context.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                        String errorString = "Partner is not found.";
                        cancelFlow(request, errorString);
                        this.logger7.d(this.tag, "error = doGetRunningOTAInfo: " + errorString);
                        this.logger7.d(this.tag, "function = doGetRunningOTAInfo-end");
                        return true;
                    }
                    // Built from context.fotaStatus, with no round trip to the device.
                    LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
                    otaInfo.setFotaStatus(this.context.fotaStatus);
                    LorvevelOTAInfoMsg otaInfoMsg = new LorvevelOTAInfoMsg(otaInfo);
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, otaInfoMsg);
                    this.logger7.d(this.tag, "function = doGetRunningOTAInfo-end");
                    return true;
                }
                case GET_TWS_CONNECT_STATUS: {
                    this.logger7.d(this.tag, "function = doGetTwsConnectStatus-begin");
                    // A status query plus a generic stage, queued and polled at once. onToggle
                    // answers with the partner-connected flag.
                    this.agentSession.getDeviceStatus();
                    this.agentSession.stageQueue.offer(new MmiStageGeneric(this.agentSession));
                    this.agentSession.pollStageQueue();
                    this.logger7.d(this.tag, "function = doGetTwsConnectStatus-end");
                    return true;
                }
                case GET_SEALING_STATUS: {
                    this.logger7.d(this.tag, "function = doGetSealingStatus-begin");
                    // The partner check runs first, so a headset with no partner is cancelled with
                    // the partner message, not the headset one.
                    if (!this.partnerExisting) {
                        this.logger7.d(this.tag, "error = doGetSealingStatus: Please check both of earbuds exist.");
                        cancelFlow(request, "Please check both of earbuds exist.");
                        return true;
                    }
                    if (this.context.deviceType == DeviceType.HEADSET) {
                        this.logger7.d(this.tag,
                                "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                        cancelFlow(request, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                        return true;
                    }
                    // onByteBlock answers only for status 0 with a three-byte block whose first
                    // byte is 1; other replies send nothing.
                    this.agentSession.getLeakageDetectionStatus();
                    this.logger7.d(this.tag, "function = doGetSealingStatus-end");
                    return true;
                }
                case GET_BATTERY_INFO: {
                    this.logger7.d(this.tag, "function = doGetBatteryInfo-begin");

                    // The agent level is always asked for; the partner level only when the
                    // request's snapshot saw a partner, which matches what onBytePair waits for.
                    this.agentSession.getAgentStatus(DeviceRole2.AGENT.getId());

                    if (request.partnerExisting) {
                        this.agentSession.getAgentStatus(DeviceRole2.PARTNER.getId());
                    }

                    this.logger7.d(this.tag, "function = doGetBatteryInfo-end");
                    return true;
                }
                case GET_SMART_SWITCH_STATUS: {
                    this.logger7.d(this.tag, "function = doGetSmartSwitchStatus-begin");
                    // onStatusByte or onEnabled answers, both reporting 1 for off and 2 for on.
                    this.agentSession.getGameModeState();
                    this.logger7.d(this.tag, "function = doGetSmartSwitchStatus-end");
                    return true;
                }
                case GET_TOUCH_STATUS: {
                    this.logger7.d(this.tag, "function = doGetTouchStatus-begin");

                    this.partnerSession.getTouchEnableStatus();
                    this.logger7.d(this.tag, "function = doGetTouchStatus-end");
                    return true;
                }
                case SEND_CUSTOM_CMD: {
                    // These casts must match what sendCustomCommand stored; the raw reply comes
                    // back in onCustomCommandResponse.
                    byte[] command = (byte[]) request.params.get("SEND_CUSTOM_CMD");
                    byte respType = (Byte) request.params.get("RESP_CUSTOM_TYPE");
                    this.agentSession.sendRaceCommand(respType, command);
                    return true;
                }
                case GET_SHARE_MODE_STATE: {
                    this.logger7.d(this.tag, "function = doGetShareModeState-begin");
                    // Queues one command stage on partnerSession with the race id and type set
                    // here, then polls the queue. onByteH answers with the share mode.
                    MmiStageCommand command = new MmiStageCommand(this.partnerSession, 2);
                    command.stageName = "MmiStageGetShareMode";
                    command.raceId = 2305;
                    command.raceType = 91;
                    this.partnerSession.stageQueue.offer(command);
                    this.partnerSession.pollStageQueue();
                    this.logger7.d(this.tag, "function = doGetShareModeState-end");
                    return true;
                }
                case GET_SIDETONE_STATUS: {
                    this.logger7.d(this.tag, "function = doGetSidetoneStatus-begin");
                    // The state stage is queued and polled before the level stage. onByteS caches
                    // the state and onShortValue sends the result, so the level reply has to come
                    // second.
                    MmiStageCommand stateCommand = new MmiStageCommand(this.partnerSession, 4);
                    stateCommand.stageName = "MmiStageGetSidetoneState";
                    stateCommand.raceId = 11395;
                    stateCommand.raceType = 91;
                    this.partnerSession.stageQueue.offer(stateCommand);
                    this.partnerSession.pollStageQueue();
                    MmiStageCommand levelCommand = new MmiStageCommand(this.partnerSession, 3);
                    levelCommand.stageName = "MmiStageGetSidetoneLevel";
                    levelCommand.raceId = 11395;
                    levelCommand.raceType = 91;
                    this.partnerSession.stageQueue.offer(levelCommand);
                    this.partnerSession.pollStageQueue();
                    this.logger7.d(this.tag, "function = doGetSidetoneStatus-end");
                    return true;
                }
                case GET_GAME_CHAT_MIX_RATIO: {
                    this.logger7.d(this.tag, "function = doGetGameChatMixRatio-begin");
                    // Same stage pattern, with the same race id and type as the sidetone stages;
                    // only the constructor's number and the stage name differ. onByteW answers
                    // with the ratio.
                    MmiStageCommand command = new MmiStageCommand(this.partnerSession, 0);
                    command.stageName = "MmiStageGetGameChatMixRatio";
                    command.raceId = 11395;
                    command.raceType = 91;
                    this.partnerSession.stageQueue.offer(command);
                    this.partnerSession.pollStageQueue();
                    this.logger7.d(this.tag, "function = doGetGameChatMixRatio-end");
                    return true;
                }
                case GET_GAME_MIC_VOLUME: {
                    this.logger7.d(this.tag, "function = doGetGameMicVolume-begin");
                    // onByteK answers with the reported volume, without checking for a running
                    // flow.
                    MmiStageCommand command = new MmiStageCommand(this.partnerSession, 1);
                    command.stageName = "MmiStageGetGameMicVolume";
                    command.raceId = 11395;
                    command.raceType = 91;
                    this.partnerSession.stageQueue.offer(command);
                    this.partnerSession.pollStageQueue();
                    this.logger7.d(this.tag, "function = doGetGameMicVolume-end");
                    return true;
                }
                case GET_ADVANCED_PASSTHROUGH_STATUS: {
                    this.logger7.d(this.tag, "function = doGetAdvancedPassthroughStatus-begin");
                    this.partnerSession.getAdvancedPassthroughStatus();
                    this.logger7.d(this.tag, "function = doGetAdvancedPassthroughStatus-end");
                    return true;
                }
                case GET_ENVIRONMENT_DETECTION_INFO: {
                    this.logger7.d(this.tag, "function = doGetEnvironmentDetectionInfo-begin");
                    // Status is queried before info. A non-zero status makes
                    // onEnvironmentDetectionStatus fail the request. A zero status sends nothing
                    // there, and onEnvironmentDetectionInfo sends the result.
                    this.ancUserTriggerSession.queryStatus();
                    this.ancUserTriggerSession.queryInfo();
                    this.logger7.d(this.tag, "function = doGetEnvironmentDetectionInfo-end");
                    return true;
                }
                case GET_ENVIRONMENT_DETECTION_STATUS: {
                    this.logger7.d(this.tag, "function = doGetEnvironmentDetectionStatus-begin");
                    this.ancUserTriggerSession.queryStatus();
                    this.logger7.d(this.tag, "function = doGetEnvironmentDetectionStatus-end");
                    return true;
                }
                case GET_EAR_CANAL_COMPENSATION_STATUS: {
                    this.logger7.d(this.tag, "doGetEarCanalCompensationStatus-begin");
                    // A fresh object, so nothing from a previous query leaks in. While this flow
                    // runs, ANC status reports store only their UI filter here.
                    // updateEarCanalCompensation compares that filter with the agent filter to set
                    // on/off, then answers.
                    this.earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
                    this.ancUserTriggerSession.setEarCanalStatus(true);
                    this.logger7.d(this.tag, "doGetEarCanalCompensationStatus-end");
                    return true;
                }
                case SET_DEVICE_NAME: {
                    this.logger7.d(this.tag, "function = setDeviceName-begin");
                    // Earbuds with no partner are cancelled. Otherwise partnerExisting tells
                    // setDeviceName whether to relay. OnRespSuccess answers on the plain command's
                    // success when there is no partner, or on the relay command's when there is.
                    if (this.context.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                        cancelFlow(request, "Partner is not found.");
                        this.logger7.d(this.tag, "error = setDeviceName: Partner is not found.");
                    } else {
                        String deviceName = (String) request.params.get("DEVICE_NAME");
                        this.agentSession.setDeviceName(deviceName, this.partnerExisting);
                    }
                    this.logger7.d(this.tag, "function = setDeviceName-end");
                    return true;
                }
                // Maps the UI filter to the device filter number and updates ancSettings. It then
                // either turns ANC off, or turns it on with the new gain, reading and rewriting
                // the ANC NV key when saving. The answer comes from onCancel for a UI filter param
                // of 0, from onReset when not saving, or from the NV write success in
                // OnRespSuccess when saving.
                case SET_ANC_SETTINGS: {
                    this.logger7.d(this.tag, "function = doSetAncSettings-begin");
                    // Unboxing needs the exact types setAncSetting stored; a different boxed type
                    // throws ClassCastException here.
                    int filter = (Integer) request.params.get("ANC_PASSTHRU_FILTER");
                    double gain = (Double) request.params.get("ANC_PASSTHRU_GAIN");
                    boolean saveOrNot = (Boolean) request.params.get("ANC_SAVE_OR_NOT");
                    int ancMode = (Integer) request.params.get("ANC_FILTER_MODE");
                    int syncMode = (Integer) request.params.get("ANC_SYNC_MODE");
                    this.ancSettings.setSaveOrNot(saveOrNot);
                    this.ancSettings.setAncMode(ancMode);
                    // Starts from the stored gains, so only the family the new filter belongs to
                    // changes. ANC filters replace the ANC gain, hybrid and plain passthrough
                    // filters replace the passthrough gain, and the other gain stays as it was.
                    double ancGain = this.ancSettings.getAncGain();
                    double passthruGain = this.ancSettings.getPassthruGain();
                    // device-side filter number for the UI filter
                    int ancPassthruFilter;
                    // filter must be a valid UI_ANC_FILTER ordinal; any other value throws from
                    // the array index. Example: PassThrough2 gives device filter 10 and sets
                    // passthruGain to the requested gain, while ancGain keeps its old value.
                    switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
                        case ANC1:
                            ancPassthruFilter = 1;
                            ancGain = gain;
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
                        case HybridPassThrough1:
                            ancPassthruFilter = 5;
                            passthruGain = gain;
                            break;
                        case HybridPassThrough2:
                            ancPassthruFilter = 6;
                            passthruGain = gain;
                            break;
                        case HybridPassThrough3:
                            ancPassthruFilter = 7;
                            passthruGain = gain;
                            break;
                        case PassThrough1:
                            ancPassthruFilter = 9;
                            passthruGain = gain;
                            break;
                        case PassThrough2:
                            ancPassthruFilter = 10;
                            passthruGain = gain;
                            break;
                        case PassThrough3:
                            ancPassthruFilter = 11;
                            passthruGain = gain;
                            break;
                        // OFF and any other UI value not listed map to device filter 0, which
                        // turns ANC off below.
                        default:
                            ancPassthruFilter = 0;
                            break;
                    }
                    this.ancSettings.setAncGain(ancGain);
                    this.ancSettings.setPassthruGain(passthruGain);
                    this.ancSettings.setAncPassthruFilter(ancPassthruFilter);
                    this.ancSettings.setGain(gain);
                    this.ancSettings.setFilter(filter);
                    // -1 passes through as -1; other values are truncated to a byte, so 1 stays 1
                    // and 300 becomes 44. Both are cast to byte again when sent, so -1 goes out as
                    // 0xFF.
                    int sync = -1;
                    if (syncMode != -1) {
                        sync = (byte) syncMode;
                    }
                    if (ancPassthruFilter == 0) {
                        // The off path returns before any NV read or write, even when saveOrNot is
                        // true; onCancel answers it.
                        this.agentSession.turnOffAnc((byte) sync);
                        return true;
                    }
                    if (saveOrNot) {
                        this.logger7.d(this.tag, "function = readAncNV");
                        // When saving, the NV key is read through partnerSession before ANC is
                        // turned on. The key id and stage name are used as set here.
                        MmiStageReadAncNv readCommand = new MmiStageReadAncNv(this.partnerSession);
                        readCommand.nvKeyId = 57824;
                        readCommand.stageName = "MmiStageReadAncNv1568";
                        this.partnerSession.stageQueue.offer(readCommand);
                        this.partnerSession.pollStageQueue();
                    }
                    this.agentSession.turnOnAnc((byte) ancPassthruFilter, (byte) ancMode, (byte) sync);
                    // The gain is sent as hundredths, truncated: 1.25 becomes 125 and 0.999
                    // becomes 99. The gain sent is the request's gain, whichever family the filter
                    // is in.
                    this.agentSession.setAncGain((short) (int) (gain * 100.0), (byte) sync, false);
                    if (saveOrNot) {
                        this.logger7.d(this.tag, "function = saveAncSettingToNv");
                        // Twelve-byte record. Byte 0 is 1 for a non-zero filter and byte 1 is the
                        // filter; bytes 2 and 3 stay 0. Bytes 4-5 and 6-7 are the ANC and
                        // passthrough gains in hundredths, in the order ByteUtils.shortToBytes
                        // gives. Bytes 8-11 hold the mode from ByteUtils.intToBytes. Values are
                        // read back from ancSettings, so both gains are written, not only the one
                        // just changed.
                        byte[] nvData = new byte[12];
                        int savedFilter = this.ancSettings.getAncPassthruFilter();
                        double savedAncGain = this.ancSettings.getAncGain();
                        double savedPassthruGain = this.ancSettings.getPassthruGain();
                        int savedAncMode = this.ancSettings.getAncMode();
                        if (savedFilter != 0) {
                            nvData[0] = 1;
                        } else {
                            nvData[0] = 0;
                        }
                        nvData[1] = (byte) savedFilter;
                        byte[] ancGainBytes = ByteUtils.shortToBytes((short) (int) (savedAncGain * 100.0));
                        nvData[4] = ancGainBytes[0];
                        nvData[5] = ancGainBytes[1];
                        byte[] passthruGainBytes = ByteUtils.shortToBytes((short) (int) (savedPassthruGain * 100.0));
                        nvData[6] = passthruGainBytes[0];
                        nvData[7] = passthruGainBytes[1];
                        byte[] modeBytes = ByteUtils.intToBytes(savedAncMode);
                        nvData[8] = modeBytes[0];
                        nvData[9] = modeBytes[1];
                        nvData[10] = modeBytes[2];
                        nvData[11] = modeBytes[3];
                        // Writes to the same key read above. When OnRespSuccess sees
                        // WriteNvKeyCommand during this flow, it sends the settings as the result.
                        this.agentSession.saveAncNv(nvData, this.partnerExisting, 57824);
                    }
                    this.logger7.d(this.tag, "function = doSetAncSettings-end");
                    return true;
                }
                case SET_AUTO_PLAY_PAUSE_STATUS: {
                    this.logger7.d(this.tag, "function = doSetAutoPlayPauseStatus-begin");
                    boolean enable_or_not = (Boolean) request.params.get("AUTO_PAUSE_ONOFF");
                    this.partnerSession.setInearEnableStatus(enable_or_not);
                    this.logger7.d(this.tag, "function = doSetAutoPlayPauseStatus-end");
                    return true;
                }
                case SET_AUTO_POWER_OFF_STATUS: {
                    this.logger7.d(this.tag, "function = doSetAutoPowerOffStatus-begin");
                    int miniute = (Integer) request.params.get("AUTO_POWER_OFF_INTERVAL");
                    // Minutes to seconds: 5 becomes 300 and enables the timer. 0 or a negative
                    // value goes with the disabled flag, together with that seconds value.
                    int seconds = miniute * 60;
                    boolean is_enabled = false;
                    if (seconds > 0) {
                        is_enabled = true;
                    }
                    this.partnerSession.setAutoPowerOffStatus(seconds, is_enabled);
                    this.logger7.d(this.tag, "function = doSetAutoPowerOffStatus-end");
                    return true;
                }
                case SET_MULTI_AI_STATUS: {
                    this.logger7.d(this.tag, "function = doSetMultiAiStatus-begin");
                    // Stored before the partner check, so a cancelled request still leaves its
                    // index here.
                    this.multiAiIndex = (Integer) request.params.get("MULTIAI");
                    LogHelper.logInt(new StringBuilder("variable = Ai index: "), this.multiAiIndex, this.logger7, this.tag);

                    if (this.context.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
                        String setAi_errorStr = "Partner is not found.";
                        cancelFlow(request, setAi_errorStr);
                        this.logger7.d(this.tag, "error = doSetMultiAiStatus: " + setAi_errorStr);
                        this.logger7.d(this.tag, "function = doSetMultiAiStatus-end");
                        return true;
                    }

                    // Cleared so that onBoolByte waits for a fresh partner success from this
                    // request before it accepts the agent's.
                    this.partnerAiPending = false;
                    this.agentSession.setLinkMode(this.partnerExisting, (byte) this.multiAiIndex);
                    this.logger7.d(this.tag, "function = doSetMultiAiStatus-end");
                    return true;
                }
                case SET_FIND_MY_BUDS: {
                    this.logger7.d(this.tag, "function = doSetFindMyBuds-begin");
                    int channel = (Integer) request.params.get("DEVICE_CHANNEL");
                    int bhav = (Integer) request.params.get("BEHAVIOR");
                    int mode_value = 0;
                    int side_value = 0;
                    int end_value = 0;
                    // Channel to end value: 0 and 3 give 2, 1 gives 1, anything else 0. Behavior
                    // to flags: 1 sets side, 2 sets mode, 3 sets both, anything else neither.
                    // Example: channel 1 with behavior 3 sends mode 1, side 1, end 1.
                    if (channel == 0) {
                        end_value = 2;
                    }
                    else if (channel == 1) {
                        end_value = 1;
                    }
                    else if (channel == 3) {
                        end_value = 2;
                    }
                    if (bhav == 1) {
                        side_value = 1;
                    }
                    else if (bhav == 2) {
                        mode_value = 1;
                    }
                    else if (bhav == 3) {
                        side_value = 1;
                        mode_value = 1;
                    }
                    // OnRespSuccess answers when the find-me stage succeeds, and only then caches
                    // channel and behavior from this request's params.
                    this.agentSession.setFeatureParams((byte) mode_value, (byte) side_value, (byte) end_value);
                    this.logger7.d(this.tag, "function = doSetFindMyBuds-end");
                    return true;
                }
                case SET_GESTURE_STATUS: {
                    this.logger7.d(this.tag, "function = doSetGestureStatus-begin");
                    // Unchecked cast of the raw list that setGestureStatus stored.
                    List<LorvevelGestureSettings> newSettings = (List<LorvevelGestureSettings>) request.params.get("GESTURELIST");

                    this.logger7.d(this.tag, "state = From API: gesture info: " + describeGestureList(toGestureInfoList(newSettings)));
                    this.logger7.d(this.tag, "state = Got Before: gesture info: " + describeGestureList(GestureStore.gestures));

                    // pending starts as the requested entries, and stored entries for other ids
                    // are appended below. onBoolByte copies pending into gestures only after the
                    // device confirms.
                    GestureStore.pending = toGestureInfoList(newSettings);
                    if (!this.partnerExisting) {
                        // the partner side has odd ids when the agent is right, even ids otherwise
                        boolean toPartner = false;
                        // Example with agentRight true: ids 4 and 6 stay on the agent, but any odd
                        // id such as 5 targets the missing partner and cancels the whole request.
                        for (int i = 0; i < GestureStore.pending.size(); i++) {
                            int gestureId = ((GestureEntry) GestureStore.pending.get(i)).gestureId;
                            if (this.agentRight ? gestureId % 2 == 1 : gestureId % 2 == 0) {
                                toPartner = true;
                                break;
                            }
                        }
                        if (toPartner) {
                            this.logger7.d(this.tag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                            cancelFlow(request, "SetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                    }

                    // Merge step: each stored gesture whose id is not in the request is appended
                    // after the requested ones. Example: stored <1,a> <2,b> <3,c> and a request
                    // <2,x> give pending <2,x> <1,a> <3,c>.
                    for (int i = 0; i < GestureStore.gestures.size(); i++) {
                        boolean matchedId = false;
                        for (int j = 0; j < newSettings.size(); j++) {
                            if (newSettings.get(j).getGestureId() == ((GestureEntry) GestureStore.gestures.get(i)).gestureId) {
                                matchedId = true;
                                break;
                            }
                        }
                        if (!matchedId) {
                            GestureEntry entry = (GestureEntry) GestureStore.gestures.get(i);
                            GestureStore.pending.add(entry);
                        }
                    }

                    this.logger7.d(this.tag, "state = To set after Combined: gesture info: " + describeGestureList(GestureStore.pending));
                    LogHelper.logBoolean(new StringBuilder("state = mIsPartnerExisting: "), this.partnerExisting, this.logger7, this.tag);

                    // setKeyMap is told whether to write the partner too. onBoolByte answers when
                    // the final reload report comes in: the agent's with no partner, the partner's
                    // otherwise.
                    this.agentSession.setKeyMap(this.partnerExisting);
                    this.logger7.d(this.tag, "function = doSetGestureStatus-end");
                    return true;
                }
                case RESET_GESTURE_STATUS: {
                    this.logger7.d(this.tag, "function = doResetGestureStatus-begin");

                    int gestureIDWillReset = (Integer) request.params.get("RESET_GESTURE");

                    // 255 resets everything: pending becomes empty, and on success onBoolByte
                    // empties the stored list too.
                    if (gestureIDWillReset == 255) {
                        GestureStore.pending = new ArrayList<>();
                    } else {
                        LogHelper.logBoolean(new StringBuilder("variable = mIsAgentRight: "), this.agentRight, this.logger7, this.tag);
                        // With no partner, 253 is refused when the agent is right and 254 when it
                        // is left, since that parity belongs to the missing partner.
                        if ((!this.partnerExisting && this.agentRight && gestureIDWillReset == 253) ||
                                (!this.partnerExisting && !this.agentRight && gestureIDWillReset == 254)) {
                            this.logger7.d(this.tag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                            cancelFlow(request, "ResetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }

                        // 254 drops even ids; 253 and any other value drop odd ids. Example:
                        // stored ids 1, 2, 3 and 4 with 254 leave 1 and 3 in pending.
                        int parity = gestureIDWillReset == 254 ? 0 : 1;
                        LogUtil.logNumber("variable = Reset gesture ID: ", gestureIDWillReset, this.logger7, this.tag);
                        this.logger7.d(this.tag, "variable = Got Before: gesture info: " + describeGestureList(GestureStore.gestures));

                        ArrayList<GestureEntry> updatedList = new ArrayList<>();
                        for (int i = 0; i < GestureStore.gestures.size(); i++) {
                            if ((((GestureEntry) GestureStore.gestures.get(i)).gestureId % 2) != parity) {
                                updatedList.add((GestureEntry) GestureStore.gestures.get(i));
                            }
                        }
                        GestureStore.pending = updatedList;
                    }

                    this.logger7.d(this.tag, "variable = To set after Combined: gesture info: " + describeGestureList(GestureStore.pending));
                    LogHelper.logBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger7, this.tag);
                    this.agentSession.setKeyMap(this.partnerExisting);
                    this.logger7.d(this.tag, "function = doResetGestureStatus-end");
                    return true;
                }
                case SET_SMART_SWITCH_STATUS: {
                    this.logger7.d(this.tag, "function = doSetSmartSwitchStatus-begin");
                    int status = (Integer) request.params.get("SMART_SWITCH_STATUS");
                    // 1 and 2 map to setAudioFlag false and true, the same 1/2 encoding the get
                    // results use; other values send nothing.
                    if (status == 1) {
                        this.agentSession.setAudioFlag(false);
                    } else if (status == 2) {
                        this.agentSession.setAudioFlag(true);
                    }
                    this.logger7.d(this.tag, "function = doSetSmartSwitchStatus-end");
                    return true;
                }
                case SET_TOUCH_STATUS: {
                    this.logger7.d(this.tag, "function = doSetTouchStatus-begin");
                    int touchStatus = (Integer) request.params.get("TOUCH_STATUS");
                    if (touchStatus == 0) {
                        this.partnerSession.setTouchStatus(false);
                    } else if (touchStatus == 1) {
                        this.partnerSession.setTouchStatus(true);
                    }
                    this.logger7.d(this.tag, "function = doSetTouchStatus-end");
                    return true;
                }
                case SET_SHARE_MODE: {
                    this.logger7.d(this.tag, "function = doSetShareMode-begin");
                    // The cast to Byte matches the byte that setShareMode stored.
                    // onShareModeStatus answers.
                    byte share_mode_on_off = (Byte) request.params.get("SHARE_MODE_ONOFF");
                    this.partnerSession.setShareMode(share_mode_on_off);
                    this.logger7.d(this.tag, "function = doSetShareMode-end");
                    return true;
                }
                case SET_SIDETONE_STATUS: {
                    this.logger7.d(this.tag, "function = doSetSidetoneStatus-begin");
                    LorvevelSidetoneInfo sidetoneInfo = (LorvevelSidetoneInfo) request.params.get("KEY_SIDETONE_INFO");
                    // State is set before level, as two separate commands.
                    this.partnerSession.setSidetoneState(sidetoneInfo.isOn());
                    this.partnerSession.setSidetoneLevel(sidetoneInfo.getLevel());
                    this.logger7.d(this.tag, "function = doSetSidetoneStatus-end");
                    return true;
                }
                case SET_GAME_CHAT_MIX_RATIO: {
                    this.logger7.d(this.tag, "function = doSetGameChatMixRatio-begin");
                    Integer ratio = (Integer) request.params.get("KEY_GAME_CHAT_MIX_RATIO");
                    // Accepts 0 to 20 inclusive; 21 or -1 is cancelled with the value in the
                    // message. A null here would throw when unboxed for the comparison.
                    if (ratio > 20 || ratio < 0) {
                        String errorString = String.format("SetGameChatMixRatio: invalid value = %d.", ratio);
                        this.logger7.d(this.tag, "error = " + errorString);
                        cancelFlow(request, errorString);
                    }
                    else {
                        this.partnerSession.setGameChatMixRatio(ratio);
                        this.logger7.d(this.tag, "function = doSetGameChatMixRatio-end");
                    }
                    return true;
                }
                case SET_GAME_MIC_VOLUME: {
                    this.logger7.d(this.tag, "function = doSetGameMicVolume-begin");
                    Integer volume = (Integer) request.params.get("KEY_GAME_MIC_VOLUME");
                    // Accepts 0 to 100 inclusive, checked the same way as the mix ratio.
                    if (volume > 100 || volume < 0) {
                        String errorString = String.format("SetGameMicVolume: invalid value = %d.", volume);
                        this.logger7.d(this.tag, "error = " + errorString);
                        cancelFlow(request, errorString);
                    }
                    else {
                        this.partnerSession.setGameMicVolume(volume);
                        this.logger7.d(this.tag, "function = doSetGameMicVolume-end");
                    }
                    return true;
                }
                case SET_ADVANCED_PASSTHROUGH_STATUS: {
                    this.logger7.d(this.tag, "function = doSetAdvancedPassthroughStatus-begin");
                    int adv_passthru_status = (Integer) request.params.get("ADVANCED_PASSTHROUGH_STATUS");
                    if (adv_passthru_status == 0) {
                        this.partnerSession.setAdvancedPassthroughStatus(false);
                    }
                    else if (adv_passthru_status == 1) {
                        this.partnerSession.setAdvancedPassthroughStatus(true);
                    }
                    this.logger7.d(this.tag, "function = doSetAdvancedPassthroughStatus-end");
                    return true;
                }
                case START_ANC_USER_TRIGGER: {
                    this.logger7.d(this.tag, "doStartAncUserTrigger-begin");
                    String inputPath = (String) request.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                    String outputPath = (String) request.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");
                    // Checks the context's partner flag, not this object's, and only while the
                    // trigger session's triggerBusy flag is set.
                    if (this.ancUserTriggerSession.triggerBusy && !this.context.partnerExisting) {
                        String msg = "ANC user trigger init fail, please check partner is connected.";
                        this.logger7.d(this.tag, "StartAncUserTrigger: " + msg);
                        cancelFlow(request, msg);
                        return true;
                    }
                    // On failure, the utility's lastError text is appended to the cancel message.
                    if (!AncUserTriggerUtil.validate(inputPath, outputPath)) {
                        String msg = "ANC user trigger init fail, " + AncUserTriggerUtil.lastError;
                        LogUtil.logConcat(this.logger7, "StartAncUserTrigger: ", msg, this.tag);
                        cancelFlow(request, msg);
                        return true;
                    }

                    int libVersion;
                    try {
                        // The library version is only logged. A thrown Exception leaves -1, and
                        // its message goes to android.util.Log.
                        libVersion = NativeAnc1568.getLibVersion();
                    } catch (Exception e) {
                        Log.e("b", e.getMessage());
                        libVersion = -1;
                    }
                    LogUtil.logNumber("lib_version = ", libVersion, this.logger7, this.tag);

                    int checkFileStatus = -1;
                    try {
                        // Status 1 and 2 stop the request with their messages. Any other value,
                        // including the -1 left when the call throws, goes on to start the
                        // trigger.
                        checkFileStatus = NativeAnc1568.checkInputFile(AncUserTriggerUtil.inputFile);
                    } catch (Exception e) {
                        Log.e("b", e.getMessage());
                    }
                    LogUtil.logNumber("check_file_status = ", checkFileStatus, this.logger7, this.tag);

                    if (checkFileStatus == 1) {
                        String msg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
                        cancelFlow(request, msg);
                        return true;
                    }
                    else if (checkFileStatus == 2) {
                        String msg = "ANC user trigger init fail, version error in ut_para.txt file.";
                        cancelFlow(request, msg);
                        return true;
                    }

                    // onAncUserTriggerStatus sends the result while this flow is running.
                    this.ancUserTriggerSession.startUserTrigger(this.partnerExisting, this.agentRight);
                    this.logger7.d(this.tag, "doStartAncUserTrigger-end");
                    return true;
                }
                case STOP_ANC_USER_TRIGGER: {
                    this.logger7.d(this.tag, "doStopAncUserTrigger-begin");
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                    // Answers straight from the snapshot taken in stopAncUserTrigger: true on
                    // success, or a cancel when the trigger was not running. Nothing is sent to
                    // the device here.
                    if (this.ancUserTriggerRunning) {
                        msg.setMsgContent(true);
                        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                    else {
                        String failMsg = "ANC user trigger isn't running.";
                        cancelFlow(request, failMsg);
                    }
                    this.logger7.d(this.tag, "doStopAncUserTrigger-end");
                    return true;
                }
                case RESTORE_ANC_USER_TRIGGER_COEF: {
                    this.logger7.d(this.tag, "doRestoreAncUserTriggerCoef-begin");
                    this.ancUserTriggerSession.restoreCoef(this.partnerExisting);
                    this.logger7.d(this.tag, "doRestoreAncUserTriggerCoef-end");
                    return true;
                }
                case UPDATE_ANC_USER_TRIGGER_COEF: {
                    this.logger7.d(this.tag, "doUpdateAncUserTriggerCoef-begin");
                    // The values are copied into an AncUserTriggerData for the session.
                    // onHeartbeat answers by echoing the same params.
                    AncUserTriggerData data = new AncUserTriggerData();
                    data.leftOffset = (Integer) request.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                    data.rightOffset = (Integer) request.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                    data.leftData = (byte[]) request.params.get("LEFT_USER_TRIGGER_COEF");
                    data.rightData = (byte[]) request.params.get("RIGHT_USER_TRIGGER_COEF");
                    this.ancUserTriggerSession.updateCoef(this.partnerExisting, data);
                    this.logger7.d(this.tag, "doUpdateAncUserTriggerCoef-end");
                    return true;
                }
                case SET_ENVIRONMENT_DETECTION_STATUS: {
                    this.logger7.d(this.tag, "function = doSetEnvironmentDetectionStatus-begin");
                    int enableStatus = (Integer) request.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                    if (enableStatus == 0) {
                        this.ancUserTriggerSession.setDetectionEnabled(false);
                    } else if (enableStatus == 1) {
                        this.ancUserTriggerSession.setDetectionEnabled(true);
                    }
                    this.logger7.d(this.tag, "function = doSetEnvironmentDetectionStatus-end");
                    return true;
                }
                case SET_EAR_CANAL_COMPENSATION_STATUS: {
                    this.logger7.d(this.tag, "doSetEarCanalCompensationStatus-begin");
                    // Only the on/off field of the request is kept. updateEarCanalCompensation
                    // later checks that choice against the device's status and applies a filter,
                    // and onHeartbeat sends the result.
                    int settingEarCanalOnOff = ((LorvevelEarCanalCompensationInfo) request.params.get("EAR_CANAL_COMPENSATION_STATUS")).getEarCanalCompensationOnOff();
                    this.earCanalCompensationInfo.setEarCanalCompensationOnOff(settingEarCanalOnOff);
                    this.ancUserTriggerSession.setEarCanalStatus(false);
                    this.logger7.d(this.tag, "doSetEarCanalCompensationStatus-end");
                    return true;
                }
                // Any other type with no execution object does nothing and still returns true.
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Turns a command-success report, named by the simple class name of the stage or command that
     * finished, into a result for the running flow. Which name counts for a device name depends on
     * partnerExisting: the plain raw data command without a partner, the relay command with one. A
     * WriteNvKeyCommand success answers only SET_ANC_SETTINGS, and other names are ignored.
     */
    @Override
    public final void OnRespSuccess(String respType) {
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        if (respType.equals(MmiStageFindMe.class.getSimpleName())) {
            this.logger7.d(this.tag, "state = OnRespSuccess - MmiStageFindMe");

            LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
            if (this.context.runningFlow != null) {
                // Cached only now, after the device has accepted the find-me command, so
                // GET_FIND_MY_BUDS reflects the last request that succeeded.
                this.deviceChannel = (Integer) this.context.runningFlow.params.get("DEVICE_CHANNEL");
                this.behavior      = (Integer) this.context.runningFlow.params.get("BEHAVIOR");
                info.setTargetDeviceChannel(this.deviceChannel);
                info.setBehavior(this.behavior);
            }
            LorvevelBaseMsg msg = new LorvevelMyBudsMsg(info);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else if (!this.partnerExisting && respType.equals(RawDataCommand.class.getSimpleName())) {
            this.logger7.d(this.tag, "state = OnRespSuccess - SetClassicDeviceName");

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (this.context.runningFlow != null) {
                msg.setMsgContent((String) this.context.runningFlow.params.get("DEVICE_NAME"));
            }
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else if (this.partnerExisting && respType.equals(RawDataRelayCommand.class.getSimpleName())) {
            this.logger7.d(this.tag, "state = OnRespSuccess - SetClassicDeviceNameRelay");

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (this.context.runningFlow != null) {
                msg.setMsgContent((String) this.context.runningFlow.params.get("DEVICE_NAME"));
            }
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else if (respType.equals(WriteNvKeyCommand.class.getSimpleName())) {
            this.logger7.d(this.tag, "state = OnRespSuccess - MmiStage_WriteNV");
            FlowRequest runningFlow = this.context.runningFlow;
            if (runningFlow.type == FlowType.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> settings = new LinkedList<>();
                // The list handed to the message holds the shared ancSettings instance with the
                // values SET_ANC_SETTINGS stored.
                settings.add(this.ancSettings);
                LorvevelBaseMsg msg = new LorvevelAncStatusMsg(settings);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Completes three flows by the running flow's type; other types get nothing. Restore reports
     * status 1 with the default filter. Update reports status 0 and echoes the request's offsets
     * and coefficients. The ear canal set reports the compensation filter when on/off is 1, or the
     * default filter otherwise.
     */
    @Override
    public final void onHeartbeat() {
        this.logger7.d(this.tag, "OnAncTurnOn");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        if (this.context.runningFlow.type == FlowType.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings status = new LorvevelAncUserTriggerSettings();
            status.setStatus(1);
            status.setFilter(ConfigParams.VALUE_DEFAULT_0);
            LorvevelBaseMsg restoreAncUtTriggerMsg = new LorvevelBaseMsg();
            restoreAncUtTriggerMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            restoreAncUtTriggerMsg.setMsgContent(status);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, restoreAncUtTriggerMsg);
        }
        else if (this.context.runningFlow.type == FlowType.UPDATE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings status = new LorvevelAncUserTriggerSettings();
            status.setStatus(0);
            status.setFilter(ConfigParams.VALUE_DEFAULT_0);
            status.setLeftAncOffset((Integer) this.context.runningFlow.params.get("LEFT_USER_UNAWARE_THRESHOLD"));
            status.setRightAncOffset((Integer) this.context.runningFlow.params.get("RIGHT_USER_UNAWARE_THRESHOLD"));
            status.setLeftAncData((byte[]) this.context.runningFlow.params.get("LEFT_USER_TRIGGER_COEF"));
            status.setRightAncData((byte[]) this.context.runningFlow.params.get("RIGHT_USER_TRIGGER_COEF"));
            LorvevelBaseMsg updateTriggerCoefMsg = new LorvevelBaseMsg();
            updateTriggerCoefMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            updateTriggerCoefMsg.setMsgContent(status);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, updateTriggerCoefMsg);
        }
        else if (this.context.runningFlow.type == FlowType.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg earCanalCompensationInfoMsg = new LorvevelBaseMsg();
            earCanalCompensationInfoMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                this.earCanalCompensationInfo.setFilter(this.earCanalCompensationInfo.getEarCanalCompensationFilter());
            } else {
                this.earCanalCompensationInfo.setFilter(this.earCanalCompensationInfo.getDefaultFilter());
            }
            earCanalCompensationInfoMsg.setMsgContent(this.earCanalCompensationInfo);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, earCanalCompensationInfoMsg);
        }
    }

    /**
     * The game mode flag becomes the smart switch result: true is 2 and false is 1, the same
     * encoding setSmartSwitchStatus takes.
     */
    @Override
    public final void onEnabled(boolean enableOrNot) {
        this.logger7.d(this.tag, "function = onGameModeStateChanged");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg gameStatusMsg = new LorvevelBaseMsg();
        gameStatusMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        gameStatusMsg.setMsgContent(enableOrNot ? 2 : 1);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, gameStatusMsg);
    }

    /**
     * Records the partner flag in this object and in the context before checking for a running
     * flow, so the state changes even when no request is waiting. Only GET_TWS_CONNECT_STATUS gets
     * an answer from it.
     */
    @Override
    public final void onToggle(boolean exist) {
        this.logger7.d(this.tag, "function = notifyPartnerIsExisting");
        this.partnerExisting = exist;
        this.context.setPartnerExisting(this.partnerExisting);

        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        if (this.context.runningFlow.type == FlowType.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.TWS_STATUS);
            msg.setMsgContent(this.partnerExisting);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * This and the next two callbacks only log when no flow is running; they produce no result.
     */
    @Override
    public final void onClosed() {
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onPaused() {
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onFinish() {
        this.logger7.d(this.tag, "function = notifySetVaIndex");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
        }
    }

    /**
     * agentRight is stored at once, but device channels are set only while a flow is running.
     * Agent right gives the agent STEREO_RIGHT and the partner STEREO_LEFT; false gives the
     * reverse.
     */
    @Override
    public final void onFlag(boolean isRight) {
        this.logger7.d(this.tag, "function = notifyAgentIsRight: " + isRight);
        this.agentRight = isRight;

        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        if (isRight) {
            this.agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        }
        else {
            this.agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * Firmware version by role: the agent role id goes to agentDevice and any other role to
     * partnerDevice. The report is dropped when no flow is running.
     */
    @Override
    public final void onByteText(byte role, String version) {
        String s = "function = notifyFwVersion: role: " + (int) role + "; version: " + version;
        this.logger7.d(this.tag, s);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        if (role == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setFirmwareVer(version);
        }
        else {
            this.partnerDevice.setFirmwareVer(version);
        }
    }

    /**
     * Final step of GET_DEVICE_INFO: vid and pid are stored, with pid also used as the mid. An
     * agent report sends a one-device list only when no partner exists; a report for any other
     * role sends agent and partner together. There is no running-flow check; with no running flow,
     * sendResult dispatches nothing but still asks for the next flow.
     */
    @Override
    public final void onNamedText(byte role, String vid, String pid) {
        LogUtil.logNumber("function = notifyFwInfo: role: ", role, this.logger7, this.tag);
        if (role == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setDeviceVid(vid);
            this.agentDevice.setDevicePid(pid);
            this.agentDevice.setDeviceMid(pid);
            if (!this.partnerExisting) {
                LinkedList<LorvevelDevice> devices = new LinkedList<>();
                devices.add(this.agentDevice);
                LorvevelDeviceInfoMsg msg = new LorvevelDeviceInfoMsg(devices);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
            return;
        }
        this.partnerDevice.setDeviceVid(vid);
        this.partnerDevice.setDevicePid(pid);
        this.partnerDevice.setDeviceMid(pid);
        LinkedList<LorvevelDevice> devices = new LinkedList<>();
        devices.add(this.agentDevice);
        devices.add(this.partnerDevice);
        LorvevelDeviceInfoMsg msg = new LorvevelDeviceInfoMsg(devices);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * ANC status with mode. During GET_EAR_CANAL_COMPENSATION_STATUS, only the UI filter mapped by
     * ancFilterAction is stored and ancSettings stays untouched. Otherwise the gain is stored in
     * the UI scale, 125 becoming 1.25, together with the device filter and mode. No result is sent
     * here.
     */
    @Override
    public final void onByteShortByte(byte status, short gain, byte mode) {
        StringBuilder builder = new StringBuilder("notifyAncStatus, status = ").append(status).append(", gain = ")
                .append(gain).append(", mode = ");
        LogHelper.logInt(builder, mode, this.logger7, this.tag);
        if (this.context.runningFlow != null && this.context.runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setFilter(ancFilterAction(status));
            return;
        }
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncGain((double) gain / 100.0);
        this.ancSettings.setAncPassthruFilter((int) status);
        this.ancSettings.setAncMode((int) mode);
    }

    /**
     * Same as the three-argument report but without a mode, so the mode in ancSettings keeps its
     * old value.
     */
    @Override
    public final void onByteShort(byte data, short gain) {
        this.logger7.d(this.tag, "notifyAncStatus");
        if (this.context.runningFlow != null && this.context.runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setFilter(ancFilterAction(data));
            return;
        }
        this.logger7.d(this.tag, "function = notifyAncStatus");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncGain((double) gain / 100.0);
        this.ancSettings.setAncPassthruFilter((int) data);
    }

    /**
     * Seconds to whole minutes by integer division: 300 gives 5 and 90 gives 1. There is no
     * running-flow check.
     */
    @Override
    public final void notifyAutoPowerOffStatus(int second) {
        this.logger7.d(this.tag, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg autoPowerOffMsg = new LorvevelBaseMsg();
        autoPowerOffMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        autoPowerOffMsg.setMsgContent(second / 60);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, autoPowerOffMsg);
    }

    /**
     * An empty name that is not flagged as default is ignored, so the device keeps its earlier
     * name; an empty default name is stored. The agent role id goes to agentDevice and any other
     * role to partnerDevice. Nothing is sent here.
     */
    @Override
    public final void onFlagString(byte role, boolean isDefault, String deviceName) {
        StringBuilder builder = new StringBuilder("function = notifyDeviceName: role: ").append(role)
                .append("; deviceName: ").append(deviceName).append("; isDefault: ");
        LogHelper.logBoolean(builder, isDefault, this.logger7, this.tag);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (deviceName.length() == 0 && !isDefault) {
            return;
        }
        if (role == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setDeviceName(deviceName);
            return;
        }
        this.partnerDevice.setDeviceName(deviceName);
    }

    public final void OnDeviceStatus(byte status, byte data) {}

    /**
     * Battery level per role. Levels are stored whatever flow is running, but a message goes out
     * only for GET_BATTERY_INFO, and only on the last expected reply. Example: a request made with
     * a partner gets the agent level first, which is not last, and then the partner level, which
     * sends both. Without a partner the agent level is last, and the partner level is set to -1.
     */
    @Override
    public final void onBytePair(byte role, byte level) {
        String ss = LogHelper.describePair(role, level, "function = OnBattery: role: ", "; level: ");
        this.logger7.d(this.tag, ss);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        // the agent's report completes the query only when no partner was requested
        boolean isLastResponse;
        if (role == DeviceRole2.AGENT.getId()) {
            isLastResponse = !this.context.runningFlow.partnerExisting;
        }
        else {
            // A role that is neither agent nor partner counts as not last, but its level is still
            // stored on the partner device below.
            isLastResponse = role == DeviceRole2.PARTNER.getId();
        }

        if (role == DeviceRole2.AGENT.getId()) {
            this.agentDevice.setBatteryInfo(level);
            if (isLastResponse) {
                this.partnerDevice.setBatteryInfo(-1);
            }
        }
        else {
            this.partnerDevice.setBatteryInfo(level);
        }

        if (isLastResponse && this.context.runningFlow.type == FlowType.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(this.agentDevice.getBatteryInfo());
            info.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Answers only GET_ENVIRONMENT_DETECTION_INFO. The agent and partner values swap places by
     * agentRight. With agentRight marking the agent as the right bud, the fourth constructor
     * argument is always the left bud's value and the fifth the right bud's.
     */
    @Override
    public final void onEnvironmentDetectionInfo(EnvironmentDetectionData environment) {
        this.logger7.d(this.tag, "function = notifyEnvironmentDetectionInfo");

        if (this.context.runningFlow == null
                || this.context.runningFlow.type != FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            return;
        }

        LorvevelBaseMsg featureMsg = new LorvevelBaseMsg();
        featureMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
        LorvevelEnvironmentDetectionInfo lorvevelEnvironmentDetectionInfo;

        if (this.agentRight) {
            lorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                    environment.status,
                    environment.level,
                    environment.threshold,
                    environment.partnerValue,
                    environment.agentValue);
        }
        else {
            lorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                    environment.status,
                    environment.level,
                    environment.threshold,
                    environment.agentValue,
                    environment.partnerValue);
        }

        featureMsg.setMsgContent(lorvevelEnvironmentDetectionInfo);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, featureMsg);
    }

    /**
     * Only for START_ANC_USER_TRIGGER. It copies the status, filter and both sides' offsets and
     * coefficients into the result. It then sends the session a module 300 device-data update,
     * built from a zero offset, so both gains are 0.0, and a constant made from two fixed bytes.
     */
    @Override
    public final void onAncUserTriggerStatus(AncUserTriggerData data) {
        short offset = ByteUtils.bytesToShort((byte) 0x00, (byte) 0x00);

        if (this.context.runningFlow != null &&
                this.context.runningFlow.type == FlowType.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings status = new LorvevelAncUserTriggerSettings();
            status.setStatus(data.status);
            status.setFilter(data.filter);
            status.setLeftAncOffset(data.leftOffset);
            status.setLeftAncData(data.leftData);
            status.setRightAncOffset(data.rightOffset);
            status.setRightAncData(data.rightData);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(status);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

            double gain = (double) offset / 100.0;
            short RightUserAwareGain = ByteUtils.bytesToShort((byte) 0x20, (byte) 0xAC);
            EnvironmentDetectionData triggerInfo = new EnvironmentDetectionData(
                    0,
                    gain,
                    gain,
                    offset,
                    RightUserAwareGain);
            this.logger7.d(this.tag, "notifyUpdateDeviceData: module id = 300");
            this.ancUserTriggerSession.updateDeviceData(300, triggerInfo);
        }
    }


    /**
     * Reported ratio as the result, with no running-flow check; sendResult dispatches only when a
     * flow is running, but always asks for the next flow.
     */
    @Override
    public final void onByteW(byte ratio) {
        String ss = "function = notifyGameChatMixRatio";
        this.logger7.d(this.tag, ss);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMessage(msg, LorvevelMessageID.GAME_CHAT_MIX_RATIO, ratio);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Same pattern as onByteW, for the game mic volume.
     */
    @Override
    public final void onByteK(byte volume) {
        String ss = "function = notifyGameMicVolume";
        this.logger7.d(this.tag, ss);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMessage(msg, LorvevelMessageID.GAME_MIC_VOLUME, volume);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Leakage result: only status 0 with a three-byte block starting with 1 produces an answer.
     * Byte 1 is the agent's value and byte 2 the partner's, placed on the right or left side by
     * agentRight. Other statuses and shapes send nothing.
     */
    @Override
    public final void onByteBlock(byte status, byte[] data) {
        this.logger7.d(this.tag, "function = notifyLeakageDetectionStatus");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (status == 0) {
            if (data[0] == 1 && data.length == 3) {
                LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                if (this.agentRight) {
                    sealingInfo.setRightSealing((data[1] == 0) ? 0 : data[1]);
                    sealingInfo.setLeftSealing ((data[2] == 0) ? 0 : data[2]);
                }
                else {
                    sealingInfo.setLeftSealing ((data[1] == 0) ? 0 : data[1]);
                    sealingInfo.setRightSealing((data[2] == 0) ? 0 : data[2]);
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                msg.setMsgContent(sealingInfo);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Gesture query answer for the report's channel. Only one report answers: the agent's when no
     * partner exists, the partner's otherwise; other channels answer nothing. The GESTURE param
     * then picks all entries, one parity, or one id from GestureStore.gestures, copying entries
     * into the result.
     */
    @Override
    public final void onByte(byte channel) {
        this.logger7.d(this.tag, "function = notifyGetKeyMap");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "error = mRunningFlow is null");
            return;
        }
        if (this.context.runningFlow.type != FlowType.GET_GESTURE_STATUS) {
            return;
        }
        boolean agentMatched = false;

        if (channel == DeviceRole2.AGENT.getId()) {
            agentMatched = !this.partnerExisting;
        }
        else if (channel == DeviceRole2.PARTNER.getId()) {
            agentMatched = true;
        }

        int gestureIdRequested = (Integer) this.context.runningFlow.params.get("GESTURE");
        List<GestureEntry> filtered = new ArrayList<>();

        if (gestureIdRequested == 0xff) {
            if (agentMatched) {
                this.logger7.d(this.tag, "state = GetGestureInfo: return all gesture info: " + describeGestureList(GestureStore.gestures));
                LorvevelBaseMsg msg = new LorvevelGestureMsg(toGestureSettingsList(GestureStore.gestures));
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
        else if (gestureIdRequested == 0xfe || gestureIdRequested == 0xfd) {
            if (agentMatched) {
                // 0xfe keeps even ids and 0xfd odd ones. An empty selection fails the flow instead
                // of returning an empty list. Example: stored ids 1, 2 and 3 with 0xfd return 1
                // and 3.
                int parity = (gestureIdRequested == 0xfe) ? 0 : 1;
                GestureEntry source;
                for (int i = 0; i < GestureStore.gestures.size(); i++) {
                    source = (GestureEntry) GestureStore.gestures.get(i);
                    if (source.gestureId % 2 == parity) {
                        GestureEntry copy = new GestureEntry();
                        copy.gestureId = source.gestureId;
                        copy.actionId = source.actionId;
                        filtered.add(copy);
                    }
                }
                if (filtered.size() > 0) {
                    this.logger7.d(this.tag, "state = GetGestureInfo: total gesture info: " + describeGestureList(GestureStore.gestures));
                    this.logger7.d(this.tag, "state = GetGestureInfo: returned gesture info: " + describeGestureList(filtered));
                    LorvevelBaseMsg msg = new LorvevelGestureMsg(toGestureSettingsList(filtered));
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
                else {
                    String failStr = "It can't get corresponding gesture action id.";
                    this.logger7.d(this.tag, "error = notifyGetGestureInfo: " + failStr);
                    failFlow(this.context.runningFlow, failStr);
                }
            }
        }
        else if (agentMatched) {
            // The first stored entry with the requested id is returned alone; no match fails the
            // flow.
            boolean foundMatchingGestureId = false;
            for (int i = 0; i < GestureStore.gestures.size(); i++) {
                GestureEntry source = (GestureEntry) GestureStore.gestures.get(i);
                if (source.gestureId == gestureIdRequested) {
                    foundMatchingGestureId = true;
                    GestureEntry copy = new GestureEntry();
                    copy.gestureId = source.gestureId;
                    copy.actionId = source.actionId;
                    filtered.add(copy);
                    this.logger7.d(this.tag, "state = GetGestureInfo: total gesture info: " + describeGestureList(GestureStore.gestures));
                    this.logger7.d(this.tag, "state = GetGestureInfo: returned gesture info: " + describeGestureList(filtered));
                    LorvevelBaseMsg msg = new LorvevelGestureMsg(toGestureSettingsList(filtered));
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    break;
                }
            }

            if (!foundMatchingGestureId) {
                String failStr = "It can't get corresponding gesture action id.";
                this.logger7.d(this.tag, "error = notifyGetGestureInfo: " + failStr);
                failFlow(this.context.runningFlow, failStr);
            }
        }
    }

    /**
     * Device mode plus one: 0 becomes 1 and 1 becomes 2, matching the smart switch encoding.
     */
    @Override
    public final void onStatusByte(byte mode) {
        this.logger7.d(this.tag, "function = notifyGameModeState");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg status = new LorvevelBaseMsg();
        status.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        status.setMsgContent(mode + 1);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, status);
    }

    /**
     * Share mode report. With a running flow it is that flow's result. Without one it goes out as
     * a pushed SHARE_MODE_STATE notification through updateGlobalResult.
     */
    @Override
    public final void onByteH(byte mode) {
        this.logger7.d(this.tag, "function = notifyShareModeState: " + ByteUtils.hexByte(mode));
        LorvevelShareModeInfo info = new LorvevelShareModeInfo(mode);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(info);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Status 0 answers with STATE_SET_SUCCESS; any other status fails the flow, with the status in
     * hex.
     */
    @Override
    public final void onShareModeStatus(byte status) {
        LogHelper.logByte(status, new StringBuilder("function = notifySetShareModeStatus: "), this.logger7, this.tag);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "error = mRunningFlow is null");
            return;
        }
        if (status == 0) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            msg.setMsgContent(info);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            String err = "Failed to set share mode: status= " + ByteUtils.hexByte(status);
            failFlow(this.context.runningFlow, err);
        }
    }

    /**
     * Only caches the state; onShortValue sends it together with the level.
     */
    @Override
    public final void onByteS(byte state) {
        this.logger7.d(this.tag, "function = notifySidetoneState");
        if (state == 0) {
            this.sidetoneOn = false;
        }
        else {
            this.sidetoneOn = true;
        }
    }

    /**
     * Sends the level with the cached state, without a running-flow check.
     */
    @Override
    public final void onShortValue(short level) {
        this.logger7.d(this.tag, "function = notifySidetoneLevel");
        LorvevelSidetoneInfo info = new LorvevelSidetoneInfo(this.sidetoneOn, level);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msg.setMsgContent(info);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Status codes 1 to 4 carry fixed hints, and any other non-zero code gives "unknown error".
     * For the GET and SET status flows, status 0 succeeds with the data byte as an int, and any
     * other status fails with its hint. For the info flow, only failures answer here; a success
     * waits for onEnvironmentDetectionInfo.
     */
    @Override
    public final void onEnvironmentDetectionStatus(byte status, byte data) {
        if (this.context.runningFlow == null) {
            return;
        }
        if (this.context.runningFlow.type == FlowType.GET_ENVIRONMENT_DETECTION_STATUS ||
                this.context.runningFlow.type == FlowType.SET_ENVIRONMENT_DETECTION_STATUS) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            String statusStr = "unknown error";
            if (status == 0) {
                msg.setMsgContent((int) data);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            else if (status == 1) {
                statusStr = "Please turn on ANC.";
            }
            else if (status == 2) {
                statusStr = "Please check partner status.";
            }
            else if (status == 3) {
                statusStr = "Please check feature enable status.";
            }
            else if (status == 4) {
                statusStr = "Please turn off PassThrough.";
            }
            msg.setMsgContent(statusStr);
            sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
        else if (this.context.runningFlow.type == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (status != 0) {
                String statusStr = "unknown error";
                if (status == 1) {
                    statusStr = "Please turn on ANC.";
                }
                else if (status == 2) {
                    statusStr = "Please check partner status.";
                }
                else if (status == 3) {
                    statusStr = "Please check feature enable status.";
                }
                else if (status == 4) {
                    statusStr = "Please turn off PassThrough.";
                }
                msg.setMsgContent(statusStr);
                sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    /**
     * Values other than 0 and 1 fail, though the value still goes into the message.
     */
    @Override
    public final void onTouchStatusByte(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMessage(msg, LorvevelMessageID.TOUCH_STATUS, status);
        if (status != 0 && status != 1)
            sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
        else
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Same 0/1 rule as the touch status, for advanced passthrough.
     */
    @Override
    public final void onByteU(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMessage(msg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status);
        if (status != 0 && status != 1)
            sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
        else
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Masking with 0xff makes the signed byte -1 compare as 255, the failure marker; any other
     * non-zero value means enabled.
     */
    @Override
    public final void onAutoPlayPauseStatus(byte enableOrNot) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        if ((enableOrNot & 0xff) == 255) {
            sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
            return;
        }
        msg.setMsgContent(enableOrNot != 0);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Error report. Flows with a resultListener get the FAIL text through it. Others get a FAIL
     * message with the running flow's message id through sendResult, which also starts the next
     * flow.
     */
    @Override
    public final void onStopped(String errorMsg) {
        LogUtil.logConcat(this.logger7, "function = onStopped: ", errorMsg, this.tag);
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        boolean res = failFlowWithMessage(this.context.runningFlow, errorMsg);
        if (!res) {
            LorvevelBaseMsg msg = null;
            if (this.context.runningFlow != null) {
                this.logger7.d(this.tag, "onStopped: " + this.context.runningFlow.type);
                msg = new LorvevelBaseMsg();
                msg.setMessageId(this.context.runningFlow.messageId);
                msg.setMsgContent("FAIL: " + errorMsg);
            }
            sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Same split as onStopped, with STATUS_TIMEOUT and a TIMEOUT text naming the flow type.
     */
    @Override
    public final void onResponseTimeout() {
        FlowRequest currentFlow = this.context.runningFlow;
        if (currentFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }

        String errorMsg = LogHelper.concat("TIMEOUT: ", "" + this.context.runningFlow.type);
        boolean res = sendFlowResult(currentFlow, LorvevelStatusCode.STATUS_TIMEOUT, errorMsg);
        if (!res) {
            LorvevelBaseMsg msg = null;
            if (this.context.runningFlow != null) {
                this.logger7.d(this.tag, "error = onResponseTimeout: " + this.context.runningFlow.type);
                msg = new LorvevelBaseMsg();
                msg.setMessageId(this.context.runningFlow.messageId);
                msg.setMsgContent("TIMEOUT: " + this.context.runningFlow.type);
            }
            sendResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
        }
    }

    /**
     * flowObj only supplies the message id: sendResult delivers the FAIL message to
     * context.runningFlow, whatever flowObj is.
     */
    public final void failFlow(FlowRequest flowObj, String msg) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.messageId);
        result.setMsgContent("FAIL: " + msg);
        sendResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    /**
     * Same as failFlow, with a CANCEL text and STATUS_CANCEL.
     */
    public final void cancelFlow(FlowRequest flowObj, String msg) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.messageId);
        result.setMsgContent("CANCEL: " + msg);
        sendResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }

    /**
     * Returns false when the flow has no resultListener, leaving the caller to send through
     * sendResult.
     */
    public final boolean failFlowWithMessage(FlowRequest flowObj, String msg) {
        String content = LogHelper.concat("FAIL: ", msg);
        return sendFlowResult(flowObj, LorvevelStatusCode.STATUS_FAIL, content);
    }

    /**
     * Device status byte to result code: 0 is success and anything else is failure.
     */
    public final void sendFlowStatus(FlowRequest flowObj, byte status, Object data) {
        sendFlowResult(flowObj, status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, data);
    }

    /* sendFlowStatus as the BIS callbacks call it. */
    public final void completeFlow(FlowRequest flowObj, byte status, Object data) {
        sendFlowStatus(flowObj, status, data);
    }

    /**
     * The int state is boxed and becomes the message content.
     */
    public final void completeFlowWithState(FlowRequest flowObj, byte status, int state) {
        sendFlowStatus(flowObj, status, state);
    }

    /**
     * Reports only through the flow's resultListener, which the BIS requests set. It neither
     * dispatches through sendResult nor starts the next flow. With no listener it logs and returns
     * false.
     */
    public final boolean sendFlowResult(FlowRequest flowObj, LorvevelStatusCode status, Object data) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(flowObj.messageId);
        result.setMsgContent(data);
        BisResultListener resultCallback = flowObj.resultListener;
        if (resultCallback != null) {
            resultCallback.onResult(status, result);
            return true;
        }
        this.logger7.i(this.tag, "ResultUpdate is null, it is old architecture flow.");

        return false;
    }

    @Override
    public final void playLeAudioBisSubGroup(int parIndex, LorvevelDeviceListener listener) {}

    @Override
    public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setMultiAIStatus-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put("MULTIAI", aiIndex);
        FlowRequest request = new FlowRequest(FlowType.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, params, listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "function = setMultiAIStatus-end");
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getMultiAIStatus-begin");
        FlowRequest request = new FlowRequest(FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        this.context.addFlow(request);
        this.logger7.d(this.tag, "function = getMultiAIStatus-end");
    }

    /**
     * Both values are read in execFlow to build the command, and again in OnRespSuccess to cache
     * them once the device accepts.
     */
    @Override
    public final void setFindMyBuds(int targetDeviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_CHANNEL", targetDeviceChannel);
        params.put("BEHAVIOR", behavior);
        FlowRequest request = new FlowRequest(FlowType.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        this.context.addFlow(request);
    }

    /**
     * onOff is stored as a boxed Byte, the type execFlow casts to.
     */
    @Override
    public final void setShareMode(byte onOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SHARE_MODE_ONOFF", onOff);
        FlowRequest request = new FlowRequest(FlowType.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        this.context.addFlow(request);
    }

    /**
     * The whole info object is stored; execFlow sends isOn and getLevel as two commands.
     */
    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo sidetone, LorvevelDeviceListener listener) {
        String ss = "function = setSidetoneStatus: isOn: " + sidetone.isOn() + "; level: " + (int) sidetone.getLevel();
        this.logger7.d(this.tag, ss);
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_INFO", sidetone);
        FlowRequest request = new FlowRequest(FlowType.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getSidetoneStatus");
        FlowRequest request = new FlowRequest(FlowType.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getGameChatMixRatio(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getGameChatMixRatio");
        FlowRequest request = new FlowRequest(FlowType.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, listener);
        this.context.addFlow(request);
    }

    /**
     * The 0 to 20 range is checked in execFlow, not here.
     */
    @Override
    public final void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setGameChatMixRatio");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GAME_CHAT_MIX_RATIO", ratio);
        FlowRequest request = new FlowRequest(FlowType.SET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getGameMicVolume(LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = getGameMicVolume");
        FlowRequest request = new FlowRequest(FlowType.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, listener);
        this.context.addFlow(request);
    }

    /**
     * The 0 to 100 range is checked in execFlow, not here.
     */
    @Override
    public final void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        this.logger7.d(this.tag, "function = setGameMicVolume");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GAME_MIC_VOLUME", volume);
        FlowRequest request = new FlowRequest(FlowType.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, params, listener);
        this.context.addFlow(request);
    }

    /**
     * 1 means off and 2 means on; other values queue a request that sends nothing to the device.
     */
    @Override
    public final void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SMART_SWITCH_STATUS", status);
        FlowRequest request = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        this.context.addFlow(request);
    }

    /**
     * In execFlow, 0 disables touch and 1 enables it; other values send nothing.
     */
    @Override
    public final void setTouchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("TOUCH_STATUS", status);
        FlowRequest request = new FlowRequest(FlowType.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, params, listener);
        this.context.addFlow(request);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        this.context.addFlow(request);
    }

    /**
     * Also queued by onIntPair with a null listener when the AWS state changes.
     */
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        this.context.addFlow(request);
    }

    /**
     * execFlow cancels this unless a partner exists and the device is not a headset.
     */
    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        this.context.addFlow(request);
    }

    /**
     * Push path for reports that are not a flow's answer. TWS_STATUS also updates partnerExisting
     * here and in the context before being pushed. The other listed ids are pushed unchanged, and
     * any id not listed returns without a notification. Pushed messages are marked with
     * setPush(true) and handed to notifyChanged.
     */
    public final void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.logger7.d(this.tag, "function = updateGlobalResult");
        switch (msg.getMsgID()) {
            case TWS_STATUS:
                this.partnerExisting = (Boolean) msg.getMsgContent();
                this.context.setPartnerExisting(this.partnerExisting);
                LogHelper.logBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger7, this.tag);
                break;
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
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                break;
            default:
                return;
        }
        String json = new Gson().toJson(msg);
        this.logger7.d(this.tag, "result = " + json);
        msg.setPush(true);
        this.notifyChanged(status, msg);
    }

    /**
     * For the GET flow, it stores the status and both filters as UI values, and sets on/off to 1
     * only when status is 1 and the filter from this flow's ANC report equals the agent filter.
     * Example: an ANC report with device filter 2 and agent_filter 2 both map to ANC2, so status 1
     * gives on/off 1. For the SET flow, asking for on while status is not 1 fails; otherwise the
     * raw agent or default filter is applied, and onHeartbeat answers.
     */
    @Override
    public final void updateEarCanalCompensation(byte status, byte agent_filter, byte default_filter) {
        String ss = "notifyEarCanalCompensationStatus";
        this.logger7.d(this.tag, ss);
        if (this.context.runningFlow != null && this.context.runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setEarCanalCompensationStatus(status);
            this.earCanalCompensationInfo.setEarCanalCompensationFilter(ancFilterAction(agent_filter));
            this.earCanalCompensationInfo.setDefaultFilter(ancFilterAction(default_filter));
            if (this.earCanalCompensationInfo.getFilter() == ancFilterAction(agent_filter) && status == 1) {
                this.earCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                this.earCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            msg.setMsgContent(this.earCanalCompensationInfo);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

            return;
        } else if (this.context.runningFlow != null && this.context.runningFlow.type == FlowType.SET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setEarCanalCompensationStatus(status);
            this.earCanalCompensationInfo.setEarCanalCompensationFilter(ancFilterAction(agent_filter));
            this.earCanalCompensationInfo.setDefaultFilter(ancFilterAction(default_filter));
            if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && status != 1) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                sendResult(LorvevelStatusCode.STATUS_FAIL, msg);
                return;
            }
            if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                this.ancUserTriggerSession.setFilter(agent_filter);
                return;
            }
            this.ancUserTriggerSession.setFilter(default_filter);
        }
    }

    /**
     * Device filter number to UI_ANC_FILTER ordinal, used for ear canal values. Unlike
     * currentAncPassthruFilter it has no hybrid entries, so 5 to 7 fall to 0 like any other
     * unknown number.
     */
    public static int ancFilterAction(int filter) {
        switch (filter) {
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
            case 9:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Unsolicited module reports, told apart by notifyModuleId: environment detection info, LE
     * audio broadcast source, subgroup, metadata, BIG sync, BIS terminated, BIG info and unknown
     * raw data. Each branch parses its payload and pushes through updateGlobalResult. Subgroup and
     * metadata reports are merged first and pushed together by flushLeAudioGroup.
     */
    @Override
    public final void onObjectResult(int notifyModuleId, Object value) {
        if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData data = (EnvironmentDetectionData) value;
            // Same left/right ordering by agentRight as in onEnvironmentDetectionInfo.
            msg.setMsgContent(this.agentRight ?
                    new LorvevelEnvironmentDetectionInfo(data.status, data.level, data.threshold, data.partnerValue, data.agentValue) :
                    new LorvevelEnvironmentDetectionInfo(data.status, data.level, data.threshold, data.agentValue, data.partnerValue));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        // LEAUDIO START
        if (notifyModuleId == 8704) {
            byte[] rawData = (byte[]) value;
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);

            // Fields start after the first six bytes: scan status, address type, six address
            // bytes, advertising SID, RSSI and a data length, then the data.
            int offset = 6;
            String tag = this.tag;
            LorvevelLogger logger = this.logger7;
            LorvevelLeAudioBroadcastSource broadcastSource = new LorvevelLeAudioBroadcastSource();

            try {
                byte scanStatus = rawData[offset++];
                byte addrType = rawData[offset++];

                // copyOfRange zero-fills past the end of the array, so a short report yields zero
                // address bytes here rather than an exception.
                byte[] addrData = Arrays.copyOfRange(rawData, offset, offset + 6);
                offset += addrData.length;

                // Example: received bytes 11 22 33 44 55 66 become 66 55 44 33 22 11 before being
                // joined into addrStr.
                for (int i = 0, j = addrData.length - 1; i < j; i++, j--) { // to Big Endian
                    byte temp = addrData[i];
                    addrData[i] = addrData[j];
                    addrData[j] = temp;
                }

                broadcastSource.scanStatus = scanStatus;
                logger.d(tag, "scanStatus= " + broadcastSource.scanStatus);

                broadcastSource.addrType = addrType;
                logger.d(tag, "addrType= " + broadcastSource.addrType);

                broadcastSource.addr = addrData;
                logger.d(tag, "addrStr= " + (broadcastSource.addrStr = ByteUtils.joinHex(":", addrData)));

                broadcastSource.advertisingSid = rawData[offset++];
                logger.d(tag, "advertisingSid= " + broadcastSource.advertisingSid);

                broadcastSource.rssi = rawData[offset++];
                logger.d(tag, "rssi= " + broadcastSource.rssi);

                // The length byte is signed, so 0x80 to 0xFF read as negative and count as no
                // data. Its value only gates parsing; the data slice runs to the end of the
                // report.
                byte length = rawData[offset++];
                logger.d(tag, "data length= " + length);
                if (length <= 0) {
                    // No PBP Data.
                    broadcastSource.pbpInfo = null;
                } else {
                    byte[] data = Arrays.copyOfRange(rawData, offset, rawData.length);
                    logger.d(tag, "data= " + ByteUtils.joinHex("", data));
                    broadcastSource.pbpInfo = parsePbpInfo(data);
                }
            } catch (Exception e) {
                logger.e(e);
            }
            msg.setMsgContent(broadcastSource);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        if (notifyModuleId == 8705) {
            byte[] rawData = (byte[]) value;
            LorvevelLeAudioGroup group = new LorvevelLeAudioGroup();
            // Byte 6 is the sync status and byte 7 the subgroup count; subgroups start at byte 8.
            // Each has an index, five codec id bytes, a codec config length and config, then a BIS
            // count byte. A non-zero count is followed by a second count byte that sizes the BIS
            // array, and each BIS entry is index, length, channel data; a zero count skips just
            // that byte.
            int offset = 8;
            try {
                group.syncStatus = rawData[6];

                byte subgroupTotal = rawData[7];
                // The count is signed, so a value of 0x80 or more throws here. The catch below
                // still stores the group without subgroups.
                group.subGroups = new LorvevelLeAudioSubGroup[subgroupTotal];

                for (int i = 0; i < subgroupTotal; i++) {
                    LorvevelLeAudioSubGroup subGroup = new LorvevelLeAudioSubGroup();
                    subGroup.index = rawData[offset];
                    subGroup.codecId = Arrays.copyOfRange(rawData, offset + 1, offset + 6);

                    byte codecConfigDataLen = rawData[offset + 6];
                    offset += 7;
                    if (codecConfigDataLen > 0) {
                        // Example: a config length of 10 with offset at 20 parses bytes 20 to 29
                        // and moves offset to 30.
                        int end = codecConfigDataLen + offset;
                        subGroup.codecConfig = parseCodecConfig(Arrays.copyOfRange(rawData, offset, end));
                        offset = end;
                    }

                    byte subGroupBisTotal = rawData[offset];
                    if (subGroupBisTotal > 0) {
                        byte bisCount = rawData[offset + 1];
                        offset += 2;
                        subGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisCount];

                        for (int j = 0; j < bisCount; j++) {
                            LorvevelLeAudioSubGroupBisInfo subGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();
                            subGroupBisInfo.index = rawData[offset];

                            byte channelDataLen = rawData[offset + 1];
                            offset += 2;
                            if (channelDataLen > 0) {
                                int end = channelDataLen + offset;
                                subGroupBisInfo.channelCodecData = Arrays.copyOfRange(rawData, offset, end);
                                offset = end;
                            }
                            subGroup.bisInfos[j] = subGroupBisInfo;
                        }
                    } else {
                        offset += 1;
                    }

                    group.subGroups[i] = subGroup;
                }
            } catch (Exception e) {
                this.logger7.e(e);
            }
            // Stored even after a parse error, replacing any group still waiting for metadata.
            this.leAudioGroup = group;

            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }

            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }

            // A new 500 ms TimeoutTask replaces any pending one; the metadata branch cancels it
            // before merging.
            this.timeoutTimer = new Timer();
            this.timerTask = new TimeoutTask(this, 7);
            this.timeoutTimer.schedule(this.timerTask, 500L);
            return;
        }

        if (notifyModuleId == 8714) {
            // Metadata that arrives with no pending group is dropped.
            if (this.leAudioGroup == null) {
                return;
            }

            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }

            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }

            byte[] rawData = (byte[]) value;

            String tag = this.tag;
            LorvevelLogger logger = this.logger7;
            int offset = 8;

            LorvevelLeAudioMetadata[] allMetadata = new LorvevelLeAudioMetadata[0];
            try {
                // Entry count at byte 7, clamped to at least 0. Entries start at byte 8: a
                // subgroup id, a length, then that many bytes of length-type-value items, clipped
                // to the report's end.
                byte buffSize = rawData[7];
                allMetadata = new LorvevelLeAudioMetadata[Math.max((int) buffSize, 0)];

                for (int i = 0; i < allMetadata.length; i++) {
                    byte subGroupId = rawData[offset];
                    byte lengths = rawData[offset + 1];
                    offset += 2;
                    HashMap<Integer, byte[]> lorvevelLv = new HashMap<>();
                    if (lengths > 0) {
                        int end = Math.min(lengths + offset, rawData.length);
                        byte[] tlv = Arrays.copyOfRange(rawData, offset, end);
                        int next;
                        // each entry: length (covering type and value), type, value
                        for (int start = 0; start + 1 < tlv.length; start = next) {
                            // Example: items 03 01 AA BB 02 02 CC give type 1 with AA BB, then
                            // type 2 with CC. A length below 1 stops the walk, and a length that
                            // runs past the end is clipped.
                            byte len = tlv[start];
                            if (len < 1) {
                                break;
                            }
                            byte type = tlv[start + 1];
                            next = Math.min(start + 1 + len, tlv.length);
                            byte[] value0 = Arrays.copyOfRange(tlv, start + 2, next);
                            // A repeated type keeps only the last value, because the map is keyed
                            // by type.
                            lorvevelLv.put((int) type, value0);

                            logger.d(tag, LogUtil.logPair(logger, tag, "L= " + (int) len, "T= ").append(ByteUtils.hexByte(type)).toString());
                            LogUtil.logBytes(value0, "", new StringBuilder("V= "), logger, tag);
                        }
                        offset = end;
                    }
                    allMetadata[i] = new LorvevelLeAudioMetadata(subGroupId, lorvevelLv);
                }
            } catch (Exception e) {
                this.logger7.e(e);
            }

            LorvevelLeAudioSubGroup[] subGroups = this.leAudioGroup.subGroups;
            // Metadata is matched by position and kept only when the subgroup's index equals the
            // entry's subgroup id. Extra entries on either side are ignored.
            for (int i = 0; subGroups != null && i < allMetadata.length && i < subGroups.length; i++) {
                LorvevelLeAudioSubGroup subGroup = subGroups[i];
                LorvevelLeAudioMetadata metadata = allMetadata[i];
                if (subGroup == null || metadata == null) {
                    continue;
                }
                int index = subGroup.index;

                if (index == metadata.subGroupId) {
                    subGroup.metadata = metadata.metadata;
                }
            }

            // Sends the merged group now; the timer was already cancelled above.
            flushLeAudioGroup();
            return;
        }

        if (notifyModuleId == 8706) {
            byte[] rawData = (byte[]) value;
            // Synchronized on this, like flushLeAudioGroup, so the check cannot interleave with a
            // flush. The id is either parked before the flush reads it, or pushed directly once
            // the group is gone.
            synchronized (this) {
                if (this.leAudioGroup != null) {
                    // Byte 7 is taken as a signed value, so 0xFF becomes -1.
                    this.bigSyncId = (int) rawData[7];
                    return;
                }
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            msg.setMsgContent((int) rawData[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        if (notifyModuleId == 8707) {
            byte[] rawData = (byte[]) value;
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            msg.setMsgContent((int) rawData[6]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        if (notifyModuleId == 8713) {
            byte[] rawData = (byte[]) value;
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            msg.setMsgContent(rawData[6] != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            msg.setMsgContent((byte[]) value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

        // LEAUDIO END
    }

    /**
     * Single-value notifications keyed by module id, each pushed through updateGlobalResult.
     */
    @Override
    public final void onIntPair(int index, int result) {
        if (index == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Stores the device filter, then builds a new settings object for the push instead of
            // sending the shared one. The gain follows the filter's family: ANC filters get the
            // stored ANC gain, plain passthrough gets the passthrough gain, and off, hybrid or
            // unknown filters get 0.0.
            this.ancSettings.setAncPassthruFilter(result);
            int filter = currentAncPassthruFilter();
            LinkedList<LorvevelAncSettings> settings = new LinkedList<>();
            LorvevelAncSettings setting = new LorvevelAncSettings();
            setting.setFilter(filter);
            if (filter  == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                setting.setGain(this.ancSettings.getAncGain());
            }
            else if (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                setting.setGain(this.ancSettings.getPassthruGain());
            }
            else {
                setting.setGain(0.0);
            }
            settings.add(setting);
            LorvevelBaseMsg msg = new LorvevelAncStatusMsg(settings);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery notification carries one known level, with -1 in the other two.
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(result);
            info.setSlaveLevel(-1);
            info.setBoxLevel(-1);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(result);
            info.setBoxLevel(-1);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(-1);
            info.setBoxLevel(result);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            msg.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            // Pushes the flag, which updates partnerExisting, and queues a TWS status query with
            // no listener. It asks the connector to check roles only for result 1; any other
            // non-zero value still counts as connected.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.TWS_STATUS);
            msg.setMsgContent(result != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            getTwsConnectStatus(null);
            if (result == 1) {
                this.context.connector.checkDeviceRole();
            }
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            LogHelper.fillMessage(msg, LorvevelMessageID.TOUCH_STATUS, result);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            LogHelper.fillMessage(msg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, result);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            LogHelper.fillMessage(msg, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, result);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        else if (index == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            LogHelper.fillMessage(msg, LorvevelMessageID.WIND_DETECTION_STATUS, result);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    // entries are: length (covering type and value), type, value
    public final LorvevelPBPInfo parsePbpInfo(byte[] data) {
        // Walks the items with index resting on each type byte; the value is the length minus one
        // bytes after it. Example: 06 16 52 18 AA BB CC gives length 6, type 0x16, value 52 18 AA
        // BB CC and id CC BB AA. copyOfRange zero-fills a value that runs past the end. A negative
        // length throws, and onObjectResult catches it.
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();
        byte length = data[0];
        byte type = data[1];
        int index = 1;
        while (index < data.length) {
            int valueStart = index + 1;
            index += length;
            byte[] value = Arrays.copyOfRange(data, valueStart, index);
            String msg = "L= " + (int) length;
            LorvevelLogger logger = this.logger7;
            String tag = this.tag;
            logger.d(tag, msg);
            logger.d(tag, "T= " + ByteUtils.hexByte(type));
            LogUtil.logBytes(value, "", new StringBuilder("V= "), logger, tag);
            if (type == 0x16) { // Broadcast_ID
                byte uuidLow = value[0];
                if (uuidLow == 0x52 && value[1] == 0x18 && length == 6) {
                    pbpInfo.id = new byte[]{value[4], value[3], value[2]};
                    LogUtil.logBytes(pbpInfo.id, "", new StringBuilder("pbpInfo.id= "), logger, tag);
                } else if (uuidLow == 0x56 && value[1] == 0x18) {
                    // Only the lowest bit of the third value byte is read.
                    pbpInfo.encrypted = (value[2] & 0x01) != 0;
                    LogHelper.logBoolean(new StringBuilder("pbpInfo.encrypted= "), pbpInfo.encrypted, logger, tag);
                }
            } else if (type == 0x30) { // Broadcast_Name
                pbpInfo.name = new String(value, StandardCharsets.UTF_8);
            }
            // Reads the next length and type, so index sits on a type byte again, as it did at the
            // start.
            if (index < data.length) {
                length = data[index];
                index++;
                type = data[index];
            }
        }
        return pbpInfo;
    }

    // sampling rate and frame duration take one byte, frame size two; other types end parsing
    public final LorvevelCodecConfig parseCodecConfig(byte[] data) {
        LorvevelCodecConfig codecConfig = new LorvevelCodecConfig();
        byte length = data[0];
        byte type = data[1];
        // Length bytes are read but never used to step; the step comes from the type. Example: 02
        // 01 08 02 02 01 03 04 28 00 gives sampling rate 08, frame duration 01, and a frame size
        // from ByteUtils.toInt(00, 28).
        int index = 2;
        while (index < data.length) {
            byte[] value;
            int end;
            if (type == 0x01) {
                end = index + 1;
                value = Arrays.copyOfRange(data, index, end);
                codecConfig.samplingRate = value[0];
                index = end;
            } else if (type == 0x02) {
                end = index + 1;
                value = Arrays.copyOfRange(data, index, end);
                codecConfig.frameDuration = value[0];
                index = end;
            } else if (type == 0x04) {
                end = index + 2;
                value = Arrays.copyOfRange(data, index, end);
                codecConfig.frameSize = ByteUtils.toInt(value[1], value[0]);
                index = end;
            } else {
                // Pushing index past the end stops the loop, and the null value skips reading
                // another header.
                index += data.length;
                value = null;
            }
            if (value != null && index < data.length) {
                length = data[index];
                type = data[index + 1];
                index += 2;
            }
        }
        return codecConfig;
    }

    /**
     * Delivers msg to the running flow, then always asks the context to run the next flow, even
     * when no flow was running or the lock was not obtained. The lock is tried at once and then
     * for up to 3 seconds. It guards only the read of runningFlow and the start of the
     * ResultDispatcher on a new thread.
     */
    public final void sendResult(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.logger7.d(this.tag, LogUtil.logPair(this.logger7, this.tag, "function = updateResult", "result = ") + new Gson().toJson(msg));
        boolean locked = false;
        try {
            if (this.context.lock.tryLock() || this.context.lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                locked = true;
                FlowRequest flowObj = this.context.runningFlow;
                if (flowObj != null) {
                    new Thread(new ResultDispatcher(this, flowObj, status, msg)).start();
                }
            }
        } catch (Exception e1) {
            this.logger7.e(e1);
        } finally {
            // Unlocks only when one of the tryLock calls succeeded. An interrupted wait lands in
            // the catch with locked still false.
            if (locked) {
                this.context.lock.unlock();
            }
        }
        this.context.runNextFlow();
    }

    /**
     * Sends the pending group once: the field is cleared first, so a second call finds null and
     * returns. A BIG sync id parked in the meantime goes out right after the group and is then
     * cleared.
     */
    public final synchronized void flushLeAudioGroup() {
        LorvevelLeAudioGroup leAudioGroup = this.leAudioGroup;
        if (leAudioGroup == null) {
            return;
        }
        this.leAudioGroup = null;

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
        msg.setMsgContent(leAudioGroup);
        updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

        Integer bigSync = this.bigSyncId;
        if (bigSync != null) {
            this.bigSyncId = null;
            LorvevelBaseMsg msg2 = new LorvevelBaseMsg();
            msg2.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            msg2.setMsgContent(bigSync);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg2);
        }
    }

    /**
     * Log text for a gesture list: "null" for a null or empty list, otherwise a header followed by
     * one gesture/action pair per entry, in list order.
     */
    public final String describeGestureList(List<GestureEntry> list) {
        if (list == null || list.size() == 0) {
            return "null";
        }
        final String OPEN  = "<";
        final String CLOSE = "> ";

        String result = "<GestureID,ActionID> ";
        for (GestureEntry gestureEntry : list) {
            result = LogHelper.appendAndBuild(
                    LogHelper.newBuilder(result, OPEN)
                            .append(gestureEntry.gestureId)
                            .append(","),
                    gestureEntry.actionId, CLOSE);
        }
        return result;
    }

    /**
     * Creates one new GestureEntry per setting, in the same order; the settings objects themselves
     * are not kept.
     */
    public final ArrayList<GestureEntry> toGestureInfoList(List<LorvevelGestureSettings> settings) {
        ArrayList<GestureEntry> list = new ArrayList<>();
        for (int i = 0; i < settings.size(); i++)
            list.add(new GestureEntry(settings.get(i).getGestureId(), settings.get(i).getActionId()));
        return list;
    }

    /**
     * Reverse conversion, used for results, so callers get new objects rather than the store's
     * entries.
     */
    public final ArrayList<LorvevelGestureSettings> toGestureSettingsList(List<GestureEntry> entry) {
        ArrayList<LorvevelGestureSettings> list = new ArrayList<>();
        for (int i = 0; i < entry.size(); i++)
            list.add(new LorvevelGestureSettings(entry.get(i).gestureId, entry.get(i).actionId));
        return list;
    }

    /**
     * Device filter in ancSettings to UI_ANC_FILTER ordinal, the inverse of the mapping in
     * SET_ANC_SETTINGS: 0 is OFF, 1-4 ANC, 5-7 hybrid and 9-11 passthrough. Any other number
     * returns 0.
     */
    public final int currentAncPassthruFilter() {
        switch (this.ancSettings.getAncPassthruFilter()) {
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
            default:
                return 0;
        }
    }

    /**
     * Passthrough gain reply, the second half of GET_ANC_SETTINGS. The gain is stored in the UI
     * scale, 250 becoming 2.5. The UI filter then comes from the stored device filter, and its
     * gain from ancSettings.queryGain; the shared settings go out as the running flow's result.
     */
    @Override
    public final void onShort(short gain) {
        this.logger7.d(this.tag, "function = notifyGetPassThruGain");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setPassthruGain(gain / 100.0);
        int filter = currentAncPassthruFilter();
        double queryGain = this.ancSettings.queryGain(filter);
        this.ancSettings.setFilter(filter);
        this.ancSettings.setGain(queryGain);
        LinkedList<LorvevelAncSettings> settings = new LinkedList<>();
        settings.add(this.ancSettings);
        LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(settings);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Set-gain confirmation. It answers only when saveOrNot is false; when saving, the answer
     * waits for the NV write success in OnRespSuccess.
     */
    @Override
    public final void onReset() {
        this.logger7.d(this.tag, "function = notifySetAncPassThruGain");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (!this.ancSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> settings = new LinkedList<>();
            settings.add(this.ancSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(settings);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * NV reload results for SET_MULTI_AI_STATUS and the two gesture flows; other flow types are
     * ignored.
     */
    @Override
    public final void onBoolByte(boolean isSuccess, byte role) {
        this.logger7.d(this.tag, "function = notifyReloadNv");
        FlowRequest runningFlow = this.context.runningFlow;
        if (runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        FlowType type = runningFlow.type;
        if (type != FlowType.SET_GESTURE_STATUS && type != FlowType.RESET_GESTURE_STATUS) {
            if (type == FlowType.SET_MULTI_AI_STATUS) {
                // With a partner, the partner's success must come first, and it only sets
                // partnerAiPending. The agent's success then answers with multiAiIndex, or answers
                // at once when no partner exists. Any other combination fails the flow, including
                // any failure and the agent succeeding before the partner.
                if (role == DeviceRole2.PARTNER.getId() && isSuccess) {
                    this.partnerAiPending = true;
                    return;
                }
                if (role == DeviceRole2.AGENT.getId() && isSuccess && (!this.partnerExisting || this.partnerAiPending)) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    msg.setMsgContent(this.multiAiIndex);
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
                this.logger7.d(this.tag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
                failFlow(this.context.runningFlow, "Set AI setting then reload Nv failed.");
            }
        } else {
            LogHelper.logByte(role,
                    new StringBuilder("function = notifyReloadNv: SetGestureInfo status: ").append(isSuccess).append("; role: "),
                    this.logger7, this.tag);
            // Only the final reply counts: the agent's when no partner exists, the partner's
            // otherwise; other replies are ignored. On success, pending becomes the stored list,
            // the same list object rather than a copy, and is returned as the result.
            if (role == DeviceRole2.AGENT.getId() ? !this.partnerExisting : role == DeviceRole2.PARTNER.getId()) {
                if (!isSuccess) {
                    String failStr = "SetGestureInfo has wrong status =" + isSuccess;
                    LogUtil.logConcat(this.logger7, "error = notifySetGestureInfo: ", failStr, this.tag);
                    failFlow(this.context.runningFlow, failStr);
                    return;
                }
                GestureStore.gestures = GestureStore.pending;
                LorvevelGestureMsg msg = new LorvevelGestureMsg(toGestureSettingsList(GestureStore.pending));
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    public final void OnRightEnvironmentStatus(byte status, byte data) {}

    public final void OnLeftEnvironmentStatus(byte status, byte data) {}

    public final void OnUpdateEnvironment(byte status, byte type) {}

    public final void OnRoleRawData(DeviceRole2 role, byte status, byte[] data) {}

    public final void OnAncCustomOptionValue(byte status, byte[] data) {}

    public final void OnRoleStatus(DeviceRole2 role, byte status) {}

    public final void OnRoleLevel(DeviceRole2 role, byte level) {}

    /**
     * Answers with the minutes from the request's params, not a value read from the device.
     */
    @Override
    public final void notifySetAutoPowerOffStatus() {
        this.logger7.d(this.tag, "function = notifySetAutoPowerOffStatus");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "error = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        int interval = (Integer) this.context.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
        msg.setMsgContent(interval);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Stores raw ANC data on the shared settings; no result is sent.
     */
    @Override
    public final void onBytesL(byte[] data) {
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.ancSettings.setAncData(data);
    }

    /**
     * The pure ANC gain is sent as the raw short, without the division by 100 used for the other
     * gains.
     */
    @Override
    public final void onShortValue2(short gain) {
        this.logger7.d(this.tag, "function = notifySetAncPassThruPureGainOnly");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        msg.setMsgContent(gain);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onStart() {
        this.logger7.d(this.tag, "function = notifySetKeyMap");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Multi-AI query replies. An agent report answers at once when no partner exists, and always
     * records vaIndex. A partner report succeeds only when its index equals vaIndex. Example:
     * agent 2 then partner 2 succeeds, while agent 2 then partner 1 fails. A partner reply that
     * comes before any agent reply is compared with the previous value, or with the initial 0.
     */
    @Override
    public final void onByteDual(byte role, byte index) {
        this.logger7.d(this.tag, "function = notifyGetVaIndex");
        if (this.context.runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (role == DeviceRole2.AGENT.getId()) {
            if (!this.partnerExisting) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                LogHelper.fillMessage(msg, LorvevelMessageID.MULTI_AI_STATUS, index);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
            this.vaIndex = index;
            return;
        }
        if (role == DeviceRole2.PARTNER.getId()) {
            if (index == this.vaIndex) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                LogHelper.fillMessage(msg, LorvevelMessageID.MULTI_AI_STATUS, index);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            this.logger7.d(this.tag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
            failFlow(this.context.runningFlow, "Agent and Partner have the different AI setting.");
        }
    }

    /**
     * Answers the off path of SET_ANC_SETTINGS, identified by a UI filter param of 0, with the
     * shared settings; other flows get nothing.
     */
    @Override
    public final void onCancel() {
        FlowRequest runningFlow = this.context.runningFlow;
        if (runningFlow == null) {
            this.logger7.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type == FlowType.SET_ANC_SETTINGS
                && ((Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue() == 0) {
            LinkedList<LorvevelAncSettings> settings = new LinkedList<>();
            settings.add(this.ancSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(settings);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * The raw reply bytes become the result, without a running-flow check.
     */
    @Override
    public final void onCustomCommandResponse(byte[] data) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        msg.setMsgContent(data);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /** The listener manager's list-updated report; nothing in the tree sends it to this control. */
    @Override
    public final void onListUpdated(byte value) {
        this.logger7.d(this.tag, "function = onListUpdated: " + value);
    }

    /* The in-ear switch report as the MMI managers name it. */
    @Override
    public final void onIrOnOff(byte value) {
        onAutoPlayPauseStatus(value);
    }

    /* The AB1568 has none of these features, and nothing sends it these reports; they are logged. */
    @Override
    public final void onByteValue(byte value) {
        this.logger7.d(this.tag, "function = onByteValue: " + value);
    }

    @Override
    public final void onDataBlock(byte[] data) {
        this.logger7.d(this.tag, "function = onDataBlock: " + data.length);
    }

    @Override
    public final void onBlock(byte[] data) {
        this.logger7.d(this.tag, "function = onBlock: " + data.length);
    }

    @Override
    public final void onByteE(byte value) {
        this.logger7.d(this.tag, "function = onByteE: " + value);
    }

    @Override
    public final void onByteI(byte value) {
        this.logger7.d(this.tag, "function = onByteI: " + value);
    }

    @Override
    public final void onByteJ(byte value) {
        this.logger7.d(this.tag, "function = onByteJ: " + value);
    }

    @Override
    public final void onIntV(int value) {
        this.logger7.d(this.tag, "function = onIntV: " + value);
    }

    @Override
    public final void onCompleteC() {
        this.logger7.d(this.tag, "function = onCompleteC");
    }

    @Override
    public final void onAdaptiveEqDetectionStatus(byte status, byte percentage) {
        this.logger7.d(this.tag, "function = onAdaptiveEqDetectionStatus: " + status);
    }

    @Override
    public final void onAdaptiveEqIndex(DeviceRole2 role, byte index) {
        this.logger7.d(this.tag, "function = onAdaptiveEqIndex: " + index);
    }

    @Override
    public final void onAdaptiveEqOutOfEarDetection(DeviceRole2 role, byte status) {
        this.logger7.d(this.tag, "function = onAdaptiveEqOutOfEarDetection: " + status);
    }

    @Override
    public final void onAdaptiveEqSuspendUpdateStatus(byte status, byte completion) {
        this.logger7.d(this.tag, "function = onAdaptiveEqSuspendUpdateStatus: " + status);
    }

    @Override
    public final void onFullAdaptiveAncStatus(byte status, anc.FullAdaptiveAncStatus ancStatus) {
        this.logger7.d(this.tag, "function = onFullAdaptiveAncStatus: " + status);
    }

    @Override
    public final void onFullAdaptiveAncPerformanceData(DeviceRole2 role, byte part, byte[] data) {
        this.logger7.d(this.tag, "function = onFullAdaptiveAncPerformanceData: " + part);
    }

    @Override
    public final void onWindDetectionStatus(byte status, byte value) {
        this.logger7.d(this.tag, "function = onWindDetectionStatus: " + status);
    }

    @Override
    public final void notifyWindInfo(byte status, byte[] data) {
        this.logger7.d(this.tag, "function = notifyWindInfo: " + status);
    }

    @Override
    public final void updateAdaptiveEqDetection(byte status, byte mode) {
        this.logger7.d(this.tag, "function = updateAdaptiveEqDetection: " + status);
    }

    @Override
    public final void notifyEnvironmentDetectionResult(byte status, byte value) {
        this.logger7.d(this.tag, "function = notifyEnvironmentDetectionResult: " + status);
    }
}
