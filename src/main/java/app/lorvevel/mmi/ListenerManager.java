/*
 * Fans device, firmware-update, noise-control and GATT events out to the values held in one
 * shared, name-keyed listener map. The integer kind, fixed at construction, decides in the
 * switching methods which listener type the map values are cast to. Most notify methods walk the
 * map's values and skip nulls. Each then either calls a plain callback, or reaches into the
 * listener's device control or update controller to change its state and post a result for the
 * flow that control is running. Many device-control paths first check for a running flow and only
 * log when there is none. The logger and map are public fields set from outside, so they must be
 * assigned before any notification; some methods also hold this instance's lock while iterating.
 */
package app.lorvevel.mmi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.FotaStatus;

import anc.EarCanalListener;
import anc.FullAdaptiveAncStatus;
import anc.EnvironmentDetectionData;
import app.callback.ResponseCallback;
import app.bluetooth.ChannelHandler;
import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.LorvevelFotaController;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.DeviceEventListener;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.FlowType;
import app.lorvevel.control.FotaController;
import app.lorvevel.control.FotaFailureHandler;
import app.lorvevel.control.FotaFailureHandler2;
import app.lorvevel.control.PeqFlowEventHandler;
import app.lorvevel.control.SdkManager;
import role.DeviceRole2;
import errors.ErrorStrings;
import app.lorvevel.peq.PeqGainMode;
import flow.FlowEntry;
import lorvevel.fota.FotaEventListener;
import app.fota.FotaListener;
import app.fota.FotaManager;
import model.CommandType;
import model.ErrorCode;
import model.BatteryOpcode;
import model.BatteryStatus;
import model.SingleAction;
import statemachine.BusStateMachine;
import statemachine.DisconnectState;
import gesture.GestureState;
import app.host.AbstractHost;
import app.host.GeneralHost;
import app.host.HostDataListener;
import app.host.HostStateListener;
import gesture.GestureEntry;
import logging.LogUtil;
import app.lorvevel.peqdata.PeqCoefSet;
import app.lorvevel.peqdata.PeqSettingsFrame;
import app.protocol3.ProtocolCallbacks;
import mmi.stage.FindMeStage;
import mmi.stage.SetBytesCommand;
import mmi.stage.SetDeviceNameCommand;
import mmi.stage.SetDeviceNameRelayCommand;
import task.BaseTask;
import text.MetadataBuilder;
import unnamed.LogHelper;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves one listener category. Methods that do not switch on kind assume every map
 * value is the single type they cast to, so registering a listener of another type fails with a
 * ClassCastException when that notification fires, not when it is registered.
 */
public final class ListenerManager implements p3.e_2 {
    /**
     * Fixed at construction and read only by the switching methods. The same value means different
     * listener types in different methods. For example, the default branch casts to protocol
     * callbacks in notifyAutoPause but to flow entries in notifyFwInfo. So a manager must only be
     * driven through methods whose branch for its kind matches what was registered.
     */
    public final int kind;
    /**
     * Logger for this manager's own trace lines. It is never assigned in this class, so the owner
     * must set it before calling any method that logs, or that call throws NullPointerException.
     */
    public LorvevelLogger logger;
    /**
     * Registry keyed by listener name; notifyHostPacketReceived casts the keys to String.
     * Iteration over this concurrent map is weakly consistent, so a listener added or removed
     * during a notification may or may not be reached by that notification.
     */
    public ConcurrentHashMap listeners;

    @Override
    public LorvevelLogger getB() {
        return this.logger;
    }

    @Override
    public Map<String, ?> getC() {
        return this.listeners;
    }

    /**
     * Only kind is set here; logger and listeners remain null until the owner assigns them.
     */
    public ListenerManager(int i) {
        this.kind = i;
    }

    /**
     * Kind 1 hands the raw byte to each response callback's onIrOnOff. Kind 0 turns it into an
     * auto-pause result on each session's device control. Every other kind passes it to the
     * protocol callbacks' onAutoPlayPauseStatus.
     */
    public void notifyAutoPause(byte b) {
        switch (this.kind) {
            case 1:
                LogHelper.logWithByte(b, new StringBuilder("notifyIrOnOff: "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    ResponseCallback responseCallback = (ResponseCallback) it.next();
                    if (responseCallback != null) {
                        responseCallback.onIrOnOff(b);
                    }
                }
                return;
            case 0:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    StageSession stageSession = (StageSession) it2.next();
                    if (stageSession != null) {
                        // Each stage session is cast to DeviceEventListener to reach the device
                        // control it wraps, so a session of another class would throw here.
                        Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
                        // A value of -1 is the failure marker: it reports STATUS_FAIL with no
                        // content set. Any other value succeeds, with content true when it is
                        // non-zero. For example, 1 gives true, 0 gives false, and 5 also gives
                        // true.
                        if (b == -1) {
                            ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                        } else {
                            lorvevelBaseMsg.setMsgContent(b != 0);
                            ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        }
                    }
                }
                return;
            default:
                LogHelper.logWithByte(b, new StringBuilder("notifyIrOnOff: "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it3 = this.listeners.values().iterator();
                while (it3.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it3.next();
                    if (protocolCallbacks != null) {
                        protocolCallbacks.onAutoPlayPauseStatus(b);
                    }
                }
                return;
        }
    }

    /**
     * A reboot notice marks the update as finished: for each controller the busy flag is cleared
     * and the status becomes STATUS_SUCCEED before that controller's listeners are told. Kind 4
     * reaches FotaController objects through the first failure-handler type; any other kind
     * reaches the second controller type through FotaFailureHandler2.
     */
    public void notifyDeviceRebooted() {
        switch (this.kind) {
            case 4:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    FotaFailureHandler fotaFailureHandler = (FotaFailureHandler) it.next();
                    if (fotaFailureHandler != null) {
                        FotaController fotaController = fotaFailureHandler.controller;
                        LorvevelLogger lorvevelLogger = fotaController.logger;
                        SdkManager sdkManager = fotaController.state;
                        lorvevelLogger.d("AB155xFotaControl", "function = onDeviceRebooted");
                        // Busy is cleared before the status goes out, so anything reacting to
                        // STATUS_SUCCEED already sees the shared state as not busy.
                        sdkManager.fotaBusy = false;
                        // The assignment inside the argument stores the new status in the shared
                        // state and passes that same value to the notifier in one step.
                        FotaController.notifyStatus(fotaController, sdkManager.fotaStatus = FotaStatus.STATUS_SUCCEED);
                    }
                }
                return;
            default:
                this.logger.d("LorvevelFotaExListenerMgr", "notifyAppListenerRebooted");
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FotaFailureHandler2 fotaFailureHandler2 = (FotaFailureHandler2) it2.next();
                    if (fotaFailureHandler2 != null) {
                        LorvevelFotaController lorvevelFotaController = fotaFailureHandler2.controller;
                        LorvevelLogger lorvevelLogger2 = lorvevelFotaController.logger;
                        SdkManager sdkManager2 = lorvevelFotaController.state;
                        lorvevelLogger2.d("AB1562FotaControl", "function = onDeviceRebooted");
                        // Same order as the kind 4 branch: busy is cleared first, then the stored
                        // status is set and announced.
                        sdkManager2.fotaBusy = false;
                        LorvevelFotaController.notifyFotaStatus(lorvevelFotaController, sdkManager2.fotaStatus = FotaStatus.STATUS_SUCCEED);
                    }
                }
                return;
        }
    }

    /**
     * Delivers the gain-mode entry to each PEQ flow handler's onActionError. It holds this
     * instance's lock while iterating, so it cannot interleave with the other locked notifications
     * on the same manager, though unlocked ones can still run.
     */
    public void notifyPeqGainMode(PeqGainMode flowEntryBase) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                ((PeqFlowEventHandler) entry.getValue()).onActionError(flowEntryBase);
            }
        }
    }

    public void notifyFotaErrorPair(BatteryOpcode batteryOpcode, BatteryStatus batteryStatus) {
        // The status enum is turned into text by MetadataBuilder, and then forwarded. The
        // receiving method casts every value to FotaEventListener.
        notifyFotaListenerError(batteryOpcode, batteryStatus, MetadataBuilder.toText(batteryStatus));
    }

    public void notifyError(CommandType commandType, ErrorCode errorCode) {
        // Text is derived from the error code, and the receiving method casts every value to
        // FotaListener. So this entry point only suits a manager holding that type.
        notifyAppListenerError(commandType, errorCode, ErrorStrings.toText(errorCode));
    }

    /**
     * Hands each received settings frame to every PEQ flow handler under this instance's lock, in
     * map iteration order, with no ordering guarantee between handlers.
     */
    public void notifyFrameReceived(PeqSettingsFrame peqSettingsFrame) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                ((PeqFlowEventHandler) entry.getValue()).onFrameReceived(peqSettingsFrame);
            }
        }
    }

    /**
     * Same locked fan-out as the frame notification, but it carries a coefficient set to
     * onMessageReceived.
     */
    public void notifyMessageReceived(PeqCoefSet peqCoefSet) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                ((PeqFlowEventHandler) entry.getValue()).onMessageReceived(peqCoefSet);
            }
        }
    }

    /**
     * Answers an NVKey read for the running flow of each flow entry. b is the responding role id
     * and b2 the status byte; s and bArr are passed unchanged into the NVKey info.
     */
    public void notifyNvkeyResponse(byte b, byte b2, short s, byte[] bArr) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FlowEntry flowEntry = (FlowEntry) it.next();
            if (flowEntry != null) {
                DeviceControlImpl deviceControlImpl = (DeviceControlImpl) flowEntry;
                // With no running flow there is no request to complete, so the response is logged
                // and dropped rather than reported as an unsolicited message.
                if (deviceControlImpl.flowManager.runningFlow == null) {
                    deviceControlImpl.logger.d(deviceControlImpl.logTag, "state = mRunningFlow is null");
                } else {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);
                    // The flag is true when exactly one of "b is the agent id" and agentIsRight
                    // holds. For example, an agent reply with agentIsRight false gives true, an
                    // agent reply with agentIsRight true gives false, and a non-agent reply with
                    // agentIsRight true gives true.
                    boolean z = b == DeviceRole2.AGENT.getId();
                    boolean z2 = deviceControlImpl.agentIsRight;
                    boolean z3 = false;
                    if (z != z2) {
                        z3 = true;
                    }
                    lorvevelBaseMsg.setMsgContent(new LorvevelNvkeyInfo(z3, s, bArr));
                    // Only a status of 0 counts as success; 1 or -1 both report STATUS_FAIL, and
                    // the NVKey info stays attached either way.
                    deviceControlImpl.updateResult(b2 == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Kind 0 updates and reports the share-mode state on each device control; every other kind
     * passes the raw byte to the response callbacks' onShareModeState.
     */
    public void notifyShareModeState(byte b) {
        switch (this.kind) {
            case 0:
                LogHelper.logWithByte(b, new StringBuilder("notifyShareModeState: state= "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                        Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                        LogHelper.logWithByte(b, new StringBuilder("function = notifyShareModeState: state: "), ab1562DeviceControl.logger, ab1562DeviceControl.logTag);
                        // The state is cached on the device control before reporting, so it is
                        // current whichever of the two reporting paths below runs.
                        deviceEventListener.session.shareModeState = b;
                        LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(b);
                        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                        lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
                        Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                        // Unlike most handlers here, a missing running flow does not drop this
                        // event: the message still goes out through the static global-result call
                        // instead of the flow's own result.
                        if (ab1562DeviceControl2.session.runningFlow == null) {
                            ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "state = mRunningFlow is null");
                            Ab1562DeviceControl.updateGlobalResult(deviceEventListener.session, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        } else {
                            ab1562DeviceControl2.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        }
                    }
                }
                return;
            default:
                LogHelper.logWithByte(b, new StringBuilder("notifyShareModeState: state= "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ResponseCallback responseCallback = (ResponseCallback) it2.next();
                    if (responseCallback != null) {
                        responseCallback.onShareModeState(b);
                    }
                }
                return;
        }
    }

    /**
     * Passes the text to each PEQ handler's onTextEvent while holding this instance's lock.
     */
    public void notifyTextEvent(String text) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                if (entry != null) {
                    ((PeqFlowEventHandler) entry.getValue()).onTextEvent(text);
                }
            }
        }
    }

    /**
     * Forwards both bytes unchanged to every ear-canal listener; no role or status interpretation
     * happens here.
     */
    public void notifyAdaptiveEqDetectionStatus(byte b, byte b2) {
        this.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqDetectionStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onAdaptiveEqDetectionStatus(b, b2);
            }
        }
    }

    /**
     * Gives each ear-canal listener the role and index as received; the role enum is not converted
     * to an id.
     */
    public void notifyAdaptiveEqIndex(DeviceRole2 deviceRole2, byte b) {
        this.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqIndex");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onAdaptiveEqIndex(deviceRole2, b);
            }
        }
    }

    /**
     * Same plain fan-out, carrying the role and the out-of-ear byte to
     * onAdaptiveEqOutOfEarDetection.
     */
    public void notifyAdaptiveEqOutOfEarDetectionStatus(DeviceRole2 deviceRole2, byte b) {
        this.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqOutOfEarDetectionStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onAdaptiveEqOutOfEarDetection(deviceRole2, b);
            }
        }
    }

    /**
     * Forwards the two suspend-update bytes in their original order to every ear-canal listener.
     */
    public void notifyAdaptiveEqSuspendUpdateStatus(byte b, byte b2) {
        this.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqSuspendUpdateStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onAdaptiveEqSuspendUpdateStatus(b, b2);
            }
        }
    }

    /**
     * Logs the byte, then forwards it unchanged to every response callback's
     * onAdvancedPassthroughOnOff.
     */
    public void notifyAdvancedPassthroughOnOff(byte b) {
        LogHelper.logWithByte(b, new StringBuilder("notifyAdvancedPassthroughOnOff: "), this.logger, "LorvevelMmiListenerMgr");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            ResponseCallback responseCallback = (ResponseCallback) it.next();
            if (responseCallback != null) {
                responseCallback.onAdvancedPassthroughOnOff(b);
            }
        }
    }

    /**
     * Records on every controller reached through the second failure-handler type whether the
     * agent is on the right side, overwriting any earlier value. Nothing is reported to listeners.
     */
    public void notifyAgentChannelReceived(boolean isRightSide) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaFailureHandler2 fotaFailureHandler2 = (FotaFailureHandler2) it.next();
            if (fotaFailureHandler2 != null) {
                LorvevelFotaController lorvevelFotaController = fotaFailureHandler2.controller;
                lorvevelFotaController.logger.d("AB1562FotaControl", "function = onAgentChannelReceived: isRightSide: ".concat(String.valueOf(isRightSide)));
                lorvevelFotaController.isRightSide = isRightSide;
            }
        }
    }

    /**
     * Caches an ANC gain and filter on the device control's settings without posting any result. A
     * later successful write during a SET_ANC_SETTINGS flow, handled in notifyRespSuccess, reports
     * these cached settings.
     */
    public void notifyAncStatus(byte b, short s) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                LorvevelLogger lorvevelLogger = ab1562DeviceControl.logger;
                LorvevelAncSettings lorvevelAncSettings = ab1562DeviceControl.ancSettings;
                String logTag = ab1562DeviceControl.logTag;
                lorvevelLogger.d(logTag, "function = notifyAncStatus");
                // Outside a running flow the values are discarded, so the cached settings only
                // change while a request is in progress.
                if (ab1562DeviceControl.session.runningFlow == null) {
                    ab1562DeviceControl.logger.d(logTag, "state = mRunningFlow is null");
                } else {
                    // The gain arrives scaled by 100. The double division keeps the fraction: for
                    // example, s = 250 becomes 2.5 and s = -150 becomes -1.5.
                    lorvevelAncSettings.setAncGain(s / 100.0d);
                    lorvevelAncSettings.setAncPassthruFilter(b);
                }
            }
        }
    }

    /**
     * Status and time are both logged, but only time reaches the response callbacks; the status
     * byte goes no further.
     */
    public void notifyAutoPowerOffStatus(byte status, int time) {
        this.logger.d("LorvevelMmiListenerMgr", "notifyAutoPowerOffStatus: status" + ByteUtils.describeStatus(status) + ", time = " + time);
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            ResponseCallback responseCallback = (ResponseCallback) it.next();
            if (responseCallback != null) {
                responseCallback.onAutoPowerOffTime(time);
            }
        }
    }

    /**
     * Collects per-side battery levels and answers a battery query once the last expected side has
     * reported. b is the role id and b2 the level.
     */
    public void notifyBatteryStatus(byte b, byte b2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, LogHelper.formatPair(b, b2, "function = OnBattery, variable = role: ", "; level: "));
                Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                if (ab1562DeviceControl2.session.runningFlow == null) {
                    ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "state = mRunningFlow is null");
                } else {
                    // The flag marks the side whose report completes the answer. With a partner
                    // present, only a partner report completes it; with no partner, the agent
                    // report does. For example, with a partner the agent reports 80 and is only
                    // stored; the partner then reports 70, and the answer holds 80 and 70.
                    boolean z = b == DeviceRole2.AGENT.getId() ? !deviceEventListener.session.partnerExisting : b == DeviceRole2.PARTNER.getId();
                    // Any role id other than the agent's writes to the partner record, so every
                    // report is stored even when it will not trigger an answer.
                    if (b == DeviceRole2.AGENT.getId()) {
                        deviceEventListener.session.agentDevice.setBatteryInfo(b2);
                    } else {
                        deviceEventListener.session.partnerDevice.setBatteryInfo(b2);
                    }
                    if (z) {
                        Ab1562DeviceControl ab1562DeviceControl3 = deviceEventListener.session;
                        // The combined answer goes out only when the running flow is a battery
                        // query; during other flows the cached levels are just refreshed.
                        if (ab1562DeviceControl3.session.runningFlow.type == FlowType.GET_BATTERY_INFO) {
                            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                            lorvevelBatteryInfo.setMasterLevel(deviceEventListener.session.agentDevice.getBatteryInfo());
                            lorvevelBatteryInfo.setSlaveLevel(deviceEventListener.session.partnerDevice.getBatteryInfo());
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 0 stores a reported device name on the matching side of each device control; every
     * other kind forwards role, default flag and name to the protocol callbacks' onFlagString.
     */
    public void notifyDeviceName(byte b, boolean z, String str) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                        LorvevelLogger lorvevelLogger = ab1562DeviceControl.logger;
                        String logTag = ab1562DeviceControl.logTag;
                        LogHelper.logWithBoolean(new StringBuilder("function = notifyDeviceName, variable = role: ").append(b)
                                .append("; deviceName: ").append(str).append("; isDefault: "), z, lorvevelLogger, logTag);
                        // No running flow means the name is ignored entirely, and no result is
                        // posted from this method in either case.
                        if (ab1562DeviceControl.session.runningFlow == null) {
                            lorvevelLogger.d(logTag, "state = mRunningFlow is null");
                        } else if (str.length() != 0 || z) {
                            // Any id other than the agent's is treated as the partner.
                            if (b == DeviceRole2.AGENT.getId()) {
                                ab1562DeviceControl.agentDevice.setDeviceName(str);
                            } else {
                                ab1562DeviceControl.partnerDevice.setDeviceName(str);
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it2.next();
                    if (protocolCallbacks != null) {
                        protocolCallbacks.onFlagString(b, z, str);
                    }
                }
                return;
        }
    }

    /**
     * Reports a DSP resume result to each flow entry that has a running flow. The content is a
     * single boolean built from the same rule as the NVKey reply: true when exactly one of "b is
     * the agent id" and agentIsRight holds.
     */
    public void notifyDspResume(byte b, byte b2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FlowEntry flowEntry = (FlowEntry) it.next();
            if (flowEntry != null) {
                DeviceControlImpl deviceControlImpl = (DeviceControlImpl) flowEntry;
                if (deviceControlImpl.flowManager.runningFlow == null) {
                    deviceControlImpl.logger.d(deviceControlImpl.logTag, "state = mRunningFlow is null");
                } else {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.DSP_RESUME);
                    boolean z = b == DeviceRole2.AGENT.getId();
                    boolean z2 = deviceControlImpl.agentIsRight;
                    boolean z3 = false;
                    if (z != z2) {
                        z3 = true;
                    }
                    lorvevelBaseMsg.setMsgContent(z3);
                    // Only status 0 reports STATUS_SUCCESS; every other status byte reports
                    // STATUS_FAIL with the same boolean content.
                    deviceControlImpl.updateResult(b2 == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Mirror of notifyDspResume under the DSP suspend message id, with the same side flag and the
     * same status rule.
     */
    public void notifyDspSuspend(byte b, byte b2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FlowEntry flowEntry = (FlowEntry) it.next();
            if (flowEntry != null) {
                DeviceControlImpl deviceControlImpl = (DeviceControlImpl) flowEntry;
                if (deviceControlImpl.flowManager.runningFlow == null) {
                    deviceControlImpl.logger.d(deviceControlImpl.logTag, "state = mRunningFlow is null");
                } else {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.DSP_SUSPEND);
                    boolean z = b == DeviceRole2.AGENT.getId();
                    boolean z2 = deviceControlImpl.agentIsRight;
                    boolean z3 = false;
                    if (z != z2) {
                        z3 = true;
                    }
                    lorvevelBaseMsg.setMsgContent(z3);
                    deviceControlImpl.updateResult(b2 == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Passes the detection data object itself to each ear-canal listener, so all listeners share
     * one instance.
     */
    public void notifyEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        this.logger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionInfo");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onEnvironmentDetectionInfo(environmentDetectionData);
            }
        }
    }

    /**
     * Forwards the two environment-detection bytes as received.
     */
    public void notifyEnvironmentDetectionStatus(byte b, byte b2) {
        this.logger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onEnvironmentDetectionStatus(b, b2);
            }
        }
    }

    /**
     * Reports the error against CommandType.Unknown, so each failure handler sees an unknown
     * stage. Both values travel as enum ordinals, so reordering either enum changes what handlers
     * receive.
     */
    public void notifyError2(ErrorCode errorCode) {
        this.logger.d("LorvevelFotaExListenerMgr", "notifyError: ".concat(ErrorStrings.toText(errorCode)));
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaFailureHandler fotaFailureHandler = (FotaFailureHandler) it.next();
            if (fotaFailureHandler != null) {
                fotaFailureHandler.onFailed(CommandType.Unknown.ordinal(), errorCode.ordinal());
            }
        }
    }

    /**
     * Counterpart to notifyPeqGainMode: the same entry goes to onActionCompleted under this
     * instance's lock.
     */
    public void notifyEventAdded(PeqGainMode flowEntryBase) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                ((PeqFlowEventHandler) entry.getValue()).onActionCompleted(flowEntryBase);
            }
        }
    }

    /**
     * Hands an integer tag and an untyped object to onObjectResult; listeners must know from the
     * tag which type the object is.
     */
    public void notifyExtraData(int i, Object obj) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onObjectResult(i, obj);
            }
        }
    }

    /**
     * Reports the status ordinal against BatteryOpcode.Unknown to the second failure-handler type,
     * after logging the status text.
     */
    public void notifyFotaErrorCode(BatteryStatus batteryStatus) {
        this.logger.d("LorvevelFotaExListenerMgr", "notifyError: ".concat(MetadataBuilder.toText(batteryStatus)));
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaFailureHandler2 fotaFailureHandler2 = (FotaFailureHandler2) it.next();
            if (fotaFailureHandler2 != null) {
                fotaFailureHandler2.onFailed(BatteryOpcode.Unknown.ordinal(), batteryStatus.ordinal());
            }
        }
    }

    public void notifyFotaEvent(byte b, String str, int i) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaListener fotaListener = (FotaListener) it.next();
        }
    }

    /**
     * Logs the supplied message, then gives every update-event listener the opcode and status as
     * ordinals, so those enums' declaration order is part of the contract with listeners.
     */
    public void notifyFotaListenerError(BatteryOpcode batteryOpcode, BatteryStatus batteryStatus, String message) {
        LogUtil.logMessage(this.logger, "notifyAppListenerError: ", message, "Airoha1562FotaListenerMgr");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaEventListener fotaEventListener = (FotaEventListener) it.next();
            if (fotaEventListener != null) {
                fotaEventListener.onFotaErrorReported(batteryOpcode.ordinal(), batteryStatus.ordinal());
            }
        }
    }

    public void notifyFotaMessage(String message) {
        this.logger.d("LorvevelFotaListenerMgr", message);
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaListener fotaListener = (FotaListener) it.next();
        }
    }

    /**
     * Kind 4 drives a FotaController and any other kind an LorvevelFotaController. Both turn a
     * per-role raw percentage into one overall bar.
     */
    public void notifyFotaProgressChanged(int rawProgress, DeviceRole2 deviceRole2) {
        // Kind 4 keeps its own running percentage on the controller and reports it, and the
        // reported value never exceeds 99 on this path.
        switch (this.kind) {
            case 4:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    FotaFailureHandler fotaFailureHandler = (FotaFailureHandler) it.next();
                    if (fotaFailureHandler != null) {
                        deviceRole2.ordinal();
                        FotaController fotaController = fotaFailureHandler.controller;
                        // The raw value is stored first and then overwritten when the update
                        // targets two devices.
                        fotaController.currentProgress = rawProgress;
                        if (fotaController.dualTarget) {
                            // With two targets, the first device fills 0-50 and, once
                            // transferStopped is set, the second fills 50-100. For example, raw 60
                            // gives 30 before the stop and 80 after it.
                            int i2 = rawProgress / 2;
                            fotaController.currentProgress = i2;
                            if (fotaController.transferStopped) {
                                i2 += 50;
                                fotaController.currentProgress = i2;
                            }
                        }
                        int progress = fotaController.currentProgress;
                        // Values above 50 are lowered by one, so raw 100 becomes 99 and 80 becomes
                        // 79, while 50 stays 50. Only notifyTransferCompleted ever reports 100.
                        if (progress > 50) {
                            progress--;
                        }
                        FotaController.notifyProgress(fotaController, progress);
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FotaFailureHandler2 fotaFailureHandler2 = (FotaFailureHandler2) it2.next();
                    if (fotaFailureHandler2 != null) {
                        // The role's ordinal is logged and compared against the partner id below
                        // to decide which half of the bar a report belongs to.
                        int ordinal = deviceRole2.ordinal();
                        LorvevelFotaController lorvevelFotaController = fotaFailureHandler2.controller;
                        LorvevelLogger lorvevelLogger = lorvevelFotaController.logger;
                        lorvevelLogger.d("AB1562FotaControl", LogHelper.formatPair(ordinal, rawProgress, "function = onProgressChanged: role: ", "; progress: "));
                        // Raw 0 and 100 are dropped, as is any report while the update settings
                        // are null. Each of these falls through to the skip log below.
                        if (rawProgress != 0 && rawProgress != 100) {
                            FotaSettings fotaSettings = lorvevelFotaController.fotaSettings;
                            if (fotaSettings != null) {
                                // In a background update a raw 50 is dropped silently, without the
                                // skip log.
                                if (fotaSettings.isBackgroundFOTA() && rawProgress == 50) {
                                    continue;
                                }
                                // A single-target update reports the raw value unchanged and
                                // stores it.
                                if (!lorvevelFotaController.isDualTarget) {
                                    lorvevelFotaController.currentProgress = rawProgress;
                                    LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, rawProgress);
                                    continue;
                                }
                                if (lorvevelFotaController.isFileSystemUpgrade) {
                                    // For a single device with a file-system stage, each report
                                    // uses the upper half. Agent values map to 50-75 and partner
                                    // values to 75-100 as ((raw - 50) / 2) + 50, plus 25 for the
                                    // partner. For example, agent raw 70 gives 60 and partner raw
                                    // 70 gives 85; raw 30 gives 40 or 65, and raw 31 gives 41
                                    // because integer division truncates toward zero.
                                    if (lorvevelFotaController.isSingleDevice) {
                                        if (ordinal == DeviceRole2.PARTNER.getId()) {
                                            if (rawProgress == 50) {
                                                lorvevelFotaController.currentProgress = rawProgress + 25;
                                            } else {
                                                lorvevelFotaController.currentProgress = ((rawProgress - 50) / 2) + 50 + 25;
                                            }
                                        } else if (rawProgress == 50) {
                                            lorvevelFotaController.currentProgress = rawProgress;
                                        } else {
                                            lorvevelFotaController.currentProgress = ((rawProgress - 50) / 2) + 50;
                                        }
                                    } else if (lorvevelFotaController.currentProgress != 50) {
                                        lorvevelFotaController.currentProgress = rawProgress / 2;
                                        if (ordinal == DeviceRole2.PARTNER.getId()) {
                                            lorvevelFotaController.currentProgress += 25;
                                        }
                                    }
                                } else {
                                    // Without a file-system stage each side takes half the bar.
                                    // For example, agent raw 80 gives 40 and partner raw 80 gives
                                    // 90.
                                    lorvevelFotaController.currentProgress = rawProgress / 2;
                                    if (ordinal == DeviceRole2.PARTNER.getId()) {
                                        lorvevelFotaController.currentProgress += 50;
                                    }
                                }
                                LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, lorvevelFotaController.currentProgress);
                                continue;
                            }
                        }
                        // Reached only by the raw 0 and 100 cases or null settings, because every
                        // accepted report continues the loop before this line.
                        lorvevelLogger.d("AB1562FotaControl", "state = skip this progress update!");
                    }
                }
                return;
        }
    }

    public void notifyFwInfo(DeviceRole2 deviceRole2, String str, String str2) {
        switch (this.kind) {
            // Kind 0 stores the firmware identifiers on the matching side and answers with device
            // info. Every other kind passes the role id and both strings to each flow entry's
            // onNamedText.
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        byte id = deviceRole2.getId();
                        DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                        Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                        // No running-flow check is made on this path, so the info is recorded and
                        // reported whatever the device control is doing.
                        LogUtil.logValue("function = notifyFwInfo, variable = role: ", id, ab1562DeviceControl.logger, ab1562DeviceControl.logTag);
                        if (id == DeviceRole2.AGENT.getId()) {
                            deviceEventListener.session.agentDevice.setDeviceVid(str);
                            // str2 is stored as both the product id and the third identifier; str
                            // only becomes the vendor id.
                            deviceEventListener.session.agentDevice.setDevicePid(str2);
                            deviceEventListener.session.agentDevice.setDeviceMid(str2);
                            // With no partner, the agent's info alone completes the reply. With a
                            // partner, the reply waits for the partner's report, which sends both
                            // devices.
                            if (!deviceEventListener.session.partnerExisting) {
                                LinkedList linkedList = new LinkedList();
                                linkedList.add(deviceEventListener.session.agentDevice);
                                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(linkedList);
                                deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
                            }
                        } else {
                            deviceEventListener.session.partnerDevice.setDeviceVid(str);
                            deviceEventListener.session.partnerDevice.setDevicePid(str2);
                            deviceEventListener.session.partnerDevice.setDeviceMid(str2);
                            // The partner reply always lists the agent first and the partner
                            // second, taken from the cached records. So if the agent has not
                            // reported yet, the agent entry carries whatever was stored before.
                            LinkedList linkedList2 = new LinkedList();
                            linkedList2.add(deviceEventListener.session.agentDevice);
                            linkedList2.add(deviceEventListener.session.partnerDevice);
                            LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg2 = new LorvevelDeviceInfoMsg(linkedList2);
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg2);
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it2.next();
                    if (flowEntry != null) {
                        ((DeviceControlImpl) flowEntry).onNamedText(deviceRole2.getId(), str, str2);
                    }
                }
                return;
        }
    }

    /**
     * Reports the game-mode state under the smart-switch message id, as 2 when on and 1 when off.
     * Without a running flow the state is only logged.
     */
    public void notifyGameModeStateChanged(boolean z) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "onGameModeStateChanged");
                if (ab1562DeviceControl.session.runningFlow == null) {
                    ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                } else {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
                    lorvevelBaseMsg.setMsgContent(z ? 2 : 1);
                    ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Answers a gesture query when the running flow is GET_GESTURE_STATUS; any other running flow
     * is ignored. The flow must carry an Integer GESTURE parameter, or the unboxing throws.
     */
    public void notifyGetKeyMap(byte b) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "function = notifyGetKeyMap");
                FlowRequest flowRequest = ab1562DeviceControl.session.runningFlow;
                if (flowRequest == null) {
                    ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                } else if (flowRequest.type == FlowType.GET_GESTURE_STATUS) {
                    // Same completing-side rule as the battery handler: with a partner only the
                    // partner's report answers, and without one the agent's report does. The role
                    // does not select which gestures are returned, since the shared static list is
                    // read either way.
                    boolean z = b == DeviceRole2.AGENT.getId() ? !deviceEventListener.session.partnerExisting : b == DeviceRole2.PARTNER.getId();
                    int intValue = ((Integer) deviceEventListener.session.session.runningFlow.params.get("GESTURE")).intValue();
                    ArrayList arrayList = new ArrayList();
                    // 255 returns the whole shared gesture list as it stands, without copying the
                    // entries.
                    if (intValue == 255) {
                        if (z) {
                            Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                            ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "GetGestureInfo: return all gesture info = " + Ab1562DeviceControl.gestureListToString(GestureState.gestures));
                            LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(Ab1562DeviceControl.toGestureSettingsList(deviceEventListener.session, GestureState.gestures));
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                        }
                    } else if (intValue == 254 || intValue == 253) {
                        // For 254 and 253, entries are picked by the parity of their gestureId and
                        // copied, so the reply does not share the stored objects. For example, ids
                        // 0, 1, 2, 3 give 0 and 2 for 254, and 1 and 3 for 253; a negative odd id
                        // leaves -1 and matches neither.
                        if (z) {
                            // 254 selects even action ids, 253 odd ones
                            int parity = intValue != 254 ? 1 : 0;
                            Iterator<GestureEntry> it2 = ((List<GestureEntry>) GestureState.gestures).iterator();
                            while (it2.hasNext()) {
                                GestureEntry next = it2.next();
                                if (next.gestureId % 2 == parity) {
                                    GestureEntry gestureEntry = new GestureEntry();
                                    gestureEntry.gestureId = next.gestureId;
                                    gestureEntry.actionId = next.actionId;
                                    arrayList.add(gestureEntry);
                                }
                            }
                            // An empty selection fails the running flow rather than answering with
                            // an empty list.
                            if (arrayList.size() > 0) {
                                Ab1562DeviceControl ab1562DeviceControl3 = deviceEventListener.session;
                                ab1562DeviceControl3.logger.d(ab1562DeviceControl3.logTag, "GetGestureInfo: total gesture info = " + Ab1562DeviceControl.gestureListToString(GestureState.gestures));
                                Ab1562DeviceControl ab1562DeviceControl4 = deviceEventListener.session;
                                ab1562DeviceControl4.logger.d(ab1562DeviceControl4.logTag, "GetGestureInfo: returned gesture info = " + Ab1562DeviceControl.gestureListToString(arrayList));
                                LorvevelGestureMsg lorvevelGestureMsg2 = new LorvevelGestureMsg(Ab1562DeviceControl.toGestureSettingsList(deviceEventListener.session, arrayList));
                                deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg2);
                            } else {
                                Ab1562DeviceControl ab1562DeviceControl5 = deviceEventListener.session;
                                ab1562DeviceControl5.logger.d(ab1562DeviceControl5.logTag, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                                Ab1562DeviceControl ab1562DeviceControl6 = deviceEventListener.session;
                                ab1562DeviceControl6.failFlow(ab1562DeviceControl6.session.runningFlow, "It can't get corresponding gesture action id.");
                            }
                        }
                    } else if (z) {
                        // Any other value is looked up as one gestureId; the first match is
                        // copied, answered and ends the search. With no match, the running flow is
                        // failed with the same message used by the parity case.
                        boolean found = false;
                        Iterator<GestureEntry> it3 = ((List<GestureEntry>) GestureState.gestures).iterator();
                        while (it3.hasNext()) {
                            GestureEntry next2 = it3.next();
                            if (next2.gestureId == intValue) {
                                GestureEntry gestureEntry2 = new GestureEntry();
                                gestureEntry2.gestureId = next2.gestureId;
                                gestureEntry2.actionId = next2.actionId;
                                arrayList.add(gestureEntry2);
                                Ab1562DeviceControl ab1562DeviceControl7 = deviceEventListener.session;
                                ab1562DeviceControl7.logger.d(ab1562DeviceControl7.logTag, "GetGestureInfo: total gesture info = " + Ab1562DeviceControl.gestureListToString(GestureState.gestures));
                                Ab1562DeviceControl ab1562DeviceControl8 = deviceEventListener.session;
                                ab1562DeviceControl8.logger.d(ab1562DeviceControl8.logTag, "GetGestureInfo: returned gesture info = " + Ab1562DeviceControl.gestureListToString(arrayList));
                                LorvevelGestureMsg lorvevelGestureMsg3 = new LorvevelGestureMsg(Ab1562DeviceControl.toGestureSettingsList(deviceEventListener.session, arrayList));
                                deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg3);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            Ab1562DeviceControl ab1562DeviceControl9 = deviceEventListener.session;
                            ab1562DeviceControl9.logger.d(ab1562DeviceControl9.logTag, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                            Ab1562DeviceControl ab1562DeviceControl10 = deviceEventListener.session;
                            ab1562DeviceControl10.failFlow(ab1562DeviceControl10.session.runningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks that both sides report the same voice-assistant index. b is the role id, z whether
     * that side has the setting, and b2 the index.
     */
    public void notifyGetVaIndex(byte b, boolean z, byte b2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "function = notifyGetVaIndex");
                if (ab1562DeviceControl.session.runningFlow == null) {
                    ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                } else if (b == DeviceRole2.AGENT.getId()) {
                    // A missing setting on the agent is only logged and the flow is left running,
                    // whereas the same case on the partner fails the flow.
                    if (!z) {
                        Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                        ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                    } else {
                        // Without a partner the agent's index answers at once. The index is stored
                        // either way, so the partner check below can compare against it.
                        if (!deviceEventListener.session.partnerExisting) {
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            LogHelper.fillMessage(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, b2);
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        }
                        deviceEventListener.session.multiAiIndex = b2;
                    }
                } else if (b == DeviceRole2.PARTNER.getId()) {
                    if (!z) {
                        Ab1562DeviceControl ab1562DeviceControl3 = deviceEventListener.session;
                        ab1562DeviceControl3.logger.d(ab1562DeviceControl3.logTag, "notifyGetVaIndex: Partner doesn't exist AI setting.");
                        Ab1562DeviceControl ab1562DeviceControl4 = deviceEventListener.session;
                        ab1562DeviceControl4.failFlow(ab1562DeviceControl4.session.runningFlow, "Partner doesn't exist AI setting.");
                    } else if (b2 == deviceEventListener.session.multiAiIndex) {
                        LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
                        LogHelper.fillMessage(lorvevelBaseMsg2, LorvevelMessageID.MULTI_AI_STATUS, b2);
                        deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
                    } else {
                        Ab1562DeviceControl ab1562DeviceControl5 = deviceEventListener.session;
                        ab1562DeviceControl5.logger.d(ab1562DeviceControl5.logTag, "notifyGetVaIndex: Agent and Partner have the different AI setting.");
                        Ab1562DeviceControl ab1562DeviceControl6 = deviceEventListener.session;
                        ab1562DeviceControl6.failFlow(ab1562DeviceControl6.session.runningFlow, "Agent and Partner have the different AI setting.");
                    }
                }
            }
        }
    }

    /**
     * Offers each incoming packet to the listeners in turn; the first one that returns true
     * consumes it and stops delivery.
     */
    public void notifyHostPacketReceived(byte[] packet) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        try {
            Iterator it = concurrentHashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String str = (String) entry.getKey();
                // The entry whose key equals the MMI manager's name, ignoring case, is skipped in
                // this pass so that it only gets packets every other listener declined.
                if (!str.equalsIgnoreCase("LorvevelMmiMgr") && ((HostDataListener) entry.getValue()).onHostPacketReceived(packet)) {
                    return;
                }
            }
            // the MMI manager only gets packets no other listener has taken
            if (concurrentHashMap.containsKey("LorvevelMmiMgr")) {
                ((HostDataListener) concurrentHashMap.get("LorvevelMmiMgr")).onHostPacketReceived(packet);
            }
        } catch (Exception e) {
            // Any exception from a listener is logged and ends delivery of this packet, so later
            // listeners, including the MMI manager, do not see it.
            this.logger.e(e);
        }
    }

    /**
     * Forwards the link-quality value unchanged to every response callback's onShortValue.
     */
    public void notifyLinkQuality(short s) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            ResponseCallback responseCallback = (ResponseCallback) it.next();
            if (responseCallback != null) {
                responseCallback.onShortValue(s);
            }
        }
    }

    /**
     * Kind 2 gives each flow entry's onListUpdated the role byte; every other kind gives it to the
     * protocol callbacks. The cast keeps only the low 8 bits: for example, 258 becomes 2 and 0x1FF
     * becomes -1.
     */
    public void notifyRoleEvent(int b, ArrayList arrayList) {
        switch (this.kind) {
            case 2:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it.next();
                    if (flowEntry != null) {
                        ((DeviceControlImpl) flowEntry).onListUpdated((byte) b);
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it2.next();
                    if (protocolCallbacks != null) {
                        protocolCallbacks.onListUpdated((byte) b);
                    }
                }
                return;
        }
    }

    /**
     * Logs the state, then lets each stage session's listener handle it itself.
     */
    public void notifyPairingModeState(byte b) {
        LogHelper.logWithByte(b, new StringBuilder("notifyPairingModeState: state= "), this.logger, "LorvevelMmiListenerMgr");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                ((DeviceEventListener) stageSession).notifyPairingModeState(b);
            }
        }
    }

    /**
     * The partner flag is written to the device control and copied into its SDK manager even with
     * no running flow. This lets later battery, gesture, firmware and voice-assistant handlers use
     * it to decide which side completes an answer.
     */
    public void notifyPartnerIsExisting(boolean z) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "function = notifyPartnerIsExisting");
                deviceEventListener.session.partnerExisting = z;
                deviceEventListener.session.session.setPartnerExisting(deviceEventListener.session.partnerExisting);
                Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                if (ab1562DeviceControl2.session.runningFlow == null) {
                    ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "state = mRunningFlow is null");
                } else if (ab1562DeviceControl2.session.runningFlow.type == FlowType.GET_TWS_CONNECT_STATUS) {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                    lorvevelBaseMsg.setMsgContent(deviceEventListener.session.partnerExisting);
                    deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Forwards both integers unchanged to each protocol callback's onIntPair.
     */
    public void notifyRangeChanged(int i, int i2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it.next();
            if (protocolCallbacks != null) {
                protocolCallbacks.onIntPair(i, i2);
            }
        }
    }

    /**
     * Kind 0 completes the running flow according to which stage succeeded. Every other kind
     * passes the stage name to each flow entry's OnRespSuccess.
     */
    public void notifyRespSuccess(String str) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        DeviceEventListener deviceEventListener = (DeviceEventListener) stageSession;
                        Ab1562DeviceControl ab1562DeviceControl = deviceEventListener.session;
                        if (ab1562DeviceControl.session.runningFlow == null) {
                            ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                        } else if (str.equals(FindMeStage.class.getSimpleName())) {
                            Ab1562DeviceControl ab1562DeviceControl2 = deviceEventListener.session;
                            ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "OnRespSuccess - MmiStageFindMe");
                            LorvevelMyBudsInfo lorvevelMyBudsInfo = new LorvevelMyBudsInfo();
                            Ab1562DeviceControl ab1562DeviceControl3 = deviceEventListener.session;
                            FlowRequest flowRequest = ab1562DeviceControl3.session.runningFlow;
                            if (flowRequest != null) {
                                // The channel and behavior requested by the flow are copied onto
                                // the device control as well as into the reply, so they outlive
                                // the flow.
                                ab1562DeviceControl3.deviceChannel = (Integer) flowRequest.params.get("DEVICE_CHANNEL");
                                Ab1562DeviceControl ab1562DeviceControl4 = deviceEventListener.session;
                                ab1562DeviceControl4.behavior = (Integer) ab1562DeviceControl4.session.runningFlow.params.get("BEHAVIOR");
                                lorvevelMyBudsInfo.setTargetDeviceChannel(deviceEventListener.session.deviceChannel);
                                lorvevelMyBudsInfo.setBehavior(deviceEventListener.session.behavior);
                            }
                            LorvevelMyBudsMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(lorvevelMyBudsInfo);
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMyBudsMsg);
                        } else if (!deviceEventListener.session.partnerExisting && str.equals(SetDeviceNameCommand.class.getSimpleName())) {
                            Ab1562DeviceControl ab1562DeviceControl5 = deviceEventListener.session;
                            ab1562DeviceControl5.logger.d(ab1562DeviceControl5.logTag, "OnRespSuccess - SetClassicDeviceName");
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                            FlowRequest flowRequest2 = deviceEventListener.session.session.runningFlow;
                            if (flowRequest2 != null) {
                                lorvevelBaseMsg.setMsgContent((String) flowRequest2.params.get("DEVICE_NAME"));
                            }
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                        } else if (deviceEventListener.session.partnerExisting && str.equals(SetDeviceNameRelayCommand.class.getSimpleName())) {
                            Ab1562DeviceControl ab1562DeviceControl6 = deviceEventListener.session;
                            ab1562DeviceControl6.logger.d(ab1562DeviceControl6.logTag, "OnRespSuccess - SetClassicDeviceNameRelay");
                            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
                            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.DEVICE_NAME);
                            FlowRequest flowRequest3 = deviceEventListener.session.session.runningFlow;
                            if (flowRequest3 != null) {
                                lorvevelBaseMsg2.setMsgContent((String) flowRequest3.params.get("DEVICE_NAME"));
                            }
                            deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
                        } else if (str.equals(SetBytesCommand.class.getSimpleName())) {
                            Ab1562DeviceControl ab1562DeviceControl7 = deviceEventListener.session;
                            ab1562DeviceControl7.logger.d(ab1562DeviceControl7.logTag, "OnRespSuccess - MmiStage_WriteNV");
                            // A successful write answers only during SET_ANC_SETTINGS, replying
                            // with the settings cached earlier by notifyAncStatus.
                            if (deviceEventListener.session.session.runningFlow.type == FlowType.SET_ANC_SETTINGS) {
                                LinkedList linkedList = new LinkedList();
                                linkedList.add(deviceEventListener.session.ancSettings);
                                LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(linkedList);
                                deviceEventListener.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it2.next();
                    if (flowEntry != null) {
                        ((DeviceControlImpl) flowEntry).OnRespSuccess(str);
                    }
                }
                return;
        }
    }

    /**
     * Any non-zero status fails the running flow, with the described status in the reason. Zero
     * reports the fixed set-success state rather than the byte that arrived.
     */
    public void notifySetShareModeStatus(byte b) {
        LogHelper.logWithByte(b, new StringBuilder("notifySetShareModeStatus: status= "), this.logger, "LorvevelMmiListenerMgr");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            StageSession stageSession = (StageSession) it.next();
            if (stageSession != null) {
                Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                LogHelper.logWithByte(b, new StringBuilder("function = notifySetShareModeStatus: "), ab1562DeviceControl.logger, ab1562DeviceControl.logTag);
                FlowRequest flowRequest = ab1562DeviceControl.session.runningFlow;
                if (flowRequest == null) {
                    ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                } else if (b != 0) {
                    ab1562DeviceControl.failFlow(flowRequest, "Failed to set share mode: status= " + ByteUtils.describeStatus(b));
                } else {
                    LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                    lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
                    ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Kind 0 only logs, and notes a missing running flow, whatever the status. Every other kind
     * calls onFinish on each protocol callback whatever the status, and b is not passed on.
     */
    public void notifySetVaIndex(byte b, byte b2) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        if (b2 == 0) {
                            Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                            ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "function = notifySetVaIndex");
                            if (ab1562DeviceControl.session.runningFlow == null) {
                                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                            }
                        } else {
                            Ab1562DeviceControl ab1562DeviceControl2 = ((DeviceEventListener) stageSession).session;
                            ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "function = notifySetVaIndex");
                            if (ab1562DeviceControl2.session.runningFlow == null) {
                                ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "state = mRunningFlow is null");
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it2.next();
                    if (protocolCallbacks != null) {
                        if (b2 == 0) {
                            protocolCallbacks.onFinish();
                        } else {
                            protocolCallbacks.onFinish();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Tells each update-event listener about the single action, then clears the static pending
     * flag in BaseTask. Because of this order, listeners still see the flag set during their
     * callback.
     */
    public void notifySingleAction(SingleAction singleAction) {
        this.logger.d("Airoha1562FotaListenerMgr", "notifySingleAction: " + singleAction);
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaEventListener fotaEventListener = (FotaEventListener) it.next();
            if (fotaEventListener != null) {
                fotaEventListener.onSingleActionUpdated(singleAction);
            }
        }
        if (BaseTask.singleActionPending) {
            BaseTask.singleActionPending = false;
        }
    }

    /**
     * Kind 0 only notes a missing running flow, and every other kind calls onStart on each
     * protocol callback; neither the role nor the status byte reaches a listener.
     */
    public void notifyStartState(byte b, byte b2) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        if (b2 == 0) {
                            Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                            if (ab1562DeviceControl.session.runningFlow == null) {
                                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "state = mRunningFlow is null");
                            }
                        } else {
                            Ab1562DeviceControl ab1562DeviceControl2 = ((DeviceEventListener) stageSession).session;
                            if (ab1562DeviceControl2.session.runningFlow == null) {
                                ab1562DeviceControl2.logger.d(ab1562DeviceControl2.logTag, "state = mRunningFlow is null");
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it2.next();
                    if (protocolCallbacks != null) {
                        if (b2 == 0) {
                            protocolCallbacks.onStart();
                        } else {
                            protocolCallbacks.onStart();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Status 0 becomes true and any other status false, with the role byte b passed alongside: for
     * example, (1, 0) gives (true, 1) and (1, 3) gives (false, 1). Kind 0 sends this to
     * notifyReloadNv, kind 2 to the flow entries' onBoolByte, and other kinds to the protocol
     * callbacks' onBoolByte.
     */
    public void notifyStateChanged(byte b, byte b2) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        if (b2 == 0) {
                            ((DeviceEventListener) stageSession).notifyReloadNv(true, b);
                        } else {
                            ((DeviceEventListener) stageSession).notifyReloadNv(false, b);
                        }
                    }
                }
                return;
            case 2:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it2.next();
                    if (flowEntry != null) {
                        if (b2 == 0) {
                            ((DeviceControlImpl) flowEntry).onBoolByte(true, b);
                        } else {
                            ((DeviceControlImpl) flowEntry).onBoolByte(false, b);
                        }
                    }
                }
                return;
            default:
                Iterator it3 = this.listeners.values().iterator();
                while (it3.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it3.next();
                    if (protocolCallbacks != null) {
                        if (b2 == 0) {
                            protocolCallbacks.onBoolByte(true, b);
                        } else {
                            protocolCallbacks.onBoolByte(false, b);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Forwards both bytes in order to every protocol callback's onByteDual.
     */
    public void notifyStatusPair(byte b, byte b2) {
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it.next();
            if (protocolCallbacks != null) {
                protocolCallbacks.onByteDual(b, b2);
            }
        }
    }

    /**
     * A volume key action written to a side's key map: reported like the key map write itself.
     */
    public void notifyVolumeActionResult(int role, byte status) {
        notifyStopState(role, status);
    }

    /**
     * A music key action written to a side's key map: reported like the key map write itself.
     */
    public void notifyMusicActionResult(int role, byte status) {
        notifyStopState(role, status);
    }

    /**
     * Kind 2 calls each flow entry's onStart, and other kinds each protocol callback's onStart;
     * the role and status bytes are not passed on.
     */
    public void notifyStopState(int b, byte b2) {
        switch (this.kind) {
            case 2:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it.next();
                    if (flowEntry != null) {
                        if (b2 == 0) {
                            ((DeviceControlImpl) flowEntry).onStart();
                        } else {
                            ((DeviceControlImpl) flowEntry).onStart();
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it2.next();
                    if (protocolCallbacks != null) {
                        if (b2 == 0) {
                            protocolCallbacks.onStart();
                        } else {
                            protocolCallbacks.onStart();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Kind 0 reports the touch state on each device control; every other kind passes the raw byte
     * to the response callbacks' onTouchOnOff.
     */
    public void notifyTouchOnOff(byte b) {
        switch (this.kind) {
            case 0:
                LogHelper.logWithByte(b, new StringBuilder("notifyTouchOnOff: "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                        try {
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                            // The byte is attached as an int even for the failure marker, so a -1
                            // result still carries -1 as content.
                            lorvevelBaseMsg.setMsgContent((int) b);
                            if (b == -1) {
                                ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                            } else {
                                ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                            }
                        } catch (Exception e) {
                            ab1562DeviceControl.logger.e(e);
                            ab1562DeviceControl.failFlow(ab1562DeviceControl.session.runningFlow, "notifyTouchOnOff got exception");
                        }
                    }
                }
                return;
            default:
                LogHelper.logWithByte(b, new StringBuilder("notifyTouchOnOff: "), this.logger, "LorvevelMmiListenerMgr");
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ResponseCallback responseCallback = (ResponseCallback) it2.next();
                    if (responseCallback != null) {
                        responseCallback.onTouchOnOff(b);
                    }
                }
                return;
        }
    }

    public void notifyTransferCompleted() {
        switch (this.kind) {
            // For kind 4, completion always reports 100 before announcing the reboot status, so
            // listeners see a full bar first.
            case 4:
                this.logger.d("LorvevelFotaExListenerMgr", "TransferCompleted");
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    FotaFailureHandler fotaFailureHandler = (FotaFailureHandler) it.next();
                    if (fotaFailureHandler != null) {
                        FotaController fotaController = fotaFailureHandler.controller;
                        fotaController.logger.d("AB155xFotaControl", "function = onTransferCompleted");
                        FotaController.notifyProgress(fotaController, 100);
                        SdkManager sdkManager = fotaController.state;
                        // Busy is cleared before the reboot status is sent, matching the order
                        // used when the device reports it has rebooted.
                        sdkManager.fotaBusy = false;
                        FotaController.notifyStatus(fotaController, sdkManager.fotaStatus = FotaStatus.STATUS_REBOOT);
                    }
                }
                return;
            default:
                this.logger.d("LorvevelFotaExListenerMgr", "TransferCompleted");
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FotaFailureHandler2 fotaFailureHandler2 = (FotaFailureHandler2) it2.next();
                    if (fotaFailureHandler2 != null) {
                        LorvevelFotaController lorvevelFotaController = fotaFailureHandler2.controller;
                        LorvevelLogger lorvevelLogger = lorvevelFotaController.logger;
                        SdkManager sdkManager2 = lorvevelFotaController.state;
                        lorvevelLogger.d("AB1562FotaControl", "function = onTransferCompleted");
                        // Only an update in progress with settings present is completed, so a
                        // second completion after busy was cleared changes nothing.
                        if (lorvevelFotaController.fotaSettings != null && sdkManager2.fotaBusy) {
                            // A file-system stage reports 100 only when the stage status strings
                            // match the expected values: both sides for a two-target update, the
                            // ROFS status otherwise. Any other combination reports 50.
                            if (lorvevelFotaController.isFileSystemUpgrade) {
                                if (lorvevelFotaController.isDualTarget) {
                                    if (lorvevelFotaController.flowSettings.agentStatus.equals("03 22") && lorvevelFotaController.flowSettings.partnerStatus.equals("03 22")) {
                                        LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, 100);
                                    } else {
                                        LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, 50);
                                    }
                                } else if (lorvevelFotaController.rofsSettings.status.equals("02 22")) {
                                    LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, 100);
                                } else {
                                    LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, 50);
                                }
                            } else {
                                LorvevelFotaController.notifyFotaProgress(lorvevelFotaController, 100);
                            }
                            // The update ends here, with busy cleared and STATUS_REBOOT, unless
                            // this is a file-system stage that is neither the last stage nor a
                            // background update. In that case a SwitchRunnable runs on a new
                            // thread and the busy flag and status are left unchanged.
                            if (!lorvevelFotaController.isFileSystemUpgrade || lorvevelFotaController.isLastStage || lorvevelFotaController.fotaSettings.isBackgroundFOTA()) {
                                sdkManager2.fotaBusy = false;
                                LorvevelFotaController.notifyFotaStatus(lorvevelFotaController, sdkManager2.fotaStatus = FotaStatus.STATUS_REBOOT);
                            } else {
                                new Thread(new SwitchRunnable(fotaFailureHandler2, 26)).start();
                            }
                        }
                    }
                }
                return;
        }
    }

    /**
     * Forwards the two wind-detection bytes unchanged to every ear-canal listener.
     */
    public void notifyWindDetectionStatus(byte b, byte b2) {
        this.logger.d("LorvevelAncListenerMgr", "notifyWindDetectionStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onWindDetectionStatus(b, b2);
            }
        }
    }

    /**
     * Appends each changed characteristic's value bytes to every state machine's event-handler
     * buffer. It runs without this instance's lock, so it can overlap the locked GATT callbacks
     * below.
     */
    public void onGattCharacteristicChanged(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Iterator it = this.listeners.entrySet().iterator();
        while (it.hasNext()) {
            DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
            BusStateMachine busStateMachine = disconnectState.session;
            BusStateMachine.logger.d(busStateMachine.tag, "function = onGattCharacteristicChanged");
            busStateMachine.eventHandler.addData(bluetoothGattCharacteristic.getValue());
        }
    }

    /**
     * Logs the device address, so the GATT object must be non-null, then queues a message with
     * what = 12 on each state machine through its own postMessage.
     */
    public void onGattConnected(BluetoothGatt bluetoothGatt) {
        synchronized (this) {
            this.logger.d("GattListenerMgr", "state = onGattConnected: " + bluetoothGatt.getDevice().getAddress());
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattConnected");
                busStateMachine.postMessage(Message.obtain(busStateMachine.handler, 12));
            }
        }
    }

    /**
     * Same path as onGattConnected, but it queues a message with what = 22.
     */
    public void onGattDisconnected(BluetoothGatt bluetoothGatt) {
        synchronized (this) {
            this.logger.d("GattListenerMgr", "state = onGattDisconnected: " + bluetoothGatt.getDevice().getAddress());
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattDisconnected");
                busStateMachine.postMessage(Message.obtain(busStateMachine.handler, 22));
            }
        }
    }

    /**
     * Lets each registered disconnect state handle the failure code itself, under this instance's
     * lock.
     */
    public void onGattFailed(BluetoothGatt bluetoothGatt, int i) {
        synchronized (this) {
            this.logger.d("GattListenerMgr", "state = onGattFailed: " + bluetoothGatt.getDevice().getAddress());
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                ((DisconnectState) ((Map.Entry) it.next()).getValue()).onFailed(i);
            }
        }
    }

    /**
     * Narrows each host's packet size to fit the new MTU; the size is never raised here.
     */
    public void onGattMtuChanged(BluetoothGatt bluetoothGatt, int mtu) {
        synchronized (this) {
            this.logger.d("GattListenerMgr", "state = onGattMtuChanged: " + bluetoothGatt.getDevice().getAddress());
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattMtuChanged: " + mtu);
                ChannelHandler channelHandler = busStateMachine.eventHandler;
                // 3 bytes of the MTU go to the ATT header
                int i2 = mtu - 3;
                // The event handler's target must be a GeneralHost, or the cast throws and aborts
                // the remaining listeners.
                AbstractHost host = (GeneralHost) channelHandler.target;
                // The size only shrinks. For example, MTU 23 gives 20 and lowers a packet size of
                // 244 to 20; a later MTU of 247 gives 244, which is not below 20, so the size
                // stays 20.
                if (i2 < host.packetSize) {
                    host.packetSize = i2;
                }
            }
        }
    }

    /**
     * Only logs per state machine; discovery itself changes no state here.
     */
    public void onGattServicesDiscovered() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
                DisconnectState disconnectState = (DisconnectState) entry.getValue();
                BusStateMachine.logger.d(disconnectState.session.tag, "function = onGattServicesDiscovered");
            }
        }
    }

    /**
     * Turns a timed-out GATT task into host error 3020, raised through each host's own
     * state-listener manager, once per registered state machine.
     */
    public void onGattTaskTimeout(String taskName) {
        synchronized (this) {
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattTaskTimeout: " + taskName);
                ((GeneralHost) busStateMachine.eventHandler.target).stateListeners.onHostError2(3020);
            }
        }
    }

    /**
     * Sends what = 32 straight to each state machine's handler rather than through postMessage; a
     * state machine without a handler is skipped silently.
     */
    public void onGattTxRxInitialized() {
        synchronized (this) {
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattTxRxInitialized");
                Handler handler = busStateMachine.handler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 32));
                }
            }
        }
    }

    /**
     * Lets each state machine's event handler announce that the host is waiting to be connectable.
     */
    public void onGattWaitingReady() {
        synchronized (this) {
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                DisconnectState disconnectState = (DisconnectState) ((Map.Entry) it.next()).getValue();
                BusStateMachine busStateMachine = disconnectState.session;
                BusStateMachine.logger.d(busStateMachine.tag, "function = onGattWaitingReady");
                busStateMachine.eventHandler.notifyHostWaitingConnectable();
            }
        }
    }

    /**
     * Logs before taking the lock, then passes the same code to every host-state listener.
     */
    public void onHostError2(int errorCode) {
        LogUtil.logValue("function = onHostError: ", errorCode, this.logger, "HostStateListenerMgr");
        synchronized (this) {
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                ((HostStateListener) ((Map.Entry) it.next()).getValue()).onHostError(errorCode);
            }
        }
    }

    /**
     * The listener count is read before locking, so the logged count and the listeners actually
     * notified can differ if the map changes in between.
     */
    public void onHostInitialized2() {
        this.logger.d("HostStateListenerMgr", "function = onHostInitialized()");
        this.logger.d("HostStateListenerMgr", "variable = mNameListenerMap count: " + this.listeners.size());
        synchronized (this) {
            Iterator it = this.listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                this.logger.d("HostStateListenerMgr", "variable = listener name: " + ((String) entry.getKey()));
                ((HostStateListener) entry.getValue()).onHostInitialized();
            }
        }
    }

    /**
     * Forwards the role, the byte and the performance array to each ear-canal listener; every
     * listener receives the same array instance.
     */
    public void notifyFullAdaptiveAncPerformanceData(DeviceRole2 deviceRole2, byte b, byte[] bArr) {
        this.logger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncPerformanceData");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onFullAdaptiveAncPerformanceData(deviceRole2, b, bArr);
            }
        }
    }

    /**
     * Forwards the byte and the status object unchanged to every ear-canal listener.
     */
    public void notifyFullAdaptiveAncStatus(byte b, FullAdaptiveAncStatus adaptiveAncStatus) {
        this.logger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncStatus");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            EarCanalListener earCanalListener = (EarCanalListener) it.next();
            if (earCanalListener != null) {
                earCanalListener.onFullAdaptiveAncStatus(b, adaptiveAncStatus);
            }
        }
    }

    /**
     * Kind 0 answers the running flow with STATUS_TIMEOUT under the flow's own message id, and the
     * content names the flow type. Every other kind lets each flow entry handle the timeout.
     */
    public void onResponseTimeout2() {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                        SdkManager sdkManager = ab1562DeviceControl.session;
                        String logTag = ab1562DeviceControl.logTag;
                        LorvevelLogger lorvevelLogger = ab1562DeviceControl.logger;
                        if (sdkManager.runningFlow == null) {
                            lorvevelLogger.d(logTag, "state = mRunningFlow is null");
                        } else {
                            lorvevelLogger.d(logTag, "onResponseTimeout: " + sdkManager.runningFlow.type);
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            lorvevelBaseMsg.setMessageId(sdkManager.runningFlow.messageId);
                            lorvevelBaseMsg.setMsgContent("TIMEOUT: " + sdkManager.runningFlow.type);
                            ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
                        }
                    }
                }
                return;
            default:
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it2.next();
                    if (flowEntry != null) {
                        ((DeviceControlImpl) flowEntry).onResponseTimeout();
                    }
                }
                return;
        }
    }

    /**
     * Kind 0 fails the running flow under its own message id, with the reason prefixed by FAIL.
     * Kinds 1, 2 and 11 forward the reason to their respective listener types, and every other
     * kind forwards it to the ear-canal listeners.
     */
    public void onStopped2(String str) {
        switch (this.kind) {
            case 0:
                Iterator it = this.listeners.values().iterator();
                while (it.hasNext()) {
                    StageSession stageSession = (StageSession) it.next();
                    if (stageSession != null) {
                        Ab1562DeviceControl ab1562DeviceControl = ((DeviceEventListener) stageSession).session;
                        LorvevelLogger lorvevelLogger = ab1562DeviceControl.logger;
                        SdkManager sdkManager = ab1562DeviceControl.session;
                        String logTag = ab1562DeviceControl.logTag;
                        LogUtil.logMessage(lorvevelLogger, "onStopped: ", str, logTag);
                        if (sdkManager.runningFlow == null) {
                            lorvevelLogger.d(logTag, "state = mRunningFlow is null");
                        } else {
                            lorvevelLogger.d(logTag, "onStopped: " + sdkManager.runningFlow.type);
                            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                            lorvevelBaseMsg.setMessageId(sdkManager.runningFlow.messageId);
                            lorvevelBaseMsg.setMsgContent("FAIL: " + str);
                            ab1562DeviceControl.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                        }
                    }
                }
                return;
            case 1:
                LogUtil.logMessage(this.logger, "onStopped: ", str, "LorvevelMmiListenerMgr");
                Iterator it2 = this.listeners.values().iterator();
                while (it2.hasNext()) {
                    ResponseCallback responseCallback = (ResponseCallback) it2.next();
                    if (responseCallback != null) {
                        responseCallback.onStopped(str);
                    }
                }
                return;
            case 2:
                LogUtil.logMessage(this.logger, "onStopped: ", str, "LorvevelMmiListenerMgr");
                Iterator it3 = this.listeners.values().iterator();
                while (it3.hasNext()) {
                    FlowEntry flowEntry = (FlowEntry) it3.next();
                    if (flowEntry != null) {
                        ((DeviceControlImpl) flowEntry).onStopped(str);
                    }
                }
                return;
            case 11:
                LogUtil.logMessage(this.logger, "onStopped: ", str, "LorvevelMmiListenerMgr");
                Iterator it4 = this.listeners.values().iterator();
                while (it4.hasNext()) {
                    ProtocolCallbacks protocolCallbacks = (ProtocolCallbacks) it4.next();
                    if (protocolCallbacks != null) {
                        protocolCallbacks.onStopped(str);
                    }
                }
                return;
            default:
                LogUtil.logMessage(this.logger, "onStopped: ", str, "LorvevelAncListenerMgr");
                Iterator it5 = this.listeners.values().iterator();
                while (it5.hasNext()) {
                    EarCanalListener earCanalListener = (EarCanalListener) it5.next();
                    if (earCanalListener != null) {
                        earCanalListener.onStopped(str);
                    }
                }
                return;
        }
    }

    /**
     * Two-level fan-out: each update listener of kind 0 reaches its FotaManager's own event
     * manager, which then tells every failure handler there with the same ordinals. Update
     * listeners of other kinds are passed over, and the nested manager must hold
     * FotaFailureHandler values.
     */
    public void notifyAppListenerError(CommandType commandType, ErrorCode errorCode, String message) {
        LogUtil.logMessage(this.logger, "notifyAppListenerError: ", message, "LorvevelFotaListenerMgr");
        Iterator it = this.listeners.values().iterator();
        while (it.hasNext()) {
            FotaListener fotaListener = (FotaListener) it.next();
            if (fotaListener != null) {
                int ordinal = commandType.ordinal();
                int ordinal2 = errorCode.ordinal();
                switch (fotaListener.kind) {
                    case 0:
                        FotaManager fotaManager = (FotaManager) fotaListener.target;
                        ListenerManager listenerManager = fotaManager.eventManager;
                        listenerManager.logger.d("LorvevelFotaExListenerMgr", LogHelper.formatPair(ordinal, ordinal2, "notifyError(), stageEnum= ", ", errorEnum= "));
                        Iterator it2 = listenerManager.listeners.values().iterator();
                        while (it2.hasNext()) {
                            FotaFailureHandler fotaFailureHandler = (FotaFailureHandler) it2.next();
                            if (fotaFailureHandler != null) {
                                fotaFailureHandler.onFailed(ordinal, ordinal2);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** The AB155x update commands' names: notifyError, notifyFotaEvent, notifyTransferCompleted and notifyDeviceRebooted. */
    public void notifyAppListenerError(CommandType commandType, ErrorCode errorCode) {
        // Goes through notifyError so the message text is derived from the code; callers with
        // their own message use the three-argument overload.
        notifyError(commandType, errorCode);
    }

    /**
     * Logs role and state, then hands role, state and code on, with the short code widened to int.
     */
    public void updateState(byte role, String state, short code) {
        this.logger.d("LorvevelFotaListenerMgr", "updateState: role = " + role + ", state = " + state);
        notifyFotaEvent(role, state, code);
    }

    public void notifyCompleted() {
        // Completion goes through notifyTransferCompleted, so kind still decides which controller
        // type is driven.
        notifyTransferCompleted();
    }

    /** A commit cleared with the device back to idle: it runs the new firmware. */
    public void notifyIdle() {
        // Takes the same path as a reboot notice: busy is cleared and the status becomes
        // STATUS_SUCCEED for each controller.
        notifyDeviceRebooted();
    }
}
