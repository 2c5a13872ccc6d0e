/*
 * Bridges the SDK's device-control calls to the earbud link for one agent device and its partner.
 * The constructor looks up the host for the agent's address and wires four managers to it: two
 * MmiManagers, one MmiManager built field by field, and an EnvironmentDetectionManager, with this
 * object registered on each as listener. The do* methods queue or send requests through those
 * managers. The on* callbacks receive the replies, check the flow manager's runningFlow, update
 * shared state (ancSettings, device names, channels, agentIsRight) and report through
 * updateResult, updateGlobalResult or sendFlowFailure. Replies are matched to requests only through
 * runningFlow, so a reply that comes in while no flow is running is mostly logged and dropped.
 */
package app.lorvevel.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import anc.AncUserTriggerData;
import anc.EarCanalListener;
import anc.EnvironmentDetectionData;
import anc.EnvironmentDetectionManager;
import anc.FullAdaptiveAncStatus;
import ancstage.AdaptiveEqDetectionSetStage;
import ancstage.AdaptiveEqOutOfEarSetStage;
import ancstage.AdaptiveEqSuspendSetStage;
import ancstage.AdvancedGetStage;
import ancstage.AdvancedRoleGetStage;
import ancstage.AncGetStage;
import ancstage.AncPerformanceStage;
import ancstage.FullAdaptiveAncSetStage;
import ancstage.WindGetStage;
import link.BleAddress;
import link.SppAddress;
import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.callback2.ResultUpdateCommand;
import app.connection.ConnectionManager;
import app.host.AbstractHost;
import app.keymap.BaseRequest;
import app.keymap.KeyMapRequest;
import app.lorvevel.eq.AdaptiveEqInfoRequest;
import app.lorvevel.eq.AdaptiveEqRequest;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.SwitchRunnable;
import app.lorvevel.mmi.TimeoutTask;
import app.lorvevel.stage.MmiBaseRequest;
import app.lorvevel.stage.MmiGenericRequest;
import app.mmi.MmiSimpleCommand;
import app.mmi.MmiStageFindMe;
import app.mmi.RawDataCommand;
import app.mmi.RawDataRelayCommand;
import app.mmi.WriteNvKeyCommand;
import app.protocol3.ProtocolCallbacks;
import app.text.TaskWorker;
import config.ConfigParams;
import flow.FlowEntry;
import gesture.GestureCache;
import gesture.GestureEntry;
import gesture.GestureTable;
import logging.LogUtil;
import mmistage.MmiCommandStage;
import mmistage.MmiStage;
import mmistage.NvkeyGetStage;
import mmistage.NvkeySetStage;
import nvupdate.NvUpdateCallback;
import protocol.codec.ProtocolFrame;
import role.DeviceRole2;
import stage.MmiStageCommand;
import stage.MmiStageGetCommand;
import stage.MmiStageReadAncNv;
import helper.LogHelper;
import usertrigger.AncUserTriggerUtil;
import util.ByteUtils;

import com.google.gson.Gson;
import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.libNativeAnc158x.NativeAnc158x;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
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
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatListInfo;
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
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each protocol callback below reads flowManager.runningFlow afresh, so the result depends on
 * which flow is current when the reply arrives, not on which request produced it.
 */
public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback,
        FlowEntry, EarCanalListener {

    public final LorvevelLogger logger;
    public final String logTag = "AB158xDeviceControl";
    /** The names KeyMapRequest reads the tag and the SDK manager under. */
    public final String tag = logTag;
    public final SdkManager sdkManager;
    /**
     * The timer and timeout task are declared here but not assigned by any shown method.
     */
    public Timer timer;
    public TimeoutTask timeoutTask;

    public final SdkManager flowManager;
    /**
     * The agent is the device handed in by the connector; the partner is built locally and filled
     * in only from replies and from doGetDeviceInfo.
     */
    public final LorvevelDevice agentDevice, partnerDevice;

    public MediaPlayer mediaPlayer = null;
    /**
     * The volatile flags are written from callback threads and read by the do* methods;
     * isPartnerExisting decides whether partner queries are sent and whether agent gesture replies
     * are used.
     */
    public volatile int retryCount = 0;
    public volatile int behavior = 0;
    public volatile boolean agentIsRight = false;
    public volatile boolean isPartnerExisting = false;
    public volatile boolean connected = false;
    public volatile int multiAiIndex = 0;
    public volatile int lastStatus = 0;
    /**
     * The sidetone enabled flag is paired with each level reply in onShortValue; no shown method
     * changes it from false.
     */
    public boolean sidetoneEnabled = false;
    public boolean ancUserTriggerRunning = false;

    /**
     * ancCommander carries status, name, version, battery and ANC queries, while ancChannel
     * carries the auto play/pause and auto power-off queries.
     */
    public final MmiManager ancChannel, ancCommander;
    public final EnvironmentDetectionManager ancController;
    public byte[] agentFullAdaptiveData = new byte[100];
    public final byte[] agentPerformanceBuffer = new byte[1200];
    public byte[] partnerFullAdaptiveData = new byte[100];
    public final byte[] largeBuffer = new byte[1200];
    public int agentEqIndex = -1;
    /**
     * ancSettings is one shared object that several ANC callbacks update in turn, so a value set
     * by an earlier reply stays in it for later reports.
     */
    public final LorvevelAncSettings ancSettings = new LorvevelAncSettings();
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
    public final ArrayList gestureSettings = new ArrayList();
    public final MmiManager gestureFlowQueue;
    public ArrayList nvPayload = new ArrayList();
    /**
     * The LE audio group and the BIG sync id are held until sendLeAudioGroupResult sends them and
     * clears them.
     */
    public LorvevelLeAudioGroup leAudioGroup = null;
    public Integer bigSyncId = null;
    public final LorvevelConnector appHolder;

    /**
     * The connector must already hold an LorvevelDevice in device and a ConnectionManager in phase;
     * both are cast without checks, and getHost must return a host for the target address, because
     * the host is used at once to add listeners.
     */
    public DeviceControlImpl(final SdkManager commandFlowManager, final LorvevelConnector connector)
    {
        super(2);

        this.logger = LorvevelLogger.getInstance();

        this.flowManager = commandFlowManager;
        this.sdkManager = commandFlowManager;
        this.appHolder = connector;
        this.agentDevice = this.appHolder.device;

        final String targetAddr = this.agentDevice.getTargetAddr();
        // All managers built below share this one host object, so they all see the same link
        // traffic.
        final AbstractHost host = this.appHolder.connectionManager.getHost(targetAddr);

        this.partnerDevice = new LorvevelDevice();
        // The partner is given the agent's preferred protocol, so both sides of a pair report the
        // same transport.
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());

        // BLE and LE Audio addresses are built in the BLE form with the related device MAC, and
        // every other protocol uses the SPP form.
        if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
                this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            String address = this.agentDevice.getTargetAddr();
            BleAddress bleAddress = new BleAddress(address);
            bleAddress.relatedAddress = this.agentDevice.getRelatedDeviceMAC();
        } else {
            String address = this.agentDevice.getTargetAddr();
            new SppAddress(address);
        }

        // ancCommander registers through addListener2 and ancChannel through addListener, so the
        // two managers pass replies to this control through separate listener paths.
        this.ancCommander = new MmiManager(host, this.flowManager.handler, 2);
        this.ancCommander.addListener2(logTag, this);
        this.ancCommander.busy = true;

        this.ancChannel = new MmiManager(host, this.flowManager.handler, 0);
        this.ancChannel.addListener(logTag, this);
        this.ancChannel.busy = true;

        // The MMI manager for the 158x host is set up field by field and this control is registered as its listener.
        MmiManager m = new MmiManager();
        m.logger = LorvevelLogger.getInstance();
        m.stageQueue = new ConcurrentLinkedQueue<>();
        // Requests on this manager have a 2000 ms timeout.
        m.rspTimeoutMs = 2000;
        m.busy = false;
        m.stageLock = new ReentrantLock();
        m.timerLock = new ReentrantLock();
        HostDataListener dataListener = new HostDataListener(m, 4);
        HostEventDispatcher eventDispatcher = new HostEventDispatcher(m, 4);
        m.handler = this.flowManager.handler;
        ListenerManager listenerManager = new ListenerManager(2);
        LorvevelLogger listenerLogger = listenerManager.logger = LorvevelLogger.getInstance();
        ConcurrentHashMap listeners = new ConcurrentHashMap<>();
        listenerManager.listeners = listeners;
        m.listenerHub = listenerManager;
        m.connection = host;
        // The state and data listeners are added under the same tag, so the host sends both
        // connection events and incoming data for this manager to the two objects just made.
        host.addStateListener("AirohaMmiMgr158x", eventDispatcher);
        host.addDataListener("AirohaMmiMgr158x", dataListener);

        this.gestureFlowQueue = m;
        // The tag-to-control entry is put into the listener map while the listener manager's
        // monitor is held.
        synchronized (listenerManager) {
            if (!listeners.contains(logTag)) {
                listenerLogger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(logTag));
                listeners.put(logTag, this);
            }
        }
        this.gestureFlowQueue.busy = true;

        // The environment-detection manager uses the same host and handler as the MMI managers,
        // and adaptive EQ requests are queued on it.
        EnvironmentDetectionManager s = new EnvironmentDetectionManager(host, this.flowManager.handler);
        this.ancController = s;
        s.registerListener(logTag, this);
        this.ancController.enabled = true;
    }


    /**
     * Handles one role's gesture reply while a GET_GESTURE_STATUS flow is running and filters
     * ProtocolFrame.packets by the requested id. Codes 253 and 254 select by id parity, 255
     * returns everything, and any other value selects that single id.
     */
    @Override
    public final void onByte(final byte b) {
        this.logger.d(this.logTag, "function = notifyGetKeyMap");
        final FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        if (flowRequest.type != FlowType.GET_GESTURE_STATUS) {
            return;
        }

        boolean gestureEnabled;

        // A reply from the agent counts only when there is no partner, and a reply from the
        // partner always counts. For example, with isPartnerExisting true an agent reply leaves
        // this false, so it is dropped and only the partner's reply is reported. Replies with any
        // other role id are also dropped.
        gestureEnabled = false;
        final byte id = DeviceRole2.AGENT.getId();
        if (b == id) {
            gestureEnabled = !this.isPartnerExisting;
        } else if (b == DeviceRole2.PARTNER.getId()) {
            gestureEnabled = true;
        }

        // The flow must carry an Integer under "GESTURE"; the unboxing throws if the key is
        // missing.
        int requestedGesture = (Integer) this.flowManager.runningFlow.params.get("GESTURE");
        List retList = new ArrayList();
        List list = ProtocolFrame.packets;
        switch (requestedGesture) {
            case 253:
            case 254:
                if (!gestureEnabled) {
                    return;
                }
                boolean isGestureRight;
                // 254 keeps even gesture ids and 253 keeps odd ones; for packets with ids 1, 2, 3
                // and 4, 254 returns 2 and 4 and 253 returns 1 and 3.
                if (requestedGesture == 0xFE)
                {
                    isGestureRight = false;
                }
                else
                {
                    isGestureRight = true;
                }

                {
                    for (GestureEntry gestureEntry : (List<GestureEntry>) list) {
                        if (gestureEntry.gestureId % 2 == (isGestureRight ? 1 : 0)) {
                            // Matching entries are copied into new GestureEntry objects, so the
                            // result list does not share entries with the static packet list.
                            GestureEntry g = new GestureEntry();
                            g.gestureId = gestureEntry.gestureId;
                            g.actionId = gestureEntry.actionId;
                            retList.add(g);
                        }
                    }
                }

                // An empty parity match fails the flow instead of reporting an empty gesture list.
                if (retList.size() > 0) {

                    this.logger.d(logTag, "state = GetGestureInfo: total gesture info: " + this.gestureListToString(ProtocolFrame.packets));
                    this.logger.d(logTag, "state = GetGestureInfo: returned gesture info: " + this.gestureListToString(retList));

                    final LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(this.toGestureSettings(retList));
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);

                    return;
                }
                this.logger.d(logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                this.sendFlowFailure(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                return;
            // 255 returns every packet, but when gestureEnabled is false nothing is reported and
            // no failure is sent, so the flow is left waiting.
            case 255:
                if (gestureEnabled) {
                    this.logger.d(logTag, "state = GetGestureInfo: return all gesture info: " + gestureListToString(ProtocolFrame.packets));

                    final LorvevelGestureMsg msg = new LorvevelGestureMsg(this.toGestureSettings(ProtocolFrame.packets));
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
                return;
            default:
                // Only the first entry whose id equals the request is reported; if none matches,
                // the flow fails with the same message as the parity case.
                if (gestureEnabled) {
                    for (GestureEntry entry : (List<GestureEntry>) ProtocolFrame.packets) {
                        if (entry.gestureId == requestedGesture) {
                            GestureEntry g = new GestureEntry();
                            g.gestureId = entry.gestureId;
                            g.actionId = entry.actionId;
                            retList.add(g);

                            this.logger.d(logTag, "state = GetGestureInfo: total gesture info: " + this.gestureListToString(ProtocolFrame.packets));
                            this.logger.d(logTag, "state = GetGestureInfo: returned gesture info: " + this.gestureListToString(retList));

                            final LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(this.toGestureSettings(retList));
                            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);

                            return;
                        }
                    }
                    this.logger.d(logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    this.sendFlowFailure(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                    break;
                }
                break;
        }
    }

    @Override
    public final void onFlagString(final byte b, final boolean b2, final String str) {
        LogHelper.logFlagDetail(new StringBuilder().append("function = notifyDeviceName: role: ").append(b).append("; deviceName: ").append(str).append("; isDefault: "), b2, this.logger, this.logTag);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // An empty name is applied only when the isDefault flag is set. Any role id other than the
        // agent's is written to the partner.
        if (str.length() != 0 || b2) {
            if (b == DeviceRole2.AGENT.getId()) {
                this.agentDevice.setDeviceName(str);
                return;
            } else {
                this.partnerDevice.setDeviceName(str);
                return;
            }
        }
    }

    /**
     * Converts SDK gesture settings to protocol entries one to one, keeping list order; each
     * element must be an LorvevelGestureSettings.
     */
    public final ArrayList toGestureEntries(List list) {
        ArrayList entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(new GestureEntry(((LorvevelGestureSettings) list.get(i)).getGestureId(),
                    ((LorvevelGestureSettings) list.get(i)).getActionId()));
        }
        return entries;
    }

    /**
     * The reverse of toGestureEntries: each element must be a GestureEntry, and the result keeps
     * list order.
     */
    public final ArrayList toGestureSettings(List list) {
        ArrayList settings = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            settings.add(new LorvevelGestureSettings(((GestureEntry) list.get(i)).gestureId, ((GestureEntry) list.get(i)).actionId));
        }
        return settings;
    }

    /**
     * The fields are cleared before notifying, so a later call sends a null group unless a new one
     * has been stored. The BIG sync message follows the group message only when a sync id was
     * stored.
     */
    public final void sendLeAudioGroupResult() {
        LorvevelLeAudioGroup group = this.leAudioGroup;
        this.leAudioGroup = null;
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
        lorvevelBaseMsg.setMsgContent(group);
        LorvevelStatusCode code = LorvevelStatusCode.STATUS_SUCCESS;
        updateGlobalResult(code, lorvevelBaseMsg);
        Integer syncId = this.bigSyncId;
        if (syncId != null) {
            this.bigSyncId = null;
            LorvevelBaseMsg syncMsg = new LorvevelBaseMsg();
            syncMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            syncMsg.setMsgContent(syncId);
            updateGlobalResult(code, syncMsg);
        }
    }

    @Override
    public final void onFlag(final boolean b) {
        this.logger.d(this.logTag, "function = notifyAgentIsRight: " + b);
        this.agentIsRight = b;
        MmiBaseRequest.sharedAgentRight = b;
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }

        // The partner always gets the opposite channel: true gives the agent right and the partner
        // left, and false gives the reverse.
        if (b) {
            this.agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
            return;
        }
        this.agentDevice.setChannel(AudioChannel.STEREO_LEFT);
        this.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
    }

    @Override
    public final void onByteShortByte(final byte ancPassthruFilter, final short n, final byte b) {
        LogHelper.logByteDetail(new StringBuilder().append("notifyAncStatus, status = ").append(ancPassthruFilter).append(", gain = ").append(n).append(", mode = "), b, this.logger, this.logTag);

        final FlowRequest mRunningFlow = this.flowManager.runningFlow;
        // During an ear-canal compensation flow only the filter is taken, mapped through
        // ancFilterOrdinal; the gain and mode are ignored.
        if ((mRunningFlow != null) && (mRunningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS)) {
            this.earCanalCompensationInfo.setFilter(ancFilterOrdinal(ancPassthruFilter));
            return;
        }

        if (mRunningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }

        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        // The gain is scaled from hundredths, so a raw 250 is stored as 2.5. Nothing is reported
        // here; the values wait in ancSettings until a later callback such as onPassThruGain sends
        // them.
        lorvevelAncSettings.setAncGain(n / 100.0);
        lorvevelAncSettings.setAncPassthruFilter(ancPassthruFilter);
        lorvevelAncSettings.setAncMode(b);
    }

    @Override
    public final void onShortValue(final short n) {
        this.logger.d(this.logTag, "function = notifySidetoneLevel");

        final LorvevelSidetoneInfo lorvevelSidetoneInfo = new LorvevelSidetoneInfo(this.sidetoneEnabled, n);

        final LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        lorvevelBaseMsg.setMsgContent(lorvevelSidetoneInfo);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void onEnvironmentDetectionStatus(final byte b, final byte b2) {
        final FlowRequest mRunningFlow = this.flowManager.runningFlow;
        if ((mRunningFlow != null) && (mRunningFlow.type == FlowType.GET_ENVIRONMENT_DETECTION_STATUS || mRunningFlow.type == FlowType.SET_ENVIRONMENT_DETECTION_STATUS)) {
            final LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            // For the get and set status flows, a zero status reports b2 as an int, and any other
            // status reports a failure carrying errorMessage(b).
            if (b == 0) {
                lorvevelBaseMsg.setMsgContent((int) b2);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                lorvevelBaseMsg.setMsgContent(errorMessage(b));
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
            }
            return;
        }
        if (mRunningFlow == null || mRunningFlow.type != FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
        lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
        // For the info flow a zero status sends nothing from here, so only failures end the flow
        // in this method.
        if (b == 0) {
            return;
        }
        lorvevelBaseMsg2.setMsgContent(errorMessage(b));
        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg2);
    }

    @Override
    public final void onShort(final short n) {
        this.logger.d(this.logTag, "function = notifyGetPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        // The gain is in hundredths, as in onByteShortByte, so a raw 150 becomes 1.5.
        lorvevelAncSettings.setPassthruGain(n / 100.0);
        // The filter and gain in the report come from the current filter and the gain ancSettings
        // holds for it. They are not read from this reply.
        int filter = getAncPassthruFilterIndex();
        double queryGain = lorvevelAncSettings.queryGain(filter);
        lorvevelAncSettings.setFilter(filter);
        lorvevelAncSettings.setGain(queryGain);
        LinkedList<LorvevelAncSettings> list = new LinkedList<>();
        list.add(lorvevelAncSettings);
        LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(list);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
    }

    /**
     * Queues one adaptive EQ detection-status request on the environment-detection manager and
     * starts the queue. processQueue must follow offer, or the request stays queued.
     */
    public final void doGetAdaptiveEqDetectionStatus() {
        this.logger.d(this.logTag, "doGetAdaptiveEqDetectionStatus-begin");
        EnvironmentDetectionManager manager = this.ancController;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        AdaptiveEqRequest request = new AdaptiveEqRequest(manager, 1);
        request.opCode = 23;
        request.name = "AdvancedStageGetAdaptiveEqDetectionStatus";
        request.commandId = 2305;
        request.packetType = 91;
        queue.offer(request);
        manager.startNextStage();
        this.logger.d(this.logTag, "doGetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void onShareModeStatus(byte b) {
        LogHelper.logShareMode(b, new StringBuilder().append("function = notifySetShareModeStatus: "), this.logger, this.logTag);
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest == null) {
            this.logger.d(this.logTag, "error = mRunningFlow is null");
            return;
        } else if (b != 0) {
            sendFlowFailure(flowRequest, new StringBuilder().append("Failed to set share mode: status= ").append(ByteUtils.toHexString(b)).toString());
            return;
        } else {
            LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }
    }

    public final void doGetAdaptiveEqInfo(FlowRequest flowRequest) {
        this.logger.d(this.logTag, "doGetAdaptiveEqInfo-begin");
        LogHelper.logFlagDetail(new StringBuilder("mIsPartnerExisting = "), this.isPartnerExisting, this.logger, this.logTag);
        // The partner flag is stored in the flow's params before any request is queued, so later
        // stages can read whether a partner reply should be expected.
        flowRequest.params.put("PARTNER_EXIST", this.isPartnerExisting);
        // A headset has no partner, so it queues only the agent request. For other device types
        // the agent request goes first and the partner relay request is queued after it.
        if (SdkManager.instance.deviceType == DeviceType.HEADSET) {
            EnvironmentDetectionManager manager = this.ancController;
            manager.stageQueue.offer(new AdaptiveEqInfoRequest(manager));
            manager.startNextStage();
        } else {
            EnvironmentDetectionManager manager = this.ancController;
            boolean partnerExisting = this.isPartnerExisting;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            queue.offer(new AdaptiveEqInfoRequest(manager));
            if (partnerExisting) {
                // The partner's index is read by relaying the request through the agent.
                AdaptiveEqInfoRequest relayRequest = new AdaptiveEqInfoRequest(manager, 1);
                relayRequest.opCode = 21;
                relayRequest.name = "AdvancedStageGetAdaptiveEqIndexRelay";
                relayRequest.commandId = 3329;
                relayRequest.packetType = 93;
                // The relay's inner id and type are the same as those of the detection-status
                // request in doGetAdaptiveEqDetectionStatus, wrapped in an outer relay id and type
                // and addressed to the partner.
                relayRequest.relayCommandId = 2305;
                relayRequest.relayPacketType = 91;
                relayRequest.relay = true;
                relayRequest.role = DeviceRole2.PARTNER;
                queue.offer(relayRequest);
            }
            manager.startNextStage();
        }
        this.logger.d(this.logTag, "doGetAdaptiveEqInfo-end");
    }

    /**
     * Asks for pass-through status and then pass-through gain. onPassThruGain treats the gain
     * reply as the point where the settings are reported.
     */
    public final void doGetAncSettings() {
        LorvevelLogger lorvevelLogger = this.logger;
        String str = this.logTag;
        lorvevelLogger.d(str, "function = doGetAncSettings-begin");
        this.ancCommander.getPassThruStatus();
        this.ancCommander.getPassThruGain();
        this.logger.d(this.logTag, "function = doGetAncSettings-end");
    }

    @Override
    public final void onReset() {
        this.logger.d(this.logTag, "function = notifySetAncPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        if (!lorvevelAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            list.add(lorvevelAncSettings);
            LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
        }
    }

    /**
     * Goes through ancChannel, not ancCommander, and the reply comes back through this control's
     * listener on that manager.
     */
    public final void doGetAutoPlayPauseStatus() {
        this.logger.d(this.logTag, "function = doGetAutoPlayPauseStatus-begin");
        this.ancChannel.getAutoPlayPauseStatus();
        this.logger.d(this.logTag, "function = doGetAutoPlayPauseStatus-end");
    }

    public final void doGetAutoPowerOffStatus() {
        this.logger.d(this.logTag, "function = doGetAutoPowerOffStatus-begin");
        this.ancChannel.getAutoPowerOffStatus();
        this.logger.d(this.logTag, "function = doGetAutoPowerOffStatus-end");
    }

    /**
     * The agent is always queried. The partner is queried only when the flow asks for it, whatever
     * isPartnerExisting says.
     */
    public final void doGetBatteryInfo(FlowRequest flowRequest) {
        this.logger.d(this.logTag, "function = doGetBatteryInfo-begin");
        this.ancCommander.getAgentStatus(DeviceRole2.AGENT.getId());
        if (flowRequest.partnerExisting) {
            this.ancCommander.getAgentStatus(DeviceRole2.PARTNER.getId());
        }
        this.logger.d(this.logTag, "function = doGetBatteryInfo-end");
    }

    /**
     * Sends the agent queries first, then the partner queries when a partner exists. Roles and
     * connectable flags are set right away from isPartnerExisting, without waiting for any reply.
     */
    public final void doGetDeviceInfo() {
        this.logger.d(this.logTag, "function = doGetDeviceInfo-begin");
        this.ancCommander.getAgentSide();
        this.ancCommander.getDeviceName(DeviceRole2.AGENT);
        // Both devices take the agent's target address as their MAC, because the partner is
        // reached through the agent's link.
        this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
        this.ancCommander.getFwVersion(DeviceRole2.AGENT);
        if (this.isPartnerExisting) {
            this.ancCommander.getDeviceName(DeviceRole2.PARTNER);
            this.ancCommander.getFwVersion(DeviceRole2.PARTNER);
            // With a partner the agent becomes TWS_MASTER and the partner TWS_SLAVE and not
            // connectable; without one the agent is a plain MASTER.
            this.agentDevice.setRole(DeviceRole.TWS_MASTER);
            this.agentDevice.setConnectable(true);
            this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
            this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            this.partnerDevice.setConnectable(false);
        } else {
            this.agentDevice.setRole(DeviceRole.MASTER);
            this.agentDevice.setConnectable(true);
        }
        this.logger.d(this.logTag, "function = doGetDeviceInfo-end");
    }

    /**
     * Goes through gestureFlowQueue, the manager built in the constructor, which has the 2000 ms
     * timeout.
     */
    public final void doGetDynamicLRStatus() {
        this.logger.d(this.logTag, "function = doGetDynamicLRStatus-begin");
        MmiManager manager = this.gestureFlowQueue;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        MmiBaseRequest request = new MmiGenericRequest(manager, 1);
        request.name = "MmiStageGetDynamicLRStatus";
        request.commandId = 11395;
        request.packetType = 91;
        queue.offer(request);
        manager.pollStageQueue();
        this.logger.d(this.logTag, "function = doGetDynamicLRStatus-end");
    }

    /**
     * Maps a raw filter code to an LorvevelAncSettings.UI_ANC_FILTER ordinal; for example, 9 gives
     * PassThrough1's ordinal.
     */
    public static int ancFilterOrdinal(int raw) {
        switch (raw) {
            case 0: return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case 1: return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2: return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3: return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 4: return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case 9: return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10: return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11: return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            // Any code not listed above, such as 5 to 8 or anything above 11, returns 0.
            default: return 0;
        }
    }


    /*
     * Turns device notifications and stage-completion callbacks into SDK messages for whichever
     * request is held in sdkManager.runningFlow, reporting each through updateResult, and starts "get"
     * requests by queuing MMI stages or calling manager helpers. Most callbacks return early when no
     * flow is running, and several also check the running flow's commandType so that only the matching
     * request is answered. State is shared across calls: isPartnerExisting chooses between direct and
     * relay commands and decides which acknowledgement ends a flow, connected remembers a partner
     * acknowledgement, and retryCount and behavior cache find-me values for a later read. Full
     * adaptive ANC performance data arrives in several parts that are gathered in buffers and
     * processed only once the last expected part has arrived.
     */
    /*
     * Serves both as the receiver of protocol callbacks and stage responses and as the entry point for
     * the doGet requests below, so a request started here is usually completed by a later callback on
     * the same instance.
     */








    /**request complete callback
     * @param response process success request type name
     * */
    @Override
    public final void OnRespSuccess(String response) {
        // The response is the simple class name of the stage that completed, and every branch
        // reads the running flow, so nothing is reported without one.
        if(flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        if(response.equals(MmiStageFindMe.class.getSimpleName())) {
            logger.d(logTag, "state = OnRespSuccess - MmiStageFindMe");

            LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
            FlowRequest mRunningFlow = flowManager.runningFlow;
            if (mRunningFlow != null) {
                // The flow must carry DEVICE_CHANNEL and BEHAVIOR as Integer values; a missing
                // entry fails when it is unboxed to int.
                retryCount = (Integer) mRunningFlow.params.get("DEVICE_CHANNEL");
                behavior = (Integer) flowManager.runningFlow.params.get("BEHAVIOR");
                myBudsInfo.setTargetDeviceChannel(retryCount);
                myBudsInfo.setBehavior(behavior);
            }
            LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        }
        else if(!isPartnerExisting && response.equals(RawDataCommand.class.getSimpleName())) {
            logger.d(logTag, "state = OnRespSuccess - SetClassicDeviceName");

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            FlowRequest mRunningFlow = flowManager.runningFlow;
            if (mRunningFlow != null) {
                String deviceName = (String) mRunningFlow.params.get("DEVICE_NAME");
                baseMsg.setMsgContent(deviceName);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        }
        else if(isPartnerExisting && response.equals(RawDataRelayCommand.class.getSimpleName())) {

            logger.d(logTag, "state = OnRespSuccess - SetClassicDeviceNameRelay");

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            FlowRequest mRunningFlow = flowManager.runningFlow;
            if (mRunningFlow != null) {
                String deviceName = (String) mRunningFlow.params.get("DEVICE_NAME");
                baseMsg.setMsgContent(deviceName);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        }
        else if(response.equals(WriteNvKeyCommand.class.getSimpleName())) {
            logger.d(logTag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (flowManager.runningFlow.type == FlowType.SET_ANC_SETTINGS) {

                LinkedList<LorvevelAncSettings> ancSettingInfoList = new LinkedList<>();
                // Reports the current ancSettings field, wrapped as a one-element list because the
                // status message takes a list.
                ancSettingInfoList.add(ancSettings);

                LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingInfoList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }
    }

    @Override
    public final void onEnabled(boolean isEnabled) {
        logger.d(logTag, "function = onGameModeStateChanged");
        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        // Encodes enabled as 2 and disabled as 1 in the SMART_SWITCH_STATUS content.
        baseMsg.setMsgContent(isEnabled ? 2 : 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * Answers a get or set of the wind detection status: status 0 reports the value, any other
     * status fails with its error message.
     */
    @Override
    public final void onWindDetectionStatus(final byte status, final byte value) {
        final FlowRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null || (runningFlow.type != FlowType.GET_WIND_DETECTION_STATUS
                && runningFlow.type != FlowType.SET_WIND_DETECTION_STATUS)) {
            this.logger.d(this.logTag, "state = no wind detection flow running");
            return;
        }
        final LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
        if (status == 0) {
            msg.setMsgContent((int) value);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            msg.setMsgContent(errorMessage(status));
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void onAdaptiveEqDetectionStatus(byte statusCode, byte rightPercentage) {
        logger.d(logTag, "notifyAdaptiveEqDetectionStatus");

        if(flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);

        // Status 0 carries progress. The byte is signed, so only 0..127 comes through unchanged;
        // for example 0x64 gives 100.
        if(statusCode == 0x00) {
            int progressRate = (int) rightPercentage;
            baseMsg.setMsgContent(progressRate);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {

            // Error text is attached only while a SET_ADAPTIVE_EQ_DETECTION_STATUS flow is
            // running; for other flows the failure is still reported, but with no content.
            if (flowManager.runningFlow.type == FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
                String errorContent;
                switch (statusCode) {
                    case 0x01:
                        errorContent = "Please turn on Adaptive EQ.";
                        break;
                    case 0x02:
                        errorContent = "Please turn off ANC.";
                        break;
                    case 0x03:
                        errorContent = "Please check partner status.";
                        break;
                    case 0x04:
                        errorContent = "Please check feature enable status.";
                        break;
                    default:
                        errorContent = "unknown error";
                        break;
                }
                baseMsg.setMsgContent(errorContent);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void onFullAdaptiveAncStatus(byte statusCode, FullAdaptiveAncStatus feadpStatus) {
        logger.d(logTag, "notifyFullAdaptiveAncStatus");

        // A missing flow is ignored silently here, and only GET or SET full adaptive ANC status
        // flows receive a result.
        FlowRequest command = flowManager.runningFlow;
        if (command != null) {
            FlowType cmdType = command.type;
            if (cmdType == FlowType.GET_FULL_ADAPTIVE_ANC_STATUS ||
                    cmdType == FlowType.SET_FULL_ADAPTIVE_ANC_STATUS) {

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);
                if (statusCode == 0x00) {
                    // device state codes 10/11/12 are mapped to the SDK's 1/2/0
                    byte state = feadpStatus.state;
                    switch (state) {
                        case 10:
                            state = 1;
                            break;
                        case 11:
                            state = 2;
                            break;
                        case 12:
                            state = 0;
                            break;
                        // Any other state value is passed through unchanged, for example 5 stays
                        // 5.
                        default:
                            break;
                    }
                    LorvevelFullAdaptiveAncInfo status = new LorvevelFullAdaptiveAncInfo(
                            state,
                            feadpStatus.ancIndex,
                            feadpStatus.anaGain,
                            feadpStatus.digGain,
                            feadpStatus.initializationProgressRightEar,
                            feadpStatus.convergenceStatus
                    );
                    baseMsg.setMsgContent(status);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                } else {
                    // A non-zero status fails the flow, and the message carries only its id.
                    updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
                }
            }
        }
    }

    @Override
    public final void onFullAdaptiveAncPerformanceData(DeviceRole2 role,  byte part, byte[] cmd) {
        logger.d(logTag, "notifyFullAdaptiveAncPerformanceData");

        // Part 0 holds four 103-byte ANC records; each record's 100 data bytes start 7 bytes in.
        // Parts 1 and 2 carry their payload starting at byte 4.
        final int ANC_INDEX_OFFSET = 7;
        final int ANC_INFO_SIZE = 100;
        final int ANC_INFO_STEP = 103;
        final int PAYLOAD_OFFSET = 4;
        final int FREQ_SEND_LEN = 640;
        final int LAST_PART_LEN = 560;
        final int MAGNITUDE_COUNT = 300;

        FlowRequest command = flowManager.runningFlow;
        if (command == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Needs a running flow that holds both KEY_FULL_ADAPTIVE_ANC_INDEX and PARTNER_EXIST.
        int index = (Integer) command.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean isBilateral = (Boolean) command.params.get("PARTNER_EXIST");
        // The ANC1..ANC4 UI filter ordinals become record numbers 0..3; any other value is kept
        // and used directly as the record number.
        if (index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            index = 0;
        } else if (index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            index = 1;
        } else if (index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            index = 2;
        } else if (index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            index = 3;
        }
        // For example, index 2 gives offset 206, so part 0 copies bytes 213 to 312.
        final int ANC_INFO_OFFSET = index * ANC_INFO_STEP;

        // Passed unchanged to both native response calculations.
        double steps = 1.566751070108149;

        // collect data and calculate response
        boolean finish = false;
        // Part 1 fills bytes 0..639 and part 2 fills bytes 640..1199, using only the first 560 of
        // its 640 payload bytes, for 1200 bytes in total (300 values of 4 bytes).
        if (role == DeviceRole2.AGENT) {
            if (part == 0x00) {
                this.agentFullAdaptiveData = Arrays.copyOfRange(cmd,
                        ANC_INFO_OFFSET + ANC_INDEX_OFFSET,
                        ANC_INFO_OFFSET + ANC_INDEX_OFFSET + ANC_INFO_SIZE);
            } else if (part == 0x01) {
                byte[] payload = Arrays.copyOfRange(cmd,
                        PAYLOAD_OFFSET,
                        PAYLOAD_OFFSET + FREQ_SEND_LEN);
                System.arraycopy(payload, 0, agentPerformanceBuffer,  0, FREQ_SEND_LEN);
            } else if (part == 0x02) {
                byte[] payload = Arrays.copyOfRange(cmd,
                        PAYLOAD_OFFSET,
                        PAYLOAD_OFFSET + FREQ_SEND_LEN);
                System.arraycopy(payload, 0, agentPerformanceBuffer, FREQ_SEND_LEN, LAST_PART_LEN);
                // With a partner present, the agent's last part does not finish the collection.
                // Processing starts on the partner's part 2, so the agent's three parts must have
                // arrived before it.
                finish = !isBilateral;
            }
        } else if (role == DeviceRole2.PARTNER) {
            if (part == 0x00) {
                this.partnerFullAdaptiveData = Arrays.copyOfRange(cmd,
                        ANC_INFO_OFFSET + ANC_INDEX_OFFSET,
                        ANC_INFO_OFFSET + ANC_INDEX_OFFSET + ANC_INFO_SIZE);
            } else if (part == 0x01) {
                byte[] payload = Arrays.copyOfRange(cmd,
                        PAYLOAD_OFFSET,
                        PAYLOAD_OFFSET + FREQ_SEND_LEN);
                System.arraycopy(payload, 0, largeBuffer, 0, FREQ_SEND_LEN);
            } else if (part == 0x02) {
                byte[] payload = Arrays.copyOfRange(cmd,
                        PAYLOAD_OFFSET,
                        PAYLOAD_OFFSET + FREQ_SEND_LEN);
                System.arraycopy(payload, 0, largeBuffer, FREQ_SEND_LEN, LAST_PART_LEN);
                finish = true;
            }
        }

        if (finish) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);

            byte[] agentContentA2 = agentFullAdaptiveData;
            double[] magnitude = new double[MAGNITUDE_COUNT];
            for (int i = 0; i < MAGNITUDE_COUNT; i++) {
                // Each value is built from four consecutive bytes, handed to combine32 from the
                // highest offset down; for example, i = 1 passes bytes 7, 6, 5, 4.
                magnitude[i] = ByteUtils.combine32(
                        agentPerformanceBuffer[(i << 2) + 3],
                        agentPerformanceBuffer[(i << 2) + 2],
                        agentPerformanceBuffer[(i << 2) + 1],
                        agentPerformanceBuffer[(i << 2)]
                );
            }

            // The returned array holds three double arrays, which are passed to the info
            // constructor in the order 2, 1, 0.
            Object[] agentResponse = NativeAnc158x.getParallelFFResponse(agentContentA2, magnitude, steps);
            if (isBilateral) {
                byte[] partnerContentA2 = partnerFullAdaptiveData;
                // The same magnitude array is refilled with the partner's values, which is only
                // done after the agent's response has been computed from it.
                for (int i = 0; i < MAGNITUDE_COUNT; i++) {
                    magnitude[i] = ByteUtils.combine32(
                            largeBuffer[(i << 2) + 3],
                            largeBuffer[(i << 2) + 2],
                            largeBuffer[(i << 2) + 1],
                            largeBuffer[(i << 2)]
                    );
                }
                Object[] partnerResponse = NativeAnc158x.getParallelFFResponse(partnerContentA2, magnitude, steps);

                LorvevelFullAdaptiveAncPerformanceInfo data;
                // When the agent is the right earbud, the partner's arrays take the first three
                // slots and the agent's take the last three; otherwise the two are swapped.
                if (agentIsRight) {
                    data = new LorvevelFullAdaptiveAncPerformanceInfo(true,
                            (double[]) partnerResponse[2],
                            (double[]) partnerResponse[1],
                            (double[]) partnerResponse[0],
                            (double[]) agentResponse[2],
                            (double[]) agentResponse[1],
                            (double[]) agentResponse[0]);
                } else {
                    data = new LorvevelFullAdaptiveAncPerformanceInfo(true,
                            (double[]) agentResponse[2],
                            (double[]) agentResponse[1],
                            (double[]) agentResponse[0],
                            (double[]) partnerResponse[2],
                            (double[]) partnerResponse[1],
                            (double[]) partnerResponse[0]);
                }
                baseMsg.setMsgContent(data);
            } else {
                // The first argument records whether both sides are present; the side with no data
                // is filled with nulls.
                LorvevelFullAdaptiveAncPerformanceInfo data;

                if (agentIsRight) {
                    data = new LorvevelFullAdaptiveAncPerformanceInfo(false,
                            null, null, null,
                            (double[]) agentResponse[2],
                            (double[]) agentResponse[1],
                            (double[]) agentResponse[0]);
                } else {
                    data = new LorvevelFullAdaptiveAncPerformanceInfo(false,
                            (double[]) agentResponse[2],
                            (double[]) agentResponse[1],
                            (double[]) agentResponse[0],
                            null, null, null);
                }
                baseMsg.setMsgContent(data);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyWindInfo(byte statusCode, byte[] data) {
        logger.d(logTag, "notifyWindInfo");

        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);
        if (statusCode == 0x00) {
            // Speed comes from data[0] and data[1], with data[1] passed first, scaled by 1/100;
            // for example, a combined value of 250 gives 2.5. data[2] is passed through as the
            // direction.
            double windSpeed = (ByteUtils.combine16(data[1], data[0]) / 100.00);
            byte windDirection = data[2];
            LorvevelWindInfo windInfo = new LorvevelWindInfo(windSpeed, windDirection);
            baseMsg.setMsgContent(windInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            // Non-zero statuses get their text from errorMessage and fail the flow.
            String errorContent = errorMessage(statusCode);
            baseMsg.setMsgContent(errorContent);
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void onByteS(byte isOn) {
        logger.d(logTag, "function = notifySidetoneState");
        // Any non-zero byte counts as on. No result is sent, and this runs even when no flow is
        // running.
        sidetoneEnabled = (isOn != 0x00);
    }


    @Override
    public final void onByteU(byte status) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        LogHelper.setByteContent(baseMsg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status);
        // Only 0 and 1 count as success. This callback does not check for a running flow before
        // reporting.
        if (status == 0x00 || status == 0x01) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void onByteW(byte val) {
        logger.d(logTag, "function = notifyGameChatMixRatio");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        LogHelper.setByteContent(baseMsg, LorvevelMessageID.GAME_CHAT_MIX_RATIO, val);
        // Always reported as success, with no status or flow check.
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void onBoolByte(boolean status, byte role) {
        logger.d(logTag, "function = notifyReloadNv");
        if(flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // For gesture set or reset, only the final acknowledgement completes the flow: the agent's
        // when there is no partner, or the partner's when there is one. An agent acknowledgement
        // while a partner exists is ignored.
        if (flowManager.runningFlow.type == FlowType.SET_GESTURE_STATUS ||
                flowManager.runningFlow.type == FlowType.RESET_GESTURE_STATUS) {

            LogHelper.logRole(role, new StringBuilder("function = notifyReloadNv: SetGestureInfo status: ").append(status).append("; role: "), logger, logTag);


            if ((role == DeviceRole2.AGENT.getId() && !isPartnerExisting)
                    || (role == DeviceRole2.PARTNER.getId())) {
                // send event
                if (status) {
                    // The pending packets become the current packets as the same object, and the
                    // gesture result is built from them.
                    ProtocolFrame.packets = ProtocolFrame.sentPackets;
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(ProtocolFrame.sentPackets));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                } else {
                    String error = "SetGestureInfo has wrong status:" + status;
                    LogUtil.log(logger, "error = notifySetGestureInfo: ", error, logTag);

                    sendFlowFailure(flowManager.runningFlow, error);
                }
            }
            // Gesture flows always stop here, so they never reach the multi-AI branch.
            return;

        } else if (flowManager.runningFlow.type == FlowType.SET_MULTI_AI_STATUS ) {

            // A successful partner acknowledgement only sets connected and waits for the agent's
            // acknowledgement.
            if (role == DeviceRole2.PARTNER.getId()) {
                if (status) {
                    connected = true;
                    return;
                }
            } else if (role == DeviceRole2.AGENT.getId()) {

                // The agent's acknowledgement completes the flow when there is no partner or the
                // partner has already acknowledged. With a partner present, the partner must
                // therefore acknowledge first; otherwise execution falls through to the failure
                // below.
                if (status && (!isPartnerExisting || connected)) {
                    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                    baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    baseMsg.setMsgContent(multiAiIndex);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                    return;
                }
            }

            // Reached on a failed acknowledgement from either side, on a role matching neither
            // branch, or on an agent success before the partner's. Flow types other than these two
            // get no response at all.
            String error = "Set AI setting then reload Nv failed.";
            logger.d(logTag, "error = notifyReloadNv: " + error);
            sendFlowFailure(flowManager.runningFlow, error);
        }
    }

    @Override
    public final void onByteText(byte role, String firmwareVer) {
        logger.d(logTag, "function = notifyFwVersion: role: " + role + "; version: " + firmwareVer);
        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Only the agent id updates agentDevice; every other role value is treated as the partner.
        if (role == DeviceRole2.AGENT.getId()) {
            agentDevice.setFirmwareVer(firmwareVer);
            if (!isPartnerExisting) {
                // Without a partner, the agent's version triggers the role setup for the agent
                // alone.
                gestureFlowQueue.setRoleRelay(DeviceRole2.AGENT);
            }
        } else {
            partnerDevice.setFirmwareVer(firmwareVer);
            // With a partner, setup for both roles waits until the partner's version arrives, and
            // the agent's own version triggers nothing.
            if (isPartnerExisting) {
                gestureFlowQueue.setRoleRelay(DeviceRole2.AGENT);
                gestureFlowQueue.setRoleRelay(DeviceRole2.PARTNER);
            }
        }
    }

    public final void doGetSealingStatus(FlowRequest command) {
        logger.d(logTag, "function = doGetSealingStatus-begin");
        // Checked before the device type, so a headset with no partner is cancelled with the
        // partner message.
        if (!isPartnerExisting) {
            logger.d(logTag, "error = doGetSealingStatus: Please check both of earbuds exist.");
            cancelFlow(command,
                    "Please check both of earbuds exist.");
            return;
        }
        if (flowManager.deviceType == DeviceType.HEADSET) {
            logger.d(logTag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            cancelFlow(command,
                    "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            return;
        }
        // Only reached on earbuds with both sides present; no result is reported here.
        ancCommander.requestSealingStatus();
        logger.d(logTag, "function = doGetSealingStatus-end");
    }

    public final void doGetSealingStatusWithMusic(FlowRequest command) {
        logger.d(logTag, "function = doGetSealingStatus-begin");
        if (!isPartnerExisting) {
            logger.d(logTag, "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            cancelFlow(command,
                    "Please check both of earbuds exist.");
            return;
        }
        if (flowManager.deviceType == DeviceType.HEADSET) {
            logger.d(logTag, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            cancelFlow(command,
                    "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }

        // SEALING_MUSIC_PATH must be a non-null String, because new File fails on null.
        String filePath = (String) command.params.get("SEALING_MUSIC_PATH");
        File file = new File(filePath);
        if (!file.exists()) {
            String msg = "Music file is not found: " + filePath;
            LogUtil.log(logger, "error = doGetSealingStatusWithMusic: ", msg, logTag);
            cancelFlow(command, msg);
            return;
        }

        String fileName = (String) command.params.get("SEALING_MUSIC_PATH");
        // Playback runs on its own thread and is not waited for, so the sealing request below is
        // sent while the music starts.
        Thread thread = new Thread(new TaskWorker(this,
                fileName, 23,
                false));
        thread.start();
        LogUtil.log(logger, "state = start music for sealing status: ", filePath, logTag);

        ancCommander.requestSealingStatus();
        logger.d(logTag, "function = doGetSealingStatus-end");
    }

    public final void doGetRunningOtaInfo(FlowRequest command) {
        logger.d(logTag, "function = doGetRunningOTAInfo-begin");
        // Only earbuds need a partner here; a headset continues without one.
        if (flowManager.deviceType == DeviceType.EARBUDS &&
                !isPartnerExisting) {
            cancelFlow(command,
                    "Partner is not found.");
            logger.d(logTag, "error = doGetRunningOTAInfo: Partner is not found.");
            logger.d(logTag, "function = doGetRunningOTAInfo-end");
            return;
        }
        LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
        // Reports the fotaStatus already held by flowManager straight away, without any exchange
        // with the device.
        otaInfo.setFotaStatus(flowManager.fotaStatus);
        LorvevelOTAInfoMsg otaInfoMsg = new LorvevelOTAInfoMsg(otaInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, otaInfoMsg);
        logger.d(logTag, "function = doGetRunningOTAInfo-end");
    }

    public final void doGetFindMyBuds() {
        logger.d(logTag, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        // Reports the values cached by the last successful find-me stage in OnRespSuccess, not a
        // fresh reading from the device.
        myBudsInfo.setTargetDeviceChannel(retryCount);
        myBudsInfo.setBehavior(behavior);
        LorvevelBaseMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
        myBudsMsg.setMsgContent(myBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        logger.d(logTag, "function = doGetFindMyBuds-end");
    }

    public final void doGetGameChatMixRatio() {
        logger.d(logTag, "function = doGetGameChatMixRatio-begin");
        MmiManager manager = ancChannel;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // Uses the same race id and type as doGetGameMicVolume; only the second constructor
        // argument (0 here, 1 there) differs.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 0);
        stage.name = "MmiStageGetGameChatMixRatio";
        stage.commandId = 11395;
        stage.packetType = 91;
        queue.offer(stage);
        // Offering the stage alone does not send it; processQueue has to run after it. No result
        // is reported from this method.
        manager.pollStageQueue();
        logger.d(logTag, "function = doGetGameChatMixRatio-end");
    }

    public final void doGetShareModeState() {
        logger.d(logTag, "function = doGetShareModeState-begin");
        MmiManager manager = ancChannel;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // The stage is built like the other get stages, but with its own race id and constructor
        // argument 2.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 2);
        stage.name = "MmiStageGetShareMode";
        stage.commandId = 2305;
        stage.packetType = 91;
        queue.offer(stage);
        manager.pollStageQueue();
        logger.d(logTag, "function = doGetShareModeState-end");
    }

    public final void doGetGameMicVolume() {
        logger.d(logTag, "function = doGetGameMicVolume-begin");
        MmiManager manager = ancChannel;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // Shares race id 11395 with the mix-ratio stage and differs only in the constructor
        // argument 1.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 1);
        stage.name = "MmiStageGetGameMicVolume";
        stage.commandId = 11395;
        stage.packetType = 91;
        queue.offer(stage);
        manager.pollStageQueue();
        logger.d(logTag, "function = doGetGameMicVolume-end");
    }

    public final void doGetEnvironmentDetectionInfo() {
        logger.d(logTag, "function = doGetEnvironmentDetectionInfo-begin");
        // Any earlier detection is reset before new detection info is requested.
        ancController.resetDetection();
        ancController.requestDetectionInfo();
        logger.d(logTag, "function = doGetEnvironmentDetectionInfo-end");
    }

    public final void doGetGestureStatus() {
        logger.d(logTag, "function = doGetGestureStatus-begin");
        // Clears earlier gesture packets before new ones arrive. If onBoolByte has made packets
        // and pendingPackets the same object, this empties both.
        ProtocolFrame.packets.clear();
        LogHelper.logVariable(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger, logTag);
        MmiManager manager = gestureFlowQueue;
        // The partner flag is read once, so the log line and the relay decision use the same
        // value.
        boolean partnerExisting = isPartnerExisting;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        BaseRequest request = new KeyMapRequest(manager, 2);
        request.name = "MmiStageGetKeyMap";
        request.commandId = 2560;
        request.packetType = 91;
        queue.offer(request);
        // The agent request is queued first. The relay request wraps the same race id and type
        // inside its own relay id and type, and is marked isRelay.
        if (partnerExisting) {
            // relayed to the partner earbud
            BaseRequest relayRequest = new KeyMapRequest(manager, 3);
            relayRequest.name = "MmiStageGetKeyMapRelay";
            relayRequest.commandId = 3329;
            relayRequest.packetType = 93;
            relayRequest.relayCommandId = 2560;
            relayRequest.relayPacketType = 91;
            relayRequest.relay = true;
            queue.offer(relayRequest);
        }
        manager.pollStageQueue();
        logger.d(logTag, "function = doGetGestureStatus-end");
    }

    public final void doGetMultiAiStatus(FlowRequest command) {
        logger.d(logTag, "function = doGetMultiAiStatus-begin");
        // The same partner check as doGetRunningOtaInfo: earbuds without a partner are cancelled,
        // and a headset continues.
        if (flowManager.deviceType == DeviceType.EARBUDS &&
                !isPartnerExisting) {
            cancelFlow(command,
                    "Partner is not found.");
            logger.d(logTag, "error = doGetMultiAiStatus: Partner is not found.");
            logger.d(logTag, "function = doGetMultiAiStatus-end");
            return;
        }
        // The partner flag is passed to getPeerState; this method reports no result itself.
        ancCommander.getPeerState(isPartnerExisting);
        logger.d(logTag, "function = doGetMultiAiStatus-end");
    }


    /*
     * Translates the device's raw notifications into the SDK's message objects and queues
     * device-control requests. onObjectResult branches on a module id, checks the payload length where
     * the code does so, decodes the bytes into LorvevelBaseMsg content, and passes the result to
     * updateGlobalResult. LE Audio group reports are held in leAudioGroup. A 500 ms TimeoutTask is
     * then scheduled, and it is cancelled if a metadata notification arrives first, which fills in the
     * group and sends it. The listener callbacks report through updateResult, and only while
     * flowManager's running flow has the matching command type. The request methods build a
     * FlowRequest, or queue stages on an MmiManager and poll that manager's queue.
     */


    /**
     * Queues two stages on ancChannel, a state stage and then a level stage, with the same
     * commandId and commandType but different MmiStageCommand variants (4 and 3). pollStageQueue
     * is called after each offer, so the state stage is queued before the level stage is added.
     */
    public final void getSidetoneStatus() {
        LorvevelLogger lorvevelLogger = this.logger;
        String str = this.logTag;
        lorvevelLogger.d(str, "function = " + "doGetSidetoneStatus" + "-begin");
        MmiManager mmiManager = this.ancChannel;
        ConcurrentLinkedQueue stageQueue = mmiManager.stageQueue;
        MmiStage stateStage = new MmiStageCommand(mmiManager, 4);
        stateStage.name = "MmiStageGetSidetoneState";
        stateStage.commandId = 11395;
        stateStage.packetType = 91;
        stageQueue.offer(stateStage);
        mmiManager.pollStageQueue();
        ConcurrentLinkedQueue concurrentLinkedQueue = mmiManager.stageQueue;
        MmiStage levelStage = new MmiStageCommand(mmiManager, 3);
        levelStage.name = "MmiStageGetSidetoneLevel";
        levelStage.commandId = 11395;
        levelStage.packetType = 91;
        concurrentLinkedQueue.offer(levelStage);
        mmiManager.pollStageQueue();
        lorvevelLogger.d(str, "function = " + "doGetSidetoneStatus" + "-end");
    }


    /**
     * Decodes one notification per call, chosen by module id. Each matched branch returns after
     * posting at most one message through updateGlobalResult. Ids that match no branch are ignored
     * without a message. Branches with an explicit length check silently drop short payloads. The
     * LE Audio and group-chat branches catch parse exceptions instead, and still post or store
     * whatever was built before the failure.
     */
    @Override
    public final void onObjectResult(int i, Object obj) {
        if (i == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Needs at least 4 bytes. Byte 0 is stored as the passthrough filter and byte 3 is the
            // mode; bytes 1 and 2 are not read here.
            byte[] bArr = (byte[]) obj;
            if (bArr.length < 4) {
                return;
            }
            this.ancSettings.setAncPassthruFilter(bArr[0]);
            // The filter is read back through getAncPassthruFilterIndex after byte 0 has been stored, so it
            // reflects the value just written.
            int filter = getAncPassthruFilterIndex();
            LinkedList<LorvevelAncSettings> linkedList = new LinkedList<>();
            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(filter);
            settings.setAncMode(bArr[3]);
            // The gain depends on the filter family. ANC1 to ANC4 take the stored ANC gain, every
            // passthrough variant takes the stored passthrough gain, and any other filter, for
            // example one that is off, reports 0.0.
            if (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                settings.setGain(this.ancSettings.getAncGain());
            } else if (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                settings.setGain(this.ancSettings.getPassthruGain());
            } else {
                settings.setGain(0.0);
            }
            linkedList.add(settings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(linkedList);
            // Only one settings entry is ever put in the list, even though LorvevelAncStatusMsg
            // takes a list.
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            return;
        }
        // Unlike onEnvironmentDetection, this branch posts globally and does not check which flow
        // is running. It applies the same agentIsRight ordering of the last two values.
        if (i == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) obj;
            if (this.agentIsRight) {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }
        // Needs 2 bytes. A HEADSET always keeps the byte order. Otherwise the bytes are swapped
        // when agentIsRight: for example [3, 7] becomes LorvevelAdaptiveEqInfo(7, 3).
        if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()) {
            byte[] bArr2 = (byte[]) obj;
            if (bArr2.length < 2) {
                return;
            }
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = SdkManager.instance.deviceType == DeviceType.HEADSET ? new LorvevelAdaptiveEqInfo(bArr2[0], bArr2[1]) : this.agentIsRight ? new LorvevelAdaptiveEqInfo(bArr2[1], bArr2[0]) : new LorvevelAdaptiveEqInfo(bArr2[0], bArr2[1]);
            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            lorvevelBaseMsg2.setMsgContent(lorvevelAdaptiveEqInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] bArr3 = (byte[]) obj;
            // speed bytes at 0..1 and a status byte at 2
            if (bArr3.length < 3) {
                return;
            }
            // Bytes 1 and 0 are combined by ByteUtils.toShort and then divided by 100, so a
            // combined value of 1234 gives a speed of 12.34. Byte 2 is passed through unchanged.
            LorvevelWindInfo lorvevelWindInfo = new LorvevelWindInfo(ByteUtils.toShort(bArr3[1], bArr3[0]) / 100.0d, bArr3[2]);
            LorvevelBaseMsg lorvevelBaseMsg3 = new LorvevelBaseMsg();
            lorvevelBaseMsg3.setMessageId(LorvevelMessageID.WIND_INFO);
            lorvevelBaseMsg3.setMsgContent(lorvevelWindInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg3);
            return;
        }
        // Broadcast source report. Byte 6 is the scan status, byte 7 the address type, bytes 8 to
        // 13 the address, 14 the advertising SID, 15 the RSSI and 16 a data length. There is no
        // length check: a short payload throws, the exception is caught, and a partly filled
        // source is still posted.
        if (i == 8704) {
            byte[] bArr4 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg4 = new LorvevelBaseMsg();
            lorvevelBaseMsg4.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            String str = this.logTag;
            LorvevelLogger lorvevelLogger = this.logger;
            LorvevelLeAudioBroadcastSource lorvevelLeAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
            try {
                byte b = bArr4[6];
                byte b2 = bArr4[7];
                byte[] copyOfRange = Arrays.copyOfRange(bArr4, 8, 14);
                // the address arrives in reverse byte order
                int i8 = 0;
                // Swaps ends toward the middle. For 6 bytes this swaps positions 0 and 5, 1 and 4,
                // then 2 and 3, so [A,B,C,D,E,F] becomes [F,E,D,C,B,A].
                for (int last = copyOfRange.length - 1; i8 < last; i8++, last--) {
                    byte b3 = copyOfRange[i8];
                    copyOfRange[i8] = copyOfRange[last];
                    copyOfRange[last] = b3;
                }
                lorvevelLeAudioBroadcastSource.scanStatus = b;
                lorvevelLogger.d(str, "scanStatus= " + lorvevelLeAudioBroadcastSource.scanStatus);
                lorvevelLeAudioBroadcastSource.addrType = b2;
                lorvevelLogger.d(str, "addrType= " + lorvevelLeAudioBroadcastSource.addrType);
                lorvevelLeAudioBroadcastSource.addr = copyOfRange;
                String c = ByteUtils.joinHex(":", copyOfRange);
                lorvevelLeAudioBroadcastSource.addrStr = c;
                lorvevelLogger.d(str, "addrStr= " + c);
                lorvevelLeAudioBroadcastSource.advertisingSid = bArr4[14];
                lorvevelLogger.d(str, "advertisingSid= " + lorvevelLeAudioBroadcastSource.advertisingSid);
                lorvevelLeAudioBroadcastSource.rssi = bArr4[15];
                lorvevelLogger.d(str, "rssi= " + lorvevelLeAudioBroadcastSource.rssi);
                lorvevelLogger.d(str, "data length= " + ((int) bArr4[16]));
                // Byte 16 only decides whether data is present. When it is positive, everything
                // from index 17 to the end of the payload goes to parsePbpInfo, not just that many
                // bytes. A value of zero or a negative byte leaves pbpInfo null.
                if (bArr4[16] > 0) {
                    byte[] copyOfRange2 = Arrays.copyOfRange(bArr4, 17, bArr4.length);
                    lorvevelLogger.d(str, "data= " + ByteUtils.joinHex("", copyOfRange2));
                    lorvevelLeAudioBroadcastSource.pbpInfo = parsePbpInfo(copyOfRange2);
                } else {
                    lorvevelLeAudioBroadcastSource.pbpInfo = null;
                }
            } catch (Exception e) {
                lorvevelLogger.e(e);
            }
            lorvevelBaseMsg4.setMsgContent(lorvevelLeAudioBroadcastSource);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg4);
            return;
        }
        // Group report, decoded field by field with a running offset. Byte 6 is the sync status
        // and byte 7 the subgroup count; subgroups start at offset 8. A negative count byte throws
        // on the array size and is caught, and the group is still stored with no subgroups set.
        if (i == 8705) {
            byte[] bArr5 = (byte[]) obj;
            LorvevelLeAudioGroup lorvevelLeAudioGroup = new LorvevelLeAudioGroup();
            try {
                lorvevelLeAudioGroup.syncStatus = bArr5[6];
                byte i9 = bArr5[7];
                LorvevelLeAudioSubGroup[] lorvevelLeAudioSubGroupArr = new LorvevelLeAudioSubGroup[i9];
                lorvevelLeAudioGroup.subGroups = lorvevelLeAudioSubGroupArr;
                int i10 = 8;
                for (int i11 = 0; i11 < i9; i11++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup = new LorvevelLeAudioSubGroup();
                    // Subgroup layout: an index byte, a 5-byte codec id, then a config length byte
                    // followed by that many config bytes. For example, a subgroup at offset 8 with
                    // config length 3 has its codec id at 9 to 13, its length at 14, its config at
                    // 15 to 17, and a BIS flag byte at 18.
                    lorvevelLeAudioSubGroup.index = bArr5[i10];
                    lorvevelLeAudioSubGroup.codecId = Arrays.copyOfRange(bArr5, i10 + 1, i10 + 6);
                    int i12 = i10 + 7;
                    int i13 = bArr5[i10 + 6];
                    if (i13 > 0) {
                        int i14 = i12 + i13;
                        lorvevelLeAudioSubGroup.codecConfig = parseCodecConfig(Arrays.copyOfRange(bArr5, i12, i14));
                        i12 = i14;
                    }
                    int i15 = i12 + 1;
                    int i16 = bArr5[i12];
                    // A BIS section exists only if the byte at i12 is positive. In that case the
                    // BIS count is at i12+1 and the entries start at i12+2. If the byte is zero,
                    // no count byte follows, and the next subgroup starts at i12+1.
                    if (i16 > 0) {
                        int i17 = 2 + i12;
                        byte b6 = bArr5[i15];
                        lorvevelLeAudioSubGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[b6];
                        for (int i18 = 0; i18 < b6; i18++) {
                            LorvevelLeAudioSubGroupBisInfo lorvevelLeAudioSubGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();
                            lorvevelLeAudioSubGroupBisInfo.index = bArr5[i17];
                            byte b7 = bArr5[i17 + 1];
                            // Each BIS entry is an index byte and a length byte, followed by that
                            // many channel codec bytes when the length is positive. The offset
                            // moves past both header bytes even when there is no data.
                            i17 += 2;
                            if (b7 > 0) {
                                lorvevelLeAudioSubGroupBisInfo.channelCodecData = Arrays.copyOfRange(bArr5, i17, i17 + b7);
                                i17 += b7;
                            }
                            lorvevelLeAudioSubGroup.bisInfos[i18] = lorvevelLeAudioSubGroupBisInfo;
                        }
                        i15 = i17;
                    }
                    lorvevelLeAudioSubGroupArr[i11] = lorvevelLeAudioSubGroup;
                    i10 = i15;
                }
            } catch (Exception e2) {
                this.logger.e(e2);
            }
            // The group is stored even if parsing stopped part way. Unparsed subgroup slots stay
            // null, and the 8714 merge skips them.
            this.leAudioGroup = lorvevelLeAudioGroup;
            // Any pending timeout is cancelled first, so repeated group reports restart the 500 ms
            // window instead of piling up timers.
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
            TimerTask timerTask = this.timeoutTask;
            if (timerTask != null) {
                timerTask.cancel();
                this.timeoutTask = null;
            }
            Timer timer2 = new Timer();
            this.timer = timer2;
            TimeoutTask timeoutTask = new TimeoutTask(this, 8);
            this.timeoutTask = timeoutTask;
            // Fires once after 500 ms unless an 8714 notification cancels it first.
            timer2.schedule(timeoutTask, 500L);
            return;
        }
        // Metadata report. It is ignored entirely unless a group from an earlier 8705 report is
        // held.
        if (i == 8714) {
            int i19 = 8;
            if (this.leAudioGroup != null) {
                // Cancelling here keeps the pending timeout task from running once metadata has
                // arrived.
                Timer timer3 = this.timer;
                if (timer3 != null) {
                    timer3.cancel();
                    this.timer = null;
                }
                TimerTask timerTask2 = this.timeoutTask;
                if (timerTask2 != null) {
                    timerTask2.cancel();
                    this.timeoutTask = null;
                }
                byte[] bArr6 = (byte[]) obj;
                String str2 = this.logTag;
                LorvevelLogger lorvevelLogger2 = this.logger;
                LorvevelLeAudioMetadata[] lorvevelLeAudioMetadataArr = new LorvevelLeAudioMetadata[0];
                try {
                    // Byte 7 is the metadata entry count, and entries start at offset 8. Each
                    // entry has a subgroup id byte, a length byte, and then that many bytes of
                    // entries. A length of zero or a negative length leaves that subgroup's map
                    // empty.
                    byte metadataCount = bArr6[7];
                    lorvevelLeAudioMetadataArr = new LorvevelLeAudioMetadata[metadataCount];
                    for (int i20 = 0; i20 < metadataCount; i20++) {
                        byte b8 = bArr6[i19];
                        byte b9 = bArr6[i19 + 1];
                        i19 += 2;
                        HashMap hashMap = new HashMap();
                        if (b9 > 0) {
                            int i21 = b9 + i19;
                            byte[] copyOfRange3 = Arrays.copyOfRange(bArr6, i19, i21);
                            int i22 = 0;
                            // length-type-value entries
                            while (i22 < copyOfRange3.length) {
                                byte b10 = copyOfRange3[i22];
                                int i23 = i22 + 1;
                                byte b11 = copyOfRange3[i23];
                                i22 += 2;
                                // The length byte covers the type byte plus the value. With L=3 at
                                // position p, the type is at p+1, the value is the two bytes at
                                // p+2 and p+3, and the next entry begins at p+4.
                                int i24 = i23 + b10;
                                byte[] copyOfRange4 = Arrays.copyOfRange(copyOfRange3, i22, i24);
                                // The map is keyed by type, so a repeated type in one entry keeps
                                // only its last value.
                                hashMap.put((int) b11, copyOfRange4);
                                lorvevelLogger2.d(str2, LogUtil.logAndBuild(lorvevelLogger2, str2, "L= " + ((int) b10), "T= ").append(ByteUtils.byteToHex(b11)).toString());
                                LogUtil.appendHexAndLog(copyOfRange4, "", new StringBuilder("V= "), lorvevelLogger2, str2);
                                i22 = i24;
                            }
                            i19 = i21;
                        }
                        lorvevelLeAudioMetadataArr[i20] = new LorvevelLeAudioMetadata(b8, hashMap);
                    }
                } catch (Exception e4) {
                    lorvevelLogger2.e(e4);
                }
                // Matching is by position, not by searching. Metadata i is applied to subgroup i
                // only when subgroup i's index equals that metadata's subgroup id. With 2 metadata
                // entries and 3 subgroups, only the first two positions are checked.
                LorvevelLeAudioSubGroup[] subGroups = this.leAudioGroup.subGroups;
                int matchCount = subGroups == null ? 0 : Math.min(lorvevelLeAudioMetadataArr.length, subGroups.length);
                for (int i25 = 0; i25 < matchCount; i25++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup2 = subGroups[i25];
                    if (lorvevelLeAudioSubGroup2 != null && lorvevelLeAudioMetadataArr[i25] != null && lorvevelLeAudioSubGroup2.index == lorvevelLeAudioMetadataArr[i25].subGroupId) {
                        lorvevelLeAudioSubGroup2.metadata = lorvevelLeAudioMetadataArr[i25].metadata;
                    }
                }
                // The group is sent even if some or all metadata failed to match or parse.
                sendLeAudioGroupResult();
                return;
            }
            return;
        }
        // Needs at least 8 bytes. Byte 7 is either kept for a pending group or posted as
        // LEAUDIO_BIG_SYNC, never both.
        if (i == 8706) {
            byte[] bArr7 = (byte[]) obj;
            if (bArr7.length < 8) {
                return;
            }
            if (this.leAudioGroup != null) {
                this.bigSyncId = Integer.valueOf(bArr7[7]);
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg5 = new LorvevelBaseMsg();
            lorvevelBaseMsg5.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            lorvevelBaseMsg5.setMsgContent(Integer.valueOf(bArr7[7]));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg5);
            return;
        }
        // Needs 7 bytes; byte 6 is posted as an Integer.
        if (i == 8707) {
            byte[] bArr8 = (byte[]) obj;
            if (bArr8.length < 7) {
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg6 = new LorvevelBaseMsg();
            lorvevelBaseMsg6.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            lorvevelBaseMsg6.setMsgContent(Integer.valueOf(bArr8[6]));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg6);
            return;
        }
        // Needs 7 bytes. Byte 6 is posted as a Boolean that is true for any nonzero value.
        if (i == 8713) {
            byte[] bArr9 = (byte[]) obj;
            if (bArr9.length < 7) {
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg7 = new LorvevelBaseMsg();
            lorvevelBaseMsg7.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            lorvevelBaseMsg7.setMsgContent(Boolean.valueOf(bArr9[6] != 0));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg7);
            return;
        }
        // Group chat list. Byte 6 is the maximum group count and byte 7 the current count; entries
        // start at offset 8. Entries are read until the offset reaches the payload end, not by the
        // count byte. A payload of 120 bytes yields entries at offsets 8 and 64.
        if (i == 8965) {
            byte[] bArr10 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg8 = new LorvevelBaseMsg();
            lorvevelBaseMsg8.setMessageId(LorvevelMessageID.GROUP_CHAT_NOTIFY_LIST_INFO);
            String str3 = this.logTag;
            LorvevelLogger lorvevelLogger3 = this.logger;
            LorvevelGroupChatListInfo lorvevelGroupChatListInfo = new LorvevelGroupChatListInfo();
            try {
                byte b12 = bArr10[6];
                lorvevelLogger3.d(str3, "maxGroupNum = " + ((int) b12));
                byte b13 = bArr10[7];
                lorvevelLogger3.d(str3, "currentGroupNum = " + ((int) b13));
                ArrayList<LorvevelGroupChatInfo> arrayList = new ArrayList<>();
                int i27 = 8;
                // each group entry takes 56 bytes
                while (i27 < bArr10.length) {
                    byte b14 = bArr10[i27];
                    lorvevelLogger3.d(str3, "role = " + ((int) b14));
                    byte b15 = bArr10[i27 + 1];
                    lorvevelLogger3.d(str3, "groupIndex = " + ((int) b15));
                    byte b19 = bArr10[i27 + 2];
                    lorvevelLogger3.d(str3, "packed = " + ((int) b19));
                    byte b16 = bArr10[i27 + 3];
                    lorvevelLogger3.d(str3, "state = " + ((int) b16));
                    // Entry layout: role, group index, packed byte and state at +0 to +3; two
                    // 4-byte ids at +4 and +8; max speaker at +12; address type at +13; a 6-byte
                    // address at +14; 4 reserved bytes at +20; a 32-byte name at +24.
                    int i32 = i27 + 12;
                    int f = ByteUtils.bytesToInt(Arrays.copyOfRange(bArr10, i27 + 4, i27 + 8));
                    lorvevelLogger3.d(str3, "localGcid = " + f);
                    int f2 = ByteUtils.bytesToInt(Arrays.copyOfRange(bArr10, i27 + 8, i32));
                    lorvevelLogger3.d(str3, "gchGcid = " + f2);
                    byte b17 = bArr10[i32];
                    lorvevelLogger3.d(str3, "maxSpeaker = " + ((int) b17));
                    byte b18 = bArr10[i27 + 13];
                    lorvevelLogger3.d(str3, "addressType = " + ((int) b18));
                    byte[] copyOfRange5 = Arrays.copyOfRange(bArr10, i27 + 14, i27 + 20);
                    lorvevelLogger3.d(str3, "addressHex = " + ByteUtils.bytesToHex(copyOfRange5));
                    byte[] copyOfRange6 = Arrays.copyOfRange(bArr10, i27 + 20, i27 + 24);
                    lorvevelLogger3.d(str3, "reservedHex = " + ByteUtils.bytesToHex(copyOfRange6));
                    byte[] copyOfRange7 = Arrays.copyOfRange(bArr10, i27 + 24, i27 + 56);
                    lorvevelLogger3.d(str3, "groupNameHex = " + ByteUtils.bytesToHex(copyOfRange7));
                    // The name is decoded from all 32 bytes, so any padding bytes stay in the
                    // logged string.
                    lorvevelLogger3.d(str3, "groupNameString = " + new String(copyOfRange7, StandardCharsets.UTF_8));
                    arrayList.add(new LorvevelGroupChatInfo(b14, b15, b19, b16, f, f2, b17, b18, copyOfRange5, copyOfRange6, copyOfRange7));
                    i27 += 56;
                }
                // Built only after the loop finishes. If any entry throws, the default-constructed
                // list info is posted, and entries already parsed are dropped.
                lorvevelGroupChatListInfo = new LorvevelGroupChatListInfo(b12, b13, arrayList);
            } catch (Exception e3) {
                lorvevelLogger3.e(e3);
            }
            lorvevelBaseMsg8.setMsgContent(lorvevelGroupChatListInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg8);
            return;
        }
        // Unrecognised device notifications are forwarded with the raw payload as content.
        if (i == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg9 = new LorvevelBaseMsg();
            lorvevelBaseMsg9.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            lorvevelBaseMsg9.setMsgContent((byte[]) obj);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg9);
        }
    }

    /**
     * Delegates to ancCommander, with log lines around the call.
     */
    public final void getSmartSwitchStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d(str, "function = " + "doGetSmartSwitchStatus" + "-begin");
        this.ancCommander.getSmartSwitchStatus();
        lorvevelLogger.d(str, "function = " + "doGetSmartSwitchStatus" + "-end");
    }

    /**
     * Packs the three arguments into the request params under fixed keys, sets the start and
     * result handlers, and hands the request to flowManager. When it runs is up to flowManager.
     */
    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void addGroupChatInfo(int active, int role, LorvevelGroupChatContextInfo info, LorvevelDeviceListener listener) {
        HashMap map = new HashMap();
        map.put("KEY_GROUP_CHAT_ADD_INFO_ACTIVE", Integer.valueOf(active));
        map.put("KEY_GROUP_CHAT_ADD_INFO_ROLE", Integer.valueOf(role));
        map.put("KEY_GROUP_CHAT_ADD_INFO_CONTEXT_INFO", info);
        FlowRequest request = new FlowRequest(FlowType.ADD_GROUP_CHAT_INFO, LorvevelMessageID.GROUP_CHAT_ADD_INFO, map, listener);
        request.execution = new LorvevelFlowHandler(this, 23);
        request.resultListener = new LorvevelFlowHandler(this, 18);
        this.flowManager.addFlow(request);
    }

    /**
     * Acts only while the running flow is START_ANC_USER_TRIGGER; otherwise the data is dropped.
     * It reports through updateResult, which is tied to that running flow, unlike the global
     * notifications in onObjectResult.
     */
    @Override
    public final void onAncUserTriggerStatus(AncUserTriggerData ancUserTriggerData) {
        // h is built from two zero bytes and, divided by 100, supplies both the level and the
        // threshold of the environment data below.
        short h = ByteUtils.toShort((byte) 0, (byte) 0);
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest != null && flowRequest.type == FlowType.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            lorvevelAncUserTriggerSettings.setStatus(ancUserTriggerData.status);
            lorvevelAncUserTriggerSettings.setFilter(ancUserTriggerData.filter);
            lorvevelAncUserTriggerSettings.setLeftAncOffset(ancUserTriggerData.leftOffset);
            lorvevelAncUserTriggerSettings.setLeftAncData(ancUserTriggerData.leftData);
            lorvevelAncUserTriggerSettings.setRightAncOffset(ancUserTriggerData.rightOffset);
            lorvevelAncUserTriggerSettings.setRightAncData(ancUserTriggerData.rightData);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelAncUserTriggerSettings);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            double d = h / 100.0d;
            short h2 = ByteUtils.toShort((byte) 32, (byte) -84);
            EnvironmentDetectionData environmentDetectionData = new EnvironmentDetectionData(0, d, d, h, h2);
            String str = this.logTag;
            this.logger.d(str, "notifyUpdateDeviceData: module id = 300");
            // Sent after the trigger status, and only inside this branch, so the environment
            // notification under module id 300 follows each accepted trigger status.
            this.ancController.listenerMgr.notifyExtraData(300, environmentDetectionData);
        }
    }

    /**
     * Delegates to ancChannel, with log lines around the call.
     */
    public final void getTouchStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d(str, "function = " + "doGetTouchStatus" + "-begin");
        this.ancChannel.getTouchEnableStatus();
        lorvevelLogger.d(str, "function = " + "doGetTouchStatus" + "-end");
    }

    /**
     * Acts only while the running flow is GET_ENVIRONMENT_DETECTION_INFO. It uses the same
     * agentIsRight ordering as the global branch in onObjectResult.
     */
    @Override
    public final void onEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        this.logger.d(this.logTag, "function = notifyEnvironmentDetectionInfo");
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest != null && flowRequest.type == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (this.agentIsRight) {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Confirms the set by echoing back the interval the request was started with, not a value read
     * from the device. If that key was never put in the params, the message content is null.
     */
    @Override
    public final void notifySetAutoPowerOffStatus() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d(str, "function = notifySetAutoPowerOffStatus");
        SdkManager flowManager = this.flowManager;
        if (flowManager.runningFlow == null) {
            lorvevelLogger.d(str, "error = mRunningFlow is null");
        } else {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
            Integer interval = (Integer) flowManager.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
            lorvevelBaseMsg.setMsgContent(interval);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * getDeviceStatus is called on ancCommander before the MmiSimpleCommand is queued and the
     * queue is polled.
     */
    public final void getTwsConnectStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d(str, "function = " + "doGetTwsConnectStatus" + "-begin");
        MmiManager mmiManager = this.ancCommander;
        mmiManager.getDeviceStatus();
        mmiManager.stageQueue.offer(new MmiSimpleCommand(mmiManager));
        mmiManager.pollStageQueue();
        lorvevelLogger.d(str, "function = " + "doGetTwsConnectStatus" + "-end");
    }

    /**
     * Same request pattern as addGroupChatInfo, but without params and with its own pair of
     * handlers.
     */
    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void checkGroupChatCapability(LorvevelDeviceListener listener) {
        FlowRequest flowRequest = new FlowRequest(FlowType.CHECK_GROUP_CHAT_CAPABILITY, LorvevelMessageID.GROUP_CHAT_CHECK_CAPABILITY, listener);
        flowRequest.execution = new LorvevelFlowHandler(this, 12);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 21);
        this.flowManager.addFlow(flowRequest);
    }


    /*
     * Connects the device-control API to the earbud protocol. Each public getter builds a
     * FlowRequest that pairs a FlowType with an LorvevelMessageID, then enqueues it on the shared
     * DeviceSession. Callbacks such as notifyAdaptiveEqIndex and onStatusByte later read the request
     * held in flowManager.runningFlow to decide whether and how to reply. Unsolicited device
     * notifications enter through onIntPair and are turned into LorvevelBaseMsg results, while ANC state
     * is cached in ancSettings, written by doSetAncSettings and onIntPair and read back when messages
     * are built. NV key reload and update work goes to gestureFlowQueue as BaseRequest objects whose
     * callbacks hold the originating FlowRequest.
     */
    /*
     * Implements five interfaces, so one instance is both the API entry point and the receiver of
     * protocol, response, flow and ear-canal callbacks; state shared between those paths lives in the
     * fields below.
     */



    /**
     * Queues a RELOAD_NVKEY request for one role on gestureFlowQueue. The ResultUpdateCommand
     * callback receives this control, the told flag and the originating FlowRequest, so the
     * reload result can be tied back to the API call that caused it. The context comes from
     * appHolder.connectionManager.
     */
    public final void reloadNvKey(FlowRequest commandRequest, short nvkeyId, DeviceRole2 role, boolean told) {
        MmiManager mmi;
        BaseRequest baseRequest = new BaseRequest(mmi = this.gestureFlowQueue, appHolder.connectionManager.context, "RELOAD_NVKEY", role);
        baseRequest.putShort("nvkey_id", nvkeyId);
        baseRequest.callback = new ResultUpdateCommand(this, told, commandRequest);
        mmi.enqueueStage2(baseRequest);
    }

    @Override
    public final void deleteGroupChatInfo(int groupIndex, LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        nHashMap.put("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX", Integer.valueOf(groupIndex));
        final FlowRequest mRequest = new FlowRequest(FlowType.DELETE_GROUP_CHAT_INFO, LorvevelMessageID.GROUP_CHAT_DELETE_INFO, nHashMap, listener);
        mRequest.execution = new LorvevelFlowHandler(this, 14);
        mRequest.resultListener = new LorvevelFlowHandler(this, 18);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void onIntPair(int module, int payload) {
        if (module == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The raw payload is cached before getAncPassthruFilterIndex is called, and the
            // reported settings object is a fresh one, so listeners never receive the cache
            // itself.
            this.ancSettings.setAncPassthruFilter(payload);
            int ancPassFlt = getAncPassthruFilterIndex();
            LorvevelAncSettings lorvevelAncSettings = new LorvevelAncSettings();
            lorvevelAncSettings.setFilter(ancPassFlt);
            // The reported gain depends on the filter group. ANC1 to ANC4 report the cached ANC
            // gain, the nine passthrough variants report the cached passthrough gain, and any
            // other index reports 0.0. Example: with PassThrough2's ordinal and a cached
            // passthrough gain of 1.2, the message carries filter PassThrough2 with gain 1.2.
            if (ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                lorvevelAncSettings.setGain(this.ancSettings.getAncGain());
            } else if (ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal() || ancPassFlt == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                lorvevelAncSettings.setGain(this.ancSettings.getPassthruGain());
            } else {
                lorvevelAncSettings.setGain(0.0d);
            }
            LinkedList<LorvevelAncSettings> arrayList = new LinkedList<>();
            arrayList.add(lorvevelAncSettings);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, new LorvevelAncStatusMsg(arrayList));
        } else if (module == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery notification carries one level; the two sides not reported are set to
            // -1 so a listener can tell which field holds a real value.
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(payload);
            lorvevelBatteryInfo.setSlaveLevel(-1);
            lorvevelBatteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(-1);
            lorvevelBatteryInfo.setSlaveLevel(payload);
            lorvevelBatteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(-1);
            lorvevelBatteryInfo.setSlaveLevel(-1);
            lorvevelBatteryInfo.setBoxLevel(payload);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            boolean isConnected;
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any nonzero payload counts as connected, so 2 is reported as true, but only a
            // payload of exactly 1 triggers onAwsConnected below.
            if (payload != 0) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            lorvevelBaseMsg.setMsgContent(Boolean.valueOf(isConnected));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            // After the new state is reported, getTwsConnectStatus is also called, with a null
            // listener.
            getTwsConnectStatus(null);
            if (payload == 1) {
                this.flowManager.connector.onAwsConnected();
            }
        } else if (module == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            // The remaining notifications share one shape: LogHelper.setMessage fills in the
            // message id and the raw payload, and the message is then reported as it is.
            LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.TOUCH_STATUS, payload);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, payload);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, payload);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, payload);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (module == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.WIND_DETECTION_STATUS, payload);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onTouchStatusByte(byte value) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.TOUCH_STATUS, value);
        if (value == 0) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (value == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onAdaptiveEqIndex(DeviceRole2 role, byte index) {
        LorvevelBaseMsg lorvevelBaseMsg;
        this.logger.d(this.logTag, "notifyAdaptiveEqIndex");
        boolean partnerExisting;
        FlowRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        partnerExisting = ((Boolean) runningFlow.params.get("PARTNER_EXIST")).booleanValue();
        LorvevelAdaptiveEqInfo info;
        if (role == DeviceRole2.AGENT) {
            if (SdkManager.instance.deviceType == DeviceType.HEADSET) {
                // Headset packs both sides into one byte: low nibble and high nibble
                info = new LorvevelAdaptiveEqInfo(index & 15, (index & 240) >> 4);
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                lorvevelBaseMsg.setMsgContent(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else if (!partnerExisting) {
                LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo;
                if (this.agentIsRight) {
                    lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(-1, index);
                } else {
                    lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(index, -1);
                }
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                lorvevelBaseMsg.setMsgContent(lorvevelAdaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
            // Stored on every agent report, headset included, so this field holds the last agent
            // value.
            this.agentEqIndex = index;
        } else if (role == DeviceRole2.PARTNER) {
            // Combines the partner's index with the stored agent value. Example: with agentIsRight
            // true, agent 3 followed by partner 5 gives (5, 3). If the partner reports before any
            // agent report, the stored value is whatever the previous agent report left, initially
            // 0.
            if (this.agentIsRight) {
                info = new LorvevelAdaptiveEqInfo(index, this.agentEqIndex);
            } else {
                info = new LorvevelAdaptiveEqInfo(this.agentEqIndex, index);
            }
            lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            lorvevelBaseMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Reads the type byte and the payload from params; a missing RESP_CUSTOM_TYPE throws
     * NullPointerException when it is unboxed.
     */
    public final void doSendCustomCommand(FlowRequest commandRequest) {
        this.ancCommander.sendCustomCommand(((Byte) commandRequest.params.get("RESP_CUSTOM_TYPE")).byteValue(), (byte[]) commandRequest.params.get("SEND_CUSTOM_CMD"));
    }

    /**
     * Applies one ANC request. It reads five params, maps the UI filter ordinal to a device filter
     * code and updates the ancSettings cache. It then either calls only sendPowerCommand, or sends
     * parameters and config, optionally reading and then writing the ANC NV record around them.
     */
    public final void doSetAncSettings(FlowRequest mRequest) {
        int filter;
        byte pos1;
        this.logger.d(this.logTag, "function = doSetAncSettings-begin");
        int ancFilter = ((Integer) mRequest.params.get("ANC_PASSTHRU_FILTER")).intValue();
        double gain = ((Double) mRequest.params.get("ANC_PASSTHRU_GAIN")).doubleValue();
        boolean saveOrNot = ((Boolean) mRequest.params.get("ANC_SAVE_OR_NOT")).booleanValue();
        int mode = ((Integer) mRequest.params.get("ANC_FILTER_MODE")).intValue();
        int vbAdjust = ((Integer) mRequest.params.get("ANC_SYNC_MODE")).intValue();
        this.ancSettings.setSaveOrNot(saveOrNot);
        this.ancSettings.setAncMode(mode);
        double finalAncGain = this.ancSettings.getAncGain();
        double finalPassthruGain = this.ancSettings.getPassthruGain();
        // ancFilter indexes UI_ANC_FILTER.values(), so a value outside the enum throws
        // ArrayIndexOutOfBoundsException. ANC1 to ANC4 map to codes 1 to 4 and update only the ANC
        // gain; hybrid passthrough maps to 5 to 7, plain passthrough to 9 to 11 and vivid to 12 to
        // 14, all updating only the passthrough gain. Code 8 is never produced, and any other
        // filter gives 0 with neither gain changed.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[ancFilter]) {
            case ANC1:
                filter = 1;
                finalAncGain = gain;
                break;
            case ANC2:
                filter = 2;
                finalAncGain = gain;
                break;
            case ANC3:
                filter = 3;
                finalAncGain = gain;
                break;
            case ANC4:
                filter = 4;
                finalAncGain = gain;
                break;
            case HybridPassThrough1:
                filter = 5;
                finalPassthruGain = gain;
                break;
            case HybridPassThrough2:
                filter = 6;
                finalPassthruGain = gain;
                break;
            case HybridPassThrough3:
                filter = 7;
                finalPassthruGain = gain;
                break;
            case PassThrough1:
                filter = 9;
                finalPassthruGain = gain;
                break;
            case PassThrough2:
                filter = 10;
                finalPassthruGain = gain;
                break;
            case PassThrough3:
                filter = 11;
                finalPassthruGain = gain;
                break;
            case VividPassThrough1:
                filter = 12;
                finalPassthruGain = gain;
                break;
            case VividPassThrough2:
                filter = 13;
                finalPassthruGain = gain;
                break;
            case VividPassThrough3:
                filter = 14;
                finalPassthruGain = gain;
                break;
            default:
                filter = 0;
                break;
        }
        // Both gains are written back, so the one not selected keeps its cached value. Example:
        // with a cached ANC gain of 0.8, a PassThrough2 request with gain 1.2 leaves ANC gain 0.8,
        // passthrough gain 1.2 and filter code 10.
        this.ancSettings.setAncGain(finalAncGain);
        this.ancSettings.setPassthruGain(finalPassthruGain);
        this.ancSettings.setAncPassthruFilter(filter);
        this.ancSettings.setGain(gain);
        this.ancSettings.setFilter(ancFilter);
        // pos1 is the low 8 bits of vbAdjust, so 300 becomes 44 and -1 stays -1.
        if (vbAdjust == -1) {
            pos1 = -1;
        } else {
            pos1 = (byte) vbAdjust;
        }
        // Code 0 calls only sendPowerCommand and returns, which skips the NV read, the parameters,
        // the config and the NV save.
        if (filter == 0) {
            this.ancCommander.sendPowerCommand(pos1);
            return;
        }
        // The NV read stage is queued and the stage queue processed before the new parameters are
        // sent.
        if (saveOrNot) {
            this.logger.d(this.logTag, "function = readAncNV");
            MmiManager channel = this.ancChannel;
            ConcurrentLinkedQueue stageQueue = channel.stageQueue;
            MmiStageReadAncNv stage = new MmiStageReadAncNv(channel);
            stage.nvKeyId = 57824;
            DeviceRole2 role = DeviceRole2.AGENT;
            stage.name = "MmiStageReadAncNv1568";
            stageQueue.offer(stage);
            channel.pollStageQueue();
        }
        // The filter code and mode are narrowed to bytes. The gain is sent as hundredths truncated
        // to a short, so 1.25 becomes 125 and 0.257 becomes 25.
        this.ancCommander.setDeviceParams((byte) filter, (byte) mode, pos1);
        this.ancCommander.setMmiConfig((short) ((int) (100.0d * gain)), pos1, false);
        // The saved record is built from the cache after the updates above, so it holds this
        // request's gain together with the other gain kept from earlier.
        if (saveOrNot) {
            this.logger.d(this.logTag, "function = saveAncSettingToNv");
            // Layout of the 12-byte record: byte 0 is 1 when the cached filter code is nonzero,
            // byte 1 is the code, bytes 2 and 3 stay 0, bytes 4–5 and 6–7 hold the ANC and
            // passthrough gains in hundredths, and bytes 8 to 11 hold the mode. With the earlier
            // example, byte 1 is 10 and the gains encode 80 and 120; byte order follows ByteUtils.
            byte[] data = new byte[12];
            LorvevelAncSettings settings = this.ancSettings;
            int filter2 = settings.getAncPassthruFilter();
            double ancGain2 = settings.getAncGain();
            double passthruGain2 = settings.getPassthruGain();
            int ancMode = settings.getAncMode();
            if (filter2 != 0) {
                data[0] = (byte) 1;
            } else {
                data[0] = (byte) 0;
            }
            data[1] = (byte) filter2;
            byte[] ancGainByte = ByteUtils.shortToBytes((short) ((int) (100.0d * ancGain2)));
            data[4] = ancGainByte[0];
            data[5] = ancGainByte[1];
            byte[] passthruGainByte = ByteUtils.shortToBytes((short) ((int) (100.0d * passthruGain2)));
            data[6] = passthruGainByte[0];
            data[7] = passthruGainByte[1];
            byte[] ancModeByte = ByteUtils.intToBytes(ancMode);
            data[8] = ancModeByte[0];
            data[9] = ancModeByte[1];
            data[10] = ancModeByte[2];
            data[11] = ancModeByte[3];
            // The record is written under the same NV id as the stage read above, together with
            // the current value of isPartnerExisting.
            this.ancCommander.sendData(data, this.isPartnerExisting, 57824);
        }
        this.logger.d(this.logTag, "function = doSetAncSettings-end");
    }

    @Override
    public final void onStatusByte(byte status) {
        this.logger.d(this.logTag, "function = notifyGameModeState");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelBaseMsg.setMsgContent(Integer.valueOf(status + 1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Queues an UPDATE_NVKEY_RESP_NVID request whose payload extra is nvPayload, encoded by
     * GestureTable and turned into a hex string. The NvUpdateCallback holds the originating
     * request so the result can be routed back to it.
     */
    public final void updateNvKeyResponse(FlowRequest request, DeviceRole2 role) {
        MmiManager mmi;
        BaseRequest baseRequest = new BaseRequest(mmi = this.gestureFlowQueue, appHolder.connectionManager.context, "UPDATE_NVKEY_RESP_NVID", role);
        baseRequest.putShort("nvkey_id", (short)-3345);
        // Both flags are static on GestureTable, so clearing them here affects every user of that
        // class; the clearing happens before encode runs.
        GestureTable.leftFlag = false;
        GestureTable.rightFlag = false;
        byte[] payload = GestureTable.encode(nvPayload);
        baseRequest.extras.put("payload", ByteUtils.toHexString(payload));
        baseRequest.callback = new NvUpdateCallback(this, request);
        mmi.enqueueStage2(baseRequest);
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        // Takes a snapshot of isPartnerExisting now. notifyAdaptiveEqIndex reads this copy, so a
        // change in partner presence during the request does not alter how that reply is
        // assembled.
        nHashMap.put("PARTNER_EXIST", Boolean.valueOf(this.isPartnerExisting));
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_INDEX, LorvevelMessageID.ADAPTIVE_EQ_INDEX, nHashMap, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final MmiManager getLorvevelMmiMgr() {
        return this.ancCommander;
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void getAncSetting(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAncSetting-begin");
        FlowRequest mRequest = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        this.flowManager.addFlow(mRequest);
        this.logger.d(this.logTag, "function = getAncSetting-end");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_AUDIO_FEATURE_CAPABILITY, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAutoPlayPauseStatus");
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAutoPowerOffStatus");
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getConversationDenoisingSetting(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_CONVERSATION_DENOISING_SETTING, LorvevelMessageID.CONVERSATION_DENOISING_SETTING, listener);
        // The pre- and post-actions are LorvevelFlowHandler instances tagged with a number;
        // getDynamicLRGestureStatus uses the same post-action tag.
        mRequest.execution = new LorvevelFlowHandler(this, 20);
        mRequest.resultListener = new LorvevelFlowHandler(this, 21);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getDynamicLRGestureStatus(int gesture, LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        // The gesture id is placed in params under KEY_DYNAMIC_LR_GESTURE for the flow to read.
        nHashMap.put("KEY_DYNAMIC_LR_GESTURE", Integer.valueOf(gesture));
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, nHashMap, listener);
        mRequest.execution = new LorvevelFlowHandler(this, 7);
        mRequest.resultListener = new LorvevelFlowHandler(this, 21);
        this.flowManager.addFlow(mRequest);
    }

    @Override
    public final void getDynamicLRStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getDynamicLRStatus");
        final FlowRequest mRequest = new FlowRequest(FlowType.GET_DYNAMIC_LR_STATUS, LorvevelMessageID.DYNAMIC_LR_STATUS, listener);
        this.flowManager.addFlow(mRequest);
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "getEarCanalCompensationStatus-begin");
        FlowRequest mRequest = new FlowRequest(FlowType.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        this.flowManager.addFlow(mRequest);
        this.logger.d(this.logTag, "getEarCanalCompensationStatus-end");
    }


    /*
     * Turns listener-based queries into FlowRequest objects and queues them on flowManager, then
     * finishes them when device notifications arrive through the ProtocolCallbacks methods. Each
     * notification handler looks at flowManager.runningFlow, the request in progress, to decide
     * whether a report finishes it. It answers through updateResult with a message id and content;
     * with no running request most reports are logged and dropped. Reports from the two buds are
     * merged through the shared agentDevice and partnerDevice objects, so combined results need the
     * partner report after the agent one. ANC data, ear canal compensation info and the gesture
     * payload are also held in fields between calls.
     */
    /*
     * Every public get method follows one pattern: build a FlowRequest with a FlowType, the
     * message id the result will carry and the caller's listener, sometimes with a params map and
     * handlers, and pass it to flowManager; results are produced later by the callbacks below calling
     * updateResult.
     */






    /* ANC relative Info */


    /**
     * A SET request finishes only when the partner reports, so an agent report is ignored; a GET
     * request finishes on the first report from either bud. The status byte is widened to int as
     * content, so 0xFF becomes -1. Other running request types are left untouched.
     */
    @Override
    public final void onAdaptiveEqOutOfEarDetection(DeviceRole2 role, byte status) {
        final String functionName = "notifyAdaptiveEqOutOfEarDetectionStatus";
        logger.d(logTag, functionName);

        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        FlowType requestType = flowManager.runningFlow.type;
        if (requestType == FlowType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if (role == DeviceRole2.PARTNER) {
                msg.setMsgContent((int) status);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else if (requestType == FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            msg.setMsgContent((int) status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }

    /**
     * Unlike the group chat and BIS queries, no result or error handler is attached to this
     * request.
     */
    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        final String functionName = "getMultiAIStatus";
        logger.d(logTag, "function = " + functionName + "-begin");

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);

        logger.d(logTag, "function = " + functionName + "-end");
    }

    /**
     * Attaches a result handler and an error handler built on this instance; the integer given to
     * the result handler differs per query, while the error handler value is the same for the
     * group chat and BIS queries.
     */
    @Override
    public final void getGroupChatListInfo(LorvevelDeviceListener listener) {
        FlowRequest cmd = new FlowRequest(
                FlowType.GET_GROUP_CHAT_LIST_INFO, LorvevelMessageID.GROUP_CHAT_GET_LIST_INFO, listener
        );
        cmd.execution = new LorvevelFlowHandler(this, 15);
        cmd.resultListener = new LorvevelFlowHandler(this, 21);
        flowManager.addFlow(cmd);
    }

    @Override
    public final void getGroupChatSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_GROUP_CHAT_SWITCH, LorvevelMessageID.GROUP_CHAT_SWITCH, listener
        );
        FlowRequest.execution = new LorvevelFlowHandler(DeviceControlImpl.this, 16);
        FlowRequest.resultListener = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(FlowRequest);
    }

    /**
     * deviceIndex travels in params under the group index key, so the code that builds the command
     * can read it.
     */
    @Override
    public final void getGroupChatContextInfo(int deviceIndex, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX", deviceIndex);
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_GROUP_CHAT_CONTEXT_INFO, LorvevelMessageID.GROUP_CHAT_GET_CONTEXT_INFO, params, listener
        );
        FlowRequest.execution = new LorvevelFlowHandler(DeviceControlImpl.this, 22);
        FlowRequest.resultListener = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getWindDetectionStatus(LorvevelDeviceListener listener) {
        String functionName = "getWindDetectionStatus";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, listener
        );

        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener
        );

        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        final String functionName = "getEnvironmentDetectionStatus";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        final String functionName = "getEnvironmentDetectionInfo";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * leftBud and nvkey are passed through params under the role and id keys rather than as fields
     * of the request.
     */
    @Override
    public final void getNvkeyInfo(boolean leftBud, short nvkey, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", leftBud);
        params.put("KEY_NVKEY_RESP_NVID_ID", nvkey);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_NVKEY_RESP_NVID, LorvevelMessageID.NVKEY_RESP_NVID, params, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getGameChatMixRatio(LorvevelDeviceListener listener) {
        final String functionName = "getGameChatMixRatio";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getGameMicVolume(LorvevelDeviceListener listener) {
        final String functionName = "getGameMicVolume";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Only logs an error; the listener is never called, so callers receive no result.
     */
    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not Support");
    }

    @Override
    public final void getLeAudioBisState(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_BIS_STATE, LorvevelMessageID.LEAUDIO_GET_BIS_STATE, listener
        );
        FlowRequest.execution = new LorvevelFlowHandler(DeviceControlImpl.this, 4);
        FlowRequest.resultListener = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Only logs an error; the listener is never called.
     */
    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        logger.e(logTag, "error = Not Support");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        final String functionName = "getSidetoneStatus";
        logger.d(logTag, "function = " + functionName);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * The requested gesture travels in params under the "GESTURE" key.
     */
    @Override
    public final void getGestureStatus(int returnGesture, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", returnGesture);
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Finishes requests that complete on this argument-less callback, building the result from the
     * request type, the request's own params or cached fields. Restore reports status 1 with the
     * default filter; update reports status 0 plus the offsets and coefficients the caller
     * supplied, so those four params keys must hold Integer and byte[] values or the casts throw.
     * Ear canal compensation reports the cached info. Any other running type is ignored.
     */
    @Override
    public final void onHeartbeat() {
        final String functionName = "OnAncTurnOn";
        logger.d(logTag, functionName);

        FlowRequest currentFlow = flowManager.runningFlow;
        if (currentFlow != null && currentFlow.type == FlowType.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings triggerSettings = new LorvevelAncUserTriggerSettings();
            triggerSettings.setStatus((byte) 0x01);
            triggerSettings.setFilter(ConfigParams.VALUE_DEFAULT_0);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(triggerSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (currentFlow != null && currentFlow.type == FlowType.UPDATE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings triggerSettings = new LorvevelAncUserTriggerSettings();
            triggerSettings.setStatus((byte) 0x00);
            triggerSettings.setFilter(ConfigParams.VALUE_DEFAULT_0);
            triggerSettings.setLeftAncOffset((Integer) currentFlow.params.get("LEFT_USER_UNAWARE_THRESHOLD"));
            triggerSettings.setRightAncOffset((Integer) currentFlow.params.get("RIGHT_USER_UNAWARE_THRESHOLD"));
            triggerSettings.setLeftAncData((byte[]) currentFlow.params.get("LEFT_USER_TRIGGER_COEF"));
            triggerSettings.setRightAncData((byte[]) currentFlow.params.get("RIGHT_USER_TRIGGER_COEF"));
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(triggerSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (currentFlow != null && currentFlow.type == FlowType.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            // Filter choice: with compensation on (1) the compensation filter is reported; with 0
            // or any other value the default filter is written back into the info before it is
            // sent.
            int
                    enable = earCanalCompensationInfo.getEarCanalCompensationOnOff(),
                    finalValue = (enable == 1) ? earCanalCompensationInfo.getEarCanalCompensationFilter() : earCanalCompensationInfo.getDefaultFilter();
            earCanalCompensationInfo.setFilter(finalValue);
            msg.setMsgContent(earCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (currentFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Shares the message id of the plain sealing query; only the type and the music path in params
     * differ.
     */
    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEALING_MUSIC_PATH", musicPath);
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, params, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Battery reports arrive once per bud. An agent report finishes the request when it does not
     * wait for a partner; otherwise the agent level is only stored and the partner report finishes
     * it. Example: needPartner true, agent 80 is stored, then partner 75 yields master 80 and
     * slave 75. Only GET_BATTERY_INFO produces a result; for other types the levels are just
     * cached.
     */
    @Override
    public final void onBytePair(byte role, byte level) {
        logger.d(logTag, "function = OnBattery: role: " + role + "; level: " + level);

        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        byte byte_agent_role = DeviceRole2.AGENT.getId();

        // An agent report finishes the flow unless the partner is still awaited
        boolean isScenario = (role == byte_agent_role)
                ? !flowManager.runningFlow.partnerExisting
                : role == DeviceRole2.PARTNER.getId();

        if (role == byte_agent_role) {
            agentDevice.setBatteryInfo(level);
            // Without a partner the slave level is reported as -1 rather than a stale earlier
            // value.
            if (isScenario) partnerDevice.setBatteryInfo((byte) -1);
        } else {
            partnerDevice.setBatteryInfo(level);
        }

        if (isScenario) {
            if (flowManager.runningFlow.type == FlowType.GET_BATTERY_INFO) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(agentDevice.getBatteryInfo());
                batteryInfo.setSlaveLevel(partnerDevice.getBatteryInfo());
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                msg.setMsgContent(batteryInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Byte 0 is the role (read but unused) and byte 1 the first field type; each later field is
     * preceded by a length byte and a type byte. Types 1 and 2 take one byte each, type 4 takes
     * two; any other type ends the loop by pushing index past the end. Trace for {0, 1, 3, 2, 2,
     * 10}: sampling rate 3 at index 2, then length 2 and type 2 at indexes 3 and 4, frame duration
     * 10 at index 5, and index 6 ends the loop.
     */
    public final LorvevelCodecConfig parseCodecConfig(byte[] data) {
        LorvevelCodecConfig config = new LorvevelCodecConfig();
        byte roleByte = data[0];
        byte typeByte = data[1];

        int index = 2;
        while (index < data.length) {
            byte[] contentByte;
            switch (typeByte) {
                case 1:
                    contentByte = Arrays.copyOfRange(data, index, index + 1);
                    index = index + 1;
                    config.samplingRate = contentByte[0];
                    break;
                case 2:
                    contentByte = Arrays.copyOfRange(data, index, index + 1);
                    index = index + 1;
                    config.frameDuration = contentByte[0];
                    break;
                case 4:
                    contentByte = Arrays.copyOfRange(data, index, index + 2);
                    index = index + 2;
                    // Frame size is built from the two bytes with the second one passed first to
                    // bytesToU16.
                    config.frameSize = ByteUtils.bytesToU16(contentByte[1], contentByte[0]);
                    break;
                default:
                    index = index + data.length;
                    contentByte = null;
                    break;
            }

            // After a known field, if bytes remain, the next length and type pair is consumed; the
            // length value is never used, so each field's size comes only from its type.
            if (contentByte != null && index < data.length) {
                byte lengthByte = data[index];
                typeByte = data[index + 1];
                index = index + 2;
            }
        }

        return config;
    }

    /**
     * Code 0 is success and the completion byte becomes the content. Any non-zero code fails; a
     * readable reason is attached only when the running request is
     * SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, otherwise the failure carries only the message id.
     * Example: code 2 during that request fails with "Please turn off ANC.".
     */
    @Override
    public final void onAdaptiveEqSuspendUpdateStatus(byte code, byte completion) {
        final String functionName = "notifyAdaptiveEqSuspendUpdateStatus";
        logger.d(logTag, functionName);

        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        if (code == 0) {
            msg.setMsgContent((int) completion);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        final FlowRequest currentRequest = flowManager.runningFlow;
        if (currentRequest != null && currentRequest.type == FlowType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS) {
            final String errorMessage;
            switch (code) {
                case 1:
                    errorMessage = "Please turn on Adaptive EQ.";
                    break;
                case 2:
                    errorMessage = "Please turn off ANC.";
                    break;
                case 3:
                    errorMessage = "Please check partner status.";
                    break;
                case 4:
                    errorMessage = "Please check feature enable status.";
                    break;
                default:
                    errorMessage = "unknown error";
                    break;
            }
            msg.setMsgContent(errorMessage);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_FULL_ADAPTIVE_ANC_STATUS, LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * The index travels in params under the full adaptive ANC index key.
     */
    @Override
    public final void getFullAdaptiveAncPerformance(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);

        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE, LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, map, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * Share mode state is the one report here still delivered with no running request: it then
     * goes through updateGlobalResult, so unsolicited mode changes produce a result instead of
     * being dropped.
     */
    @Override
    public final void onByteH(byte mode) {
        String functionName = "notifyShareModeState: " + ByteUtils.byteToHex(mode);
        logger.d(logTag, "function = " + functionName);

        LorvevelShareModeInfo info = new LorvevelShareModeInfo(mode);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(info);

        if (flowManager.runningFlow == null) {
            logger.d(logTag, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest FlowRequest = new FlowRequest(
                FlowType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener
        );
        flowManager.addFlow(FlowRequest);
    }

    /**
     * 0xFF fails with no content, 0x00 gives false and any other value true. No running request
     * check is made before updateResult.
     */
    @Override
    public final void onByteJ(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        if (status == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else {
            boolean isAutopause = (status != (byte) 0x00) ? true : false;
            msg.setMsgContent(isAutopause);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Passes the raw mode byte as game mic volume content through LogHelper and always reports
     * success, with no running request check.
     */
    @Override
    public final void onByteK(byte mode) {
        final String functionName = "notifyGameMicVolume";
        logger.d(logTag, "function = " + functionName);

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.setIdAndContent(msg, LorvevelMessageID.GAME_MIC_VOLUME, mode);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

    }

    /**
     * Writes the cached gesture list to one bud as an nvkey update queued on gestureFlowQueue, not
     * on flowManager. NvUpdateCallback receives this instance and the parent request that started
     * the write.
     */
    public final void updateNvkeyResp(FlowRequest parent, DeviceRole2 nvSide) {

        Context context = appHolder.connectionManager.context;

        MmiManager queue;
        BaseRequest req = new BaseRequest(queue = gestureFlowQueue, context, "UPDATE_NVKEY_RESP_NVID",
                nvSide);
        req.putShort("nvkey_id", (short) MmiSimpleCommand.NV_KEY_MAP);
        // These GestureTable flags are static, so they are set just before toBytes and stay set
        // for any later use of GestureTable.
        GestureTable.legacyFormat = false;
        GestureTable.rawFormat = true;
        byte[] payload = GestureTable.toBytes(nvPayload);
        // The payload is stored as a hex string, not raw bytes, under the "payload" key.
        req.extras.put("payload", ByteUtils.bytesToHex(payload));
        req.callback = new NvUpdateCallback(DeviceControlImpl.this, parent);
        queue.enqueueStage2(req);
    }

    /**
     * Per bud, name goes to the vendor id and value to both product and model id. With no partner
     * the agent report alone finishes the request with a one-device list; a partner report always
     * finishes it with agent then partner, so an agent report arriving while a partner exists is
     * only cached for that list.
     */
    @Override
    public final void onNamedText(byte role, String name, String value) {
        logger.d(logTag, "function = notifyFwInfo: role: " + role);

        if (role == DeviceRole2.AGENT.getId()) {
            agentDevice.setDeviceVid(name);
            agentDevice.setDevicePid(value);
            // mid = pid
            agentDevice.setDeviceMid(value);
            if (!isPartnerExisting) {
                LinkedList<LorvevelDevice> list = new LinkedList<>();
                list.add(agentDevice);
                LorvevelDeviceInfoMsg msg = new LorvevelDeviceInfoMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else {
            partnerDevice.setDeviceVid(name);
            partnerDevice.setDevicePid(value);
            // mid = pid
            partnerDevice.setDeviceMid(value);
            LinkedList<LorvevelDevice> list = new LinkedList<>();
            list.add(agentDevice);
            list.add(partnerDevice);
            LorvevelDeviceInfoMsg msg = new LorvevelDeviceInfoMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }


    }

    /**
     * Stores ANC data in the shared ancSettings without finishing the request; data arriving with
     * no running request is dropped.
     */
    @Override
    public final void onBytesL(byte[] data) {
        if (flowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncData(data);
    }

    /**
     * Codes 1 to 4 here mean different things than the codes in
     * notifyAdaptiveEqSuspendUpdateStatus, so the two mappings are not interchangeable.
     */
    public final String errorMessage(byte errCode) {
        switch (errCode) {
            case 0x01:
                return "Please turn on ANC.";
            case 0x02:
                return "Please check partner status.";
            case 0x03:
                return "Please check feature enable status.";
            case 0x04:
                return "Please turn off PassThrough.";
            default:
                return "unknown error";
        }
    }

    /**
     * Builds pairs after a header; for example two entries give "<GestureID,ActionID> <1,5> <2,6>
     * ", while a null or empty list gives the string "null" with no header.
     */
    public final String gestureListToString(List<GestureEntry> gestures) {
        String gestureList = "<GestureID,ActionID> ";
        if (gestures != null && gestures.size() != 0) {
            for (GestureEntry gesture : gestures) {
                gestureList += "<" + gesture.gestureId + "," + gesture.actionId + "> ";
            }
        } else {
            gestureList = "null";
        }
        return gestureList;
    }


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
    /*
     * Serves as both the request side (LorvevelDeviceControl) and the notification side
     * (ProtocolCallbacks, ResponseCallback, EarCanalListener) of the same flows, so both sides share
     * the fields below.
     */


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
        request.execution = new LorvevelFlowHandler(this, 2);
        request.resultListener = new LorvevelFlowHandler(this, 18);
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
        if (role == DeviceRole2.AGENT.getId()) {
            if (!this.isPartnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogHelper.setMessage(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, aiSetting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
            this.lastStatus = aiSetting;
            return;
        }

        if (role == DeviceRole2.PARTNER.getId()) {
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
        flowRequest.execution = new LorvevelFlowHandler(this, 10);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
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
        flowRequest.execution = new LorvevelFlowHandler(this, 5);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        this.flowManager.addFlow(flowRequest);
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource bisSource, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap hashMap = new HashMap();
        hashMap.put("KEY_BIS_BROADCAST_SOURCE", bisSource);
        FlowRequest request = new FlowRequest(FlowType.SELECT_BROADCAST_SOURCE_BIS, LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, hashMap, lorvevelDeviceListener);
        request.execution = new LorvevelFlowHandler(this, 19);
        request.resultListener = new LorvevelFlowHandler(this, 18);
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
        flowRequest.execution = new LorvevelFlowHandler(this, 8);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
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
        BisResultListener resultHandler = flowRequest.resultListener;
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
    /*
     * Implements the device-control interface together with the protocol, response, flow and ear-canal
     * callback interfaces, so one object both accepts requests and receives replies. Its partner and
     * side fields are public and volatile, so a write from another thread is visible to the next
     * request that execFlow handles.
     */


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
     * Runs one request and always returns true, whether it ran a BisAction, went through the
     * switch, was cancelled or matched no case. partnerExisting is set on the request first, so
     * both the JSON trace and any BisAction see the current partner state. A flow type with no
     * case falls to default and does nothing.
     */
    @Override
    public final boolean execFlow(FlowRequest flowRequest) {
        logger.d(logTag, "function = execFlow");
        logger.d(logTag, "execFlow: " + flowRequest.type);

        flowRequest.partnerExisting = isPartnerExisting;
        // Serializes the whole request, params included, with Gson for the trace, so this cost is
        // paid on every request before dispatch.
        logger.d(logTag, "variable = " + new Gson().toJson(flowRequest));

        BisAction execution = flowRequest.execution;
        boolean executionProcessed;
        if (execution != null) {
            execution.execute(flowRequest);
            executionProcessed = true;
        } else {
            executionProcessed = false;
        }
        if (!executionProcessed) {
            logger.i(logTag, "BisAction is null, it is old architecture flow.");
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
                    logger.d(logTag, "function = doSetMultiAiStatus-begin");
                    // The index comes from a boxed Integer in params. A missing key unboxes null
                    // and throws here, before any state changes.
                    multiAiIndex = (Integer) flowRequest.params.get("MULTIAI");
                    LogHelper.logAppendedInt(new StringBuilder("variable = Ai index: "), multiAiIndex, logger, logTag);
                    // Earbuds need both sides for a link mode change, so without a partner the
                    // request is cancelled and the method returns at once. Other device types go
                    // ahead with one side.
                    if (flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting) {
                        cancelFlow(flowRequest, "Partner is not found.");
                        logger.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                        logger.d(logTag, "function = doSetMultiAiStatus-end");
                        return true;
                    }
                    // connected is cleared before setLinkMode. The index is narrowed to a byte, so
                    // only its low 8 bits are sent: 300 becomes 44.
                    connected = false;
                    ancCommander.setLinkMode(isPartnerExisting, (byte) multiAiIndex);
                    logger.d(logTag, "function = doSetMultiAiStatus-end");
                    break;
                }

                case GET_GESTURE_STATUS:
                    doGetGestureStatus();
                    break;

                case SET_GESTURE_STATUS: {
                    logger.d(logTag, "function = doSetGestureStatus-begin");
                    // The API list is converted twice, once only for the trace and once to seed
                    // gesturesToSet. As a result, the API entries come first in the list to send.
                    List apiGestures = (List) flowRequest.params.get("GESTURELIST");
                    logger.d(logTag, "variable = From API: gesture info: " + gestureListToString(toGestureEntries(apiGestures)));
                    logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureCache.deviceGestures));
                    GestureCache.gesturesToSet = toGestureEntries(apiGestures);
                    if (!isPartnerExisting) {
                        // Without a partner, no gesture whose id parity belongs to the partner side may be set.
                        ArrayList toSet = GestureCache.gesturesToSet;
                        // With the agent on the right, odd ids belong to the partner. Id 3 gives 3
                        // % 2 == 1 and cancels the request, while id 2 passes. With the agent on
                        // the left, even ids are the partner's.
                        int partnerParity = agentIsRight ? 1 : 0;
                        for (int n = 0; n < toSet.size(); n++) {
                            if (((GestureEntry) toSet.get(n)).gestureId % 2 == partnerParity) {
                                logger.d(logTag,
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
                            if (((LorvevelGestureSettings) apiGestures.get(m)).getGestureId() == deviceGesture.gestureId) {
                                overridden = true;
                                break;
                            }
                        }
                        if (!overridden) {
                            GestureCache.gesturesToSet.add(deviceGesture);
                        }
                    }
                    logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureCache.gesturesToSet));
                    LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger, logTag);
                    // setKeyMap receives only the partner flag. The merged list is left in the
                    // shared GestureCache.gesturesToSet just before the call.
                    gestureFlowQueue.setKeyMap(isPartnerExisting);
                    logger.d(logTag, "function = doSetGestureStatus-end");
                    break;
                }

                case GET_AUTO_PLAY_PAUSE_STATUS:
                    doGetAutoPlayPauseStatus();
                    break;

                case SET_AUTO_PLAY_PAUSE_STATUS: {
                    logger.d(logTag, "function = doSetAutoPlayPauseStatus-begin");
                    // The Boolean goes straight to the in-ear enable setting; there is no range to
                    // check.
                    boolean status = (Boolean) flowRequest.params.get("AUTO_PAUSE_ONOFF");
                    ancChannel.setInearEnableStatus(status);
                    logger.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                    break;
                }

                case GET_FIND_MY_BUDS:
                    doGetFindMyBuds();
                    break;

                case SET_FIND_MY_BUDS: {
                    logger.d(logTag, "function = doSetFindMyBuds-begin");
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
                    logger.d(logTag, "function = doSetFindMyBuds-end");
                    break;
                }

                case GET_AUTO_POWER_OFF_STATUS:
                    doGetAutoPowerOffStatus();
                    break;

                case SET_AUTO_POWER_OFF_STATUS: {
                    logger.d(logTag, "function = doSetAutoPowerOffStatus-begin");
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
                    logger.d(logTag, "function = doSetAutoPowerOffStatus-end");
                    break;
                }

                case GET_DYNAMIC_LR_STATUS:
                    doGetDynamicLRStatus();
                    break;

                case GET_SMART_SWITCH_STATUS:
                    getSmartSwitchStatus2();
                    break;

                case SET_SMART_SWITCH_STATUS: {
                    logger.d(logTag, "function = doSetSmartSwitchStatus-begin");
                    int smartSwitch = (Integer) flowRequest.params.get("SMART_SWITCH_STATUS");
                    // Only 1 and 2 are recognised: 1 sends false and 2 sends true. Any other value
                    // sends nothing and does not cancel the flow.
                    if (smartSwitch == 1) {
                        ancCommander.setSmartSwitchStatus(false);
                    } else if (smartSwitch == 2) {
                        ancCommander.setSmartSwitchStatus(true);
                    }
                    logger.d(logTag, "function = doSetSmartSwitchStatus-end");
                    break;
                }

                case GET_TOUCH_STATUS:
                    getTouchStatus2();
                    break;

                case SET_TOUCH_STATUS: {
                    logger.d(logTag, "function = doSetTouchStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int touch = (Integer) params.get("TOUCH_STATUS");
                    // Touch accepts 0, which sends false, and 1, which sends true. Other values
                    // send nothing and do not cancel the flow.
                    if (touch == 0) {
                        ancChannel.setTouchEnableStatus(false);
                    } else if (touch == 1) {
                        ancChannel.setTouchEnableStatus(true);
                    }
                    logger.d(logTag, "function = doSetTouchStatus-end");
                    break;
                }

                case RESET_GESTURE_STATUS: {
                    logger.d(logTag, "function = doResetGestureStatus-begin");
                    // RESET_GESTURE selects the reset. 255 empties the list to send, and 253 and
                    // 254 reset one side by id parity. Any other value drops odd ids like 253 does
                    // but skips the partner check.
                    int flowObj = (Integer) flowRequest.params.get("RESET_GESTURE");

                    if (flowObj == 255) {
                        // The cache is left empty, so setKeyMap below runs with no gestures queued
                        // in GestureCache.gesturesToSet.
                        GestureCache.gesturesToSet.clear();
                    } else {
                        LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsAgentRight: "), agentIsRight, logger, logTag);
                        // Resetting the partner side needs a partner. With the agent on the right,
                        // 253 removes odd ids, which are the partner's. With the agent on the
                        // left, 254 removes even ids, which are then the partner's. This matches
                        // the parity rule in SET_GESTURE_STATUS.
                        if ((!isPartnerExisting && agentIsRight && flowObj == 253)
                                || (!isPartnerExisting && !agentIsRight && flowObj == 254)) {
                            logger.d(logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                            cancelFlow(flowRequest, "ResetGestureInfo to partner; but partner does not exist.");
                            return true;
                        }
                        // Gestures whose id parity matches the reset side are dropped.
                        int removedParity = flowObj == 254 ? 0 : 1;
                        LogUtil.logInt("variable = Reset gesture ID: ", flowObj, logger, logTag);
                        logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureCache.deviceGestures));
                        // The result is built from the device's current gestures, not from earlier
                        // API input. With ids 0, 1, 2, 3 and flowObj 254, ids 1 and 3 are kept and
                        // 0 and 2 are dropped.
                        ArrayList<GestureEntry> gestureList = new ArrayList<>();
                        for (int n = 0; n < GestureCache.deviceGestures.size(); n++) {
                            GestureEntry gesture = (GestureEntry) GestureCache.deviceGestures.get(n);
                            if (gesture.gestureId % 2 != removedParity) {
                                gestureList.add(gesture);
                            }
                        }
                        // gesturesToSet is replaced by the filtered list rather than edited in
                        // place.
                        GestureCache.gesturesToSet = gestureList;
                    }

                    logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureCache.gesturesToSet));
                    LogHelper.logAppendedBoolean(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger, logTag);
                    gestureFlowQueue.setKeyMap(isPartnerExisting);
                    logger.d(logTag, "function = doResetGestureStatus-end");
                    break;
                }

                case GET_SHARE_MODE_STATE:
                    doGetShareModeState();
                    break;

                case SET_SHARE_MODE: {
                    logger.d(logTag, "function = doSetShareMode-begin");
                    // SHARE_MODE_ONOFF must be stored as a boxed Byte; an Integer in params would
                    // fail this cast.
                    byte status = (Byte) flowRequest.params.get("SHARE_MODE_ONOFF");
                    ancChannel.setShareMode(status);
                    logger.d(logTag, "function = doSetShareMode-end");
                    break;
                }

                case GET_GAME_CHAT_MIX_RATIO:
                    doGetGameChatMixRatio();
                    break;

                case SET_GAME_CHAT_MIX_RATIO: {
                    logger.d(logTag, "function = doSetGameChatMixRatio-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    Integer ratio = (Integer) params.get("KEY_GAME_CHAT_MIX_RATIO");
                    // The accepted range is 0 to 20 inclusive. Values such as 21 or -1 cancel the
                    // flow with the value in the reason, and nothing is sent.
                    if (ratio > 20 || ratio < 0) {
                        String log = "SetGameChatMixRatio: invalid value = %d.";
                        log = String.format(log, ratio);
                        logger.d(logTag, "error = " + log);
                        cancelFlow(flowRequest, log);
                    } else {
                        ancChannel.setGameChatMixRatio(ratio);
                        logger.d(logTag, "function = doSetGameChatMixRatio-end");
                    }
                    break;
                }

                case GET_GAME_MIC_VOLUME:
                    doGetGameMicVolume();
                    break;

                case SET_GAME_MIC_VOLUME: {
                    logger.d(logTag, "function = doSetGameMicVolume-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    Integer level = (Integer) params.get("KEY_GAME_MIC_VOLUME");
                    // The accepted range is 0 to 100 inclusive. 101 cancels the flow with the
                    // formatted value as its reason.
                    if (level > 100 || level < 0) {
                        String log = "SetGameMicVolume: invalid value = %d.";
                        log = String.format(log, level);
                        logger.d(logTag, "error = " + log);
                        cancelFlow(flowRequest, log);
                    } else {
                        ancChannel.setGameMicVolume(level);
                        logger.d(logTag, "function = doSetGameMicVolume-end");
                    }
                    break;
                }

                case GET_ADVANCED_PASSTHROUGH_STATUS:
                    logger.d(logTag, "function = doGetAdvancedPassthroughStatus-begin");
                    ancChannel.getAdvancedPassthroughStatus();
                    logger.d(logTag, "function = doGetAdvancedPassthroughStatus-end");
                    break;

                case SET_ADVANCED_PASSTHROUGH_STATUS: {
                    logger.d(logTag, "function = doSetAdvancedPassthroughStatus-begin");
                    int passthrough = (Integer) flowRequest.params.get("ADVANCED_PASSTHROUGH_STATUS");
                    // 0 sends false and 1 sends true. Other values are ignored without cancelling,
                    // as in the touch case.
                    if (passthrough == 0) {
                        ancChannel.setAdvancedPassthroughStatus(false);
                    } else if (passthrough == 1) {
                        ancChannel.setAdvancedPassthroughStatus(true);
                    }
                    logger.d(logTag, "function = doSetAdvancedPassthroughStatus-end");
                    break;
                }

                case GET_ENVIRONMENT_DETECTION_STATUS:
                    logger.d(logTag, "function = doGetEnvironmentDetectionStatus-begin");
                    ancController.getStatus();
                    logger.d(logTag, "function = doGetEnvironmentDetectionStatus-end");
                    break;

                case SET_ENVIRONMENT_DETECTION_STATUS: {
                    logger.d(logTag, "function = doSetEnvironmentDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int detection = (Integer) params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                    // Environment detection follows the same 0 or 1 rule; other values send
                    // nothing.
                    if (detection == 0) {
                        ancController.setEnvironmentDetection(false);
                    } else if (detection == 1) {
                        ancController.setEnvironmentDetection(true);
                    }
                    logger.d(logTag, "function = doSetEnvironmentDetectionStatus-end");
                    break;
                }

                case GET_EAR_CANAL_COMPENSATION_STATUS:
                    logger.d(logTag, "doGetEarCanalCompensationStatus-begin");
                    // Every GET makes a new info object and discards any earlier values. GET
                    // passes true and SET passes false to the same requestEarCanalCompensation
                    // call.
                    earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
                    ancController.requestEarCanalCompensation(true);
                    logger.d(logTag, "doGetEarCanalCompensationStatus-end");
                    break;

                case SET_EAR_CANAL_COMPENSATION_STATUS: {
                    logger.d(logTag, "doSetEarCanalCompensationStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    LorvevelEarCanalCompensationInfo param = (LorvevelEarCanalCompensationInfo) params.get("EAR_CANAL_COMPENSATION_STATUS");
                    // Only the on/off value is copied from the API object into the stored
                    // instance. This case does not create earCanalCompensationInfo, so it must
                    // already exist from a GET.
                    earCanalCompensationInfo.setEarCanalCompensationOnOff(param.getEarCanalCompensationOnOff());
                    ancController.requestEarCanalCompensation(false);
                    logger.d(logTag, "doSetEarCanalCompensationStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                    doGetAdaptiveEqDetectionStatus();
                    break;

                case SET_ADAPTIVE_EQ_DETECTION_STATUS: {
                    logger.d(logTag, "doSetAdaptiveEqDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int status = (Integer) params.get("ADAPTIVE_EQ_DETECTION_STATUS");
                    // The stage is fully configured before it is offered, including opCode, race
                    // id, race type and the status narrowed to a byte. startNextStage is called
                    // last, so the queue already holds the stage.
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    AdaptiveEqDetectionSetStage stage = new AdaptiveEqDetectionSetStage(ancController);
                    stage.opCode = -3;
                    stage.name = "AdvancedStageSetAdaptiveEqDetectionStatus";
                    stage.commandId = 3587;
                    stage.packetType = 91;
                    stage.status = (byte) status;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doSetAdaptiveEqDetectionStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS: {
                    logger.d(logTag, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // These reads share race id 2305 and type 91 and differ by opCode and
                    // constructor argument. Runtime status uses AdvancedGetStage with argument 0
                    // and opCode 24.
                    AdvancedGetStage stage = new AdvancedGetStage(ancController, 0);
                    stage.opCode = 24;
                    stage.name = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
                    stage.commandId = 2305;
                    stage.packetType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doGetAdaptiveEqDetectionRuntimeStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                    logger.d(logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // The role is fixed to AGENT, and no partner stage is queued for this read,
                    // even when a partner exists.
                    AdvancedRoleGetStage stage = new AdvancedRoleGetStage(ancController, 2);
                    stage.opCode = 25;
                    stage.name = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
                    stage.commandId = 2305;
                    stage.packetType = 91;
                    stage.role = DeviceRole2.AGENT;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
                    break;
                }

                case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger.d(logTag, "doGetAdaptiveEqSuspendUpdateStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Suspend-update status uses a plain AdvancedGetStage with argument 2 and
                    // opCode 26.
                    AdvancedGetStage stage = new AdvancedGetStage(ancController, 2);
                    stage.opCode = 26;
                    stage.name = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";
                    stage.commandId = 2305;
                    stage.packetType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doGetAdaptiveEqSuspendUpdateStatus-end");
                    break;
                }

                case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                    logger.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");
                    // Both sides are written, so the request is cancelled up front when there is
                    // no partner, and nothing is queued.
                    if (!isPartnerExisting) {
                        logger.d(logTag, "error = doSetAdaptiveEqOutOfEarDetectionStatus: partner does not exist.");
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
                    agentStage.name = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
                    agentStage.commandId = 2304;
                    agentStage.packetType = 91;
                    agentStage.role = DeviceRole2.AGENT;
                    agentStage.status = status;
                    queue.offer(agentStage);
                    AdaptiveEqOutOfEarSetStage relayStage = new AdaptiveEqOutOfEarSetStage(ancController, 1);
                    relayStage.opCode = 25;
                    relayStage.name = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
                    relayStage.commandId = 3329;
                    relayStage.packetType = 93;
                    relayStage.relayCommandId = 2304;
                    relayStage.relayPacketType = 91;
                    relayStage.relay = true;
                    relayStage.role = DeviceRole2.PARTNER;
                    relayStage.status = status;
                    queue.offer(relayStage);
                    // One startNextStage call follows both offers, so the queue holds the agent
                    // stage ahead of the partner stage in FIFO order.
                    ancController.startNextStage();
                    logger.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
                    break;
                }

                case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                    logger.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-begin");
                    // Cancelled when no partner exists. Otherwise one stage with race id 2304
                    // carries the normalized status.
                    if (!isPartnerExisting) {
                        logger.d(logTag, "error = doSetAdaptiveEqSuspendUpdateStatus: partner does not exist.");
                        cancelFlow(flowRequest, "partner does not exist.");
                        return true;
                    }

                    HashMap<String, Object> params = flowRequest.params;
                    int enable = (Integer) params.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
                    int status = enable == 1 ? 1 : 0;
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    AdaptiveEqSuspendSetStage stage = new AdaptiveEqSuspendSetStage(ancController);
                    stage.opCode = 26;
                    stage.name = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
                    stage.commandId = 2304;
                    stage.packetType = 91;
                    stage.status = status;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-end");
                    break;
                }

                case GET_FULL_ADAPTIVE_ANC_STATUS: {
                    logger.d(logTag, "doGetFullAdaptiveAncStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // The status read uses race id 3622, the same id the set path sends for the
                    // disable mode.
                    AncGetStage stage = new AncGetStage(ancController, 1);
                    stage.opCode = 13;
                    stage.name = "AncStageGetFullAdaptiveAncStatus";
                    stage.commandId = 3622;
                    stage.packetType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doGetFullAdaptiveAncStatus-end");
                    break;
                }

                case SET_FULL_ADAPTIVE_ANC_STATUS: {
                    logger.d(logTag, "doSetFullAdaptiveAncStatus-begin");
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
                        LogUtil.logError(logger, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param2 > 2 || param2 < 0) {
                        String err = LogHelper.formatInvalid(param2, "Unsupported full adaptive ANC mode = ");
                        LogUtil.logError(logger, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param3 > 2 || param3 < 0) {
                        String err = LogHelper.formatInvalid(param3, "Unsupported full adaptive ANC operation mode = ");
                        LogUtil.logError(logger, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
                        cancelFlow(flowRequest, err);
                    } else if (param6 > 3 || param6 < 0) {
                        String err = LogHelper.formatInvalid(param6, "Unsupported full adaptive ANC freeze engineering mode = ");
                        LogUtil.logError(logger, "error = doSetFullAdaptiveAncStatus: ", err, logTag);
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
                            logger.d(logTag, "use new fw, setSyncMode(2)");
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
                        stage.name = "AncStageSetFullAdaptiveAncStatus";
                        // Disable mode is sent with race id 3622, and the active or passive modes
                        // with 3590. The race type is 91 in both cases.
                        if (mode == PARAM2_FULL_ADAPTIVE_ANC_OP_MODE_DISABLE_AS_NORMAL_ANC) {
                            stage.commandId = 3622;
                        } else {
                            stage.commandId = 3590;
                        }
                        stage.packetType = 91;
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
                        logger.d(logTag, "doSetFullAdaptiveAncStatus-end");
                    }
                    break;
                }

                case GET_FULL_ADAPTIVE_ANC_PERFORMANCE: {
                    logger.d(logTag, "doGetFullAdaptiveAncPerformance-begin");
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

                    LogHelper.logAppendedBoolean(new StringBuilder("mIsPartnerExisting = "), isPartnerExisting, logger, logTag);
                    // The partner flag is stored in the request's own params map before
                    // validation, so it is recorded even when the index check then cancels.
                    params.put("PARTNER_EXIST", isPartnerExisting);

                    if (anc > PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC4 || anc < PARAM1_FULL_ADAPTIVE_ANC_INDEX_ANC1) {
                        String err = LogHelper.formatInvalid(anc, "Unsupported ANC index = ");
                        LogUtil.logError(logger, "error = doGetFullAdaptiveAncPerformance: ", err, logTag);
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
                        logger.d(logTag, "doGetFullAdaptiveAncPerformance-end");
                    }
                    break;
                }

                case GET_ADAPTIVE_EQ_INDEX:
                    doGetAdaptiveEqInfo(flowRequest);
                    break;

                case GET_WIND_DETECTION_STATUS: {
                    logger.d(logTag, "function = doGetWindDetectionStatus-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Wind detection status and wind info both use WindGetStage with opCode 2 and
                    // race type 91. The status read uses argument 2 and race id 3607.
                    WindGetStage stage = new WindGetStage(ancController, 2);
                    stage.opCode = 2;
                    stage.name = "AncStageGetWindDetectionStatus";
                    stage.commandId = 3607;
                    stage.packetType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "function = doGetWindDetectionStatus-end");
                    break;
                }

                case SET_WIND_DETECTION_STATUS: {
                    logger.d(logTag, "function = doSetWindDetectionStatus-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    int status = (Integer) params.get("KEY_WIND_DETECTION_STATUS");
                    // 0 sends false and 1 sends true. Other values send nothing and do not cancel
                    // the flow.
                    if (status == 0) {
                        ancController.setWindDetection(false);
                    } else if (status == 1) {
                        ancController.setWindDetection(true);
                    }
                    logger.d(logTag, "function = doSetWindDetectionStatus-end");
                    break;
                }

                case UPDATE_ANC_USER_TRIGGER_COEF: {
                    logger.d(logTag, "doUpdateAncUserTriggerCoef-begin");
                    // Thresholds and coefficient arrays are taken from params as they are, with no
                    // range or length checks, and passed with the partner flag to updateCoef.
                    AncUserTriggerData data = new AncUserTriggerData();
                    data.leftOffset = (Integer) flowRequest.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                    data.rightOffset = (Integer) flowRequest.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                    data.leftData = (byte[]) flowRequest.params.get("LEFT_USER_TRIGGER_COEF");
                    data.rightData = (byte[]) flowRequest.params.get("RIGHT_USER_TRIGGER_COEF");
                    ancController.updateCoef(isPartnerExisting, data);
                    logger.d(logTag, "doUpdateAncUserTriggerCoef-end");
                    break;
                }

                case RESTORE_ANC_USER_TRIGGER_COEF:
                    logger.d(logTag, "doRestoreAncUserTriggerCoef-begin");
                    // Restore reads no parameters and passes only the partner flag.
                    ancController.restoreCoef(isPartnerExisting);
                    logger.d(logTag, "doRestoreAncUserTriggerCoef-end");
                    break;

                case SET_PURE_ANC_GAIN: {
                    logger.d(logTag, "function = doSetPureAncGain-begin");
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
                    logger.d(logTag, "function = doSetPureAncGain-end");
                    break;
                }

                case SET_DEVICE_NAME:
                    logger.d(logTag, "function = setDeviceName-begin");
                    // This follows the same earbud rule as the AI index change: without a partner
                    // the name is not sent. Unlike that case, it still logs its end and breaks
                    // instead of returning.
                    if (flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting) {
                        cancelFlow(flowRequest, "Partner is not found.");
                        logger.d(logTag, "error = setDeviceName: Partner is not found.");
                    } else {
                        String deviceName = (String) flowRequest.params.get("DEVICE_NAME");
                        ancCommander.setDeviceName(deviceName, isPartnerExisting);
                    }
                    logger.d(logTag, "function = setDeviceName-end");
                    break;

                case GET_WIND_INFO: {
                    logger.d(logTag, "doGetWindInfo-begin");
                    ConcurrentLinkedQueue queue = ancController.stageQueue;
                    // Wind info uses argument 3 and race id 3605.
                    WindGetStage stage = new WindGetStage(ancController, 3);
                    stage.opCode = 2;
                    stage.name = "AncStageGetWindInfo";
                    stage.commandId = 3605;
                    stage.packetType = 91;
                    queue.offer(stage);
                    ancController.startNextStage();
                    logger.d(logTag, "doGetWindInfo-end");
                    break;
                }

                case START_ANC_USER_TRIGGER: {
                    logger.d(logTag, "doStartAncUserTrigger-begin");
                    String inputPath = (String) flowRequest.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                    String outputPath = (String) flowRequest.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");

                    // Cancels only when ancController.triggerBusy is set and
                    // flowManager.partnerExisting is not. A busy controller with a connected
                    // partner goes on.
                    if (ancController.triggerBusy && !flowManager.partnerExisting) {
                        logger.d(logTag, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                        cancelFlow(flowRequest, "ANC user trigger init fail, please check partner is connected.");
                        return true;
                    }
                    // The cancel reason appends AncUserTriggerUtil.lastError. The native file
                    // check below reads AncUserTriggerUtil.inputFile rather than inputPath.
                    if (!AncUserTriggerUtil.validate(inputPath, outputPath)) {
                        String err = "ANC user trigger init fail, " + AncUserTriggerUtil.lastError;
                        LogUtil.logError(logger, "StartAncUserTrigger: ", err, logTag);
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
                    LogUtil.logInt("lib_version = ", libVersion, logger, logTag);

                    // fileStatus 1 and 2 cancel with separate reasons. Every other value,
                    // including the -1 left by an exception, lets the trigger start.
                    int fileStatus = -1;
                    try {
                        fileStatus = NativeAnc1568.checkInputFile(AncUserTriggerUtil.inputFile);
                    } catch (Exception e) {
                        Log.e("b", e.getMessage());
                    }
                    LogUtil.logInt("check_file_status = ", fileStatus, logger, logTag);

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
                    logger.d(logTag, "doStartAncUserTrigger-end");
                    break;
                }

                case STOP_ANC_USER_TRIGGER: {
                    logger.d(logTag, "doStopAncUserTrigger-begin");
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
                    logger.d(logTag, "doStopAncUserTrigger-end");
                    break;
                }

                case GET_SIDETONE_STATUS:
                    getSidetoneStatus();
                    break;

                case SET_SIDETONE_STATUS: {
                    logger.d(logTag, "function = doSetSidetoneStatus-begin");
                    LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowRequest.params.get("KEY_SIDETONE_INFO");
                    // State and level are sent as two separate calls, state first.
                    ancChannel.setSidetoneState(info.isOn());
                    ancChannel.setSidetoneLevel(info.getLevel());
                    logger.d(logTag, "function = doSetSidetoneStatus-end");
                    break;
                }

                case GET_SEALING_STATUS:
                    doGetSealingStatus(flowRequest);
                    break;

                case GET_SEALING_STATUS_WITH_MUSIC:
                    doGetSealingStatusWithMusic(flowRequest);
                    break;

                case SEND_CUSTOM_CMD:
                    doSendCustomCommand(flowRequest);
                    break;

                case GET_TWS_CONNECT_STATUS:
                    getTwsConnectStatus2();
                    break;

                case GET_RUNNING_OTA_INFO:
                    doGetRunningOtaInfo(flowRequest);
                    break;

                case GET_DEVICE_INFO:
                    doGetDeviceInfo();
                    break;

                case GET_AUDIO_FEATURE_CAPABILITY: {
                    logger.d(logTag, "doGetAudioFeatureCapability-begin");
                    // This read goes through gestureFlowQueue's stage queue and runNextStage
                    // rather than the ANC controller. The stage carries race id 3632, and no race
                    // type is set here.
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    MmiStage stage = new KeyMapRequest(gestureFlowQueue, 0);
                    stage.commandId = 3632;
                    stage.name = "MmiStageGetAudioFeatureCapability";
                    queue.offer(stage);
                    gestureFlowQueue.pollStageQueue();
                    logger.d(logTag, "doGetAudioFeatureCapability-end");
                    break;
                }

                case SET_NVKEY_RESP_NVID: {
                    logger.d(logTag, "doSetNvkey-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    LorvevelNvkeyInfo info = (LorvevelNvkeyInfo) params.get("KEY_NVKEY_RESP_NVID_INFO");
                    // The target is chosen by comparing the requested side with the agent side. A
                    // left-role request with the agent on the right gives true != true, which is
                    // false, so the partner path. With the agent on the left it gives true !=
                    // false, so the agent path.
                    boolean isAgent = info.getIsLeftRole() != agentIsRight;
                    DeviceRole2 role = (isAgent ? DeviceRole2.AGENT : DeviceRole2.PARTNER);
                    short nvkeyId = info.getNvkeyId();
                    byte[] payload = info.getPayload();
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    // The agent stage uses race id 2573 and constructor argument 0. The partner
                    // stage uses argument 1 and is sent as race id 3329 type 93, with 2573 and 91
                    // as its relay fields.
                    if (role == DeviceRole2.AGENT) {
                        NvkeySetStage stage = new NvkeySetStage(gestureFlowQueue, 0);
                        stage.commandId = 2573;
                        stage.nvkeyId = nvkeyId;
                        stage.payload = payload;
                        stage.name = "MmiStageSetNvkeyInfo";
                        queue.offer(stage);
                    } else {
                        NvkeySetStage stage = new NvkeySetStage(gestureFlowQueue, 1);
                        stage.commandId = 3329;
                        stage.packetType = 93;
                        stage.relayCommandId = 2573;
                        stage.relayPacketType = 91;
                        stage.relay = true;
                        stage.nvkeyId = nvkeyId;
                        stage.payload = payload;
                        stage.name = "MmiStageSetNvkeyInfoRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.pollStageQueue();
                    logger.d(logTag, "doSetNvkey-end");
                    break;
                }

                case GET_NVKEY_RESP_NVID: {
                    logger.d(logTag, "doGetNvkey-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
                    short nvkeyId = (Short) params.get("KEY_NVKEY_RESP_NVID_ID");
                    // Same side rule as the NVKey set: the requested left role is compared with
                    // agentIsRight.
                    boolean isAgent = leftRole != agentIsRight;
                    DeviceRole2 role = (isAgent ? DeviceRole2.AGENT : DeviceRole2.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    // Agent reads use race id 2572. Partner reads wrap 2572 and 91 inside race id
                    // 3329 type 93.
                    if (role == DeviceRole2.AGENT) {
                        NvkeyGetStage stage = new NvkeyGetStage(gestureFlowQueue, 0);
                        stage.commandId = 2572;
                        stage.nvkeyId = nvkeyId;
                        stage.name = "MmiStageGetNvkeyInfo";
                        queue.offer(stage);
                    } else {
                        NvkeyGetStage stage = new NvkeyGetStage(gestureFlowQueue, 1);
                        stage.commandId = 3329;
                        stage.packetType = 93;
                        stage.relayCommandId = 2572;
                        stage.relayPacketType = 91;
                        stage.relay = true;
                        stage.nvkeyId = nvkeyId;
                        stage.name = "MmiStageGetNvkeyInfoRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.pollStageQueue();
                    logger.d(logTag, "doGetNvkey-end");
                    break;
                }

                case SUSPEND_DSP: {
                    logger.d(logTag, "doSuspendDsp-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_DSP_SUSPEND_LEFT_ROLE");
                    // Same side rule again. The agent stage is MmiCommandStage with argument 10
                    // and race id 3585. The partner stage uses argument 11 and carries 3585 as its
                    // relay id.
                    boolean isAgent = leftRole != agentIsRight;
                    DeviceRole2 role = (isAgent ? DeviceRole2.AGENT : DeviceRole2.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    if (role == DeviceRole2.AGENT) {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 10);
                        stage.commandId = 3585;
                        stage.name = "MmiStageSuspendDsp";
                        queue.offer(stage);
                    } else {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 11);
                        stage.commandId = 3329;
                        stage.packetType = 93;
                        stage.relayCommandId = 3585;
                        stage.relayPacketType = 91;
                        stage.relay = true;
                        stage.name = "MmiStageSuspendDspRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.pollStageQueue();
                    logger.d(logTag, "doSuspendDsp-end");
                    break;
                }

                case RESUME_DSP: {
                    logger.d(logTag, "doResumeDsp-begin");
                    HashMap<String, Object> params = flowRequest.params;
                    boolean leftRole = (Boolean) params.get("KEY_DSP_RESUME_LEFT_ROLE");
                    // Resume mirrors suspend, with race id 3586 and stage arguments 4 for the
                    // agent and 5 for the partner.
                    boolean isAgent = leftRole != agentIsRight;
                    DeviceRole2 role = (isAgent ? DeviceRole2.AGENT : DeviceRole2.PARTNER);
                    ConcurrentLinkedQueue queue = gestureFlowQueue.stageQueue;
                    if (role == DeviceRole2.AGENT) {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 4);
                        stage.commandId = 3586;
                        stage.name = "MmiStageResumeDsp";
                        queue.offer(stage);
                    } else {
                        MmiStage stage = new MmiCommandStage(gestureFlowQueue, 5);
                        stage.commandId = 3329;
                        stage.packetType = 93;
                        stage.relayCommandId = 3586;
                        stage.relayPacketType = 91;
                        stage.relay = true;
                        stage.name = "MmiStageResumeDspRelay";
                        queue.offer(stage);
                    }
                    gestureFlowQueue.pollStageQueue();
                    logger.d(logTag, "doResumeDsp-end");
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
     * flowManager. Because execution is set to LorvevelFlowHandler 24, execFlow runs that action and
     * never reaches its switch. completeAction is set to LorvevelFlowHandler 18.
     */
    @Override
    public final void playLeAudioBisSubGroup(int index, LorvevelDeviceListener listener) {
        HashMap map = new HashMap<>();
        map.put("KEY_BIS_PLAY_INDEX", index);
        FlowRequest flowRequest = new FlowRequest(FlowType.PLAY_SUBGROUP_BIS, LorvevelMessageID.LEAUDIO_PLAY_BIS, map, listener);
        flowRequest.execution = new LorvevelFlowHandler(this, 24);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }


    /*
     * Each public setter turns its arguments into a string-keyed parameter map and wraps it in a
     * FlowRequest with a flow type and message ID. The request then goes onto the shared FlowManager
     * queue rather than straight to the device. Results come back through updateResult, which hands
     * them to whichever flow is running while holding the manager's lock, then starts the next queued
     * flow, so requests complete in queue order. Device notifications go through updateGlobalResult,
     * which pushes only a fixed set of message IDs to listeners and keeps the partner-presence flag in
     * step with the manager.
     */
    /*
     * Implements the control interface and the protocol, response, flow and ear-canal callback
     * interfaces, so one instance both issues requests and receives their outcomes. Every request goes
     * through the single flowManager and so runs in that manager's order.
     */



    /*============================================
    *                   Debug
    *=============================================*/

    /*============================================
    *               Variables
    *=============================================*/


    @Override
    public void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);

        // The value is queued exactly as passed in; the reverse path in notifyAutoPowerOffStatus
        // divides the device's value by 60 before reporting it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        // No onSuccess or onFailure handler is attached, so this flow relies on the generic path
        // in updateResult, which passes the running flow and its result to a StateUpdateTask.
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setConversationDenoisingEqMode(int mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_CONVERSATION_DENOISING_EQ_MODE", mode);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_CONVERSATION_DENOISING_EQ_MODE,
                LorvevelMessageID.CONVERSATION_DENOISING_EQ_MODE, params, listener);
        // The int given to LorvevelFlowHandler picks which action it runs on this instance. Each setter
        // that attaches handlers uses its own success selector, while every failure handler shown
        // here uses 18.
        flowRequest.execution = new LorvevelFlowHandler(this, 17);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setConversationDenoisingPtGainLevel(int gainLevel, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_CONVERSATION_DENOISING_PT_GAIN", gainLevel);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_CONVERSATION_DENOISING_PT_GAIN_LEVEL,
                LorvevelMessageID.CONVERSATION_DENOISING_PT_GAIN_LEVEL, params, listener);
        // Same pattern as the EQ-mode setter, but with success selector 9.
        flowRequest.execution = new LorvevelFlowHandler(this, 9);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setConversationDenoisingSwitchOn(LorvevelDeviceListener listener) {
        // Built with the overload that takes no params map, so the request carries only its type,
        // message ID and listener; success uses selector 0.
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_CONVERSATION_DENOISING_SWITCH,
                LorvevelMessageID.CONVERSATION_DENOISING_SWITCH, listener);
        flowRequest.execution = new LorvevelFlowHandler(this, 0);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setDeviceLink(byte[] deviceMac, int link, LorvevelDeviceListener listener) {
        // Nothing is queued: only an error is logged and the listener is never called, so a caller
        // waiting on it gets no callback.
        logger.e(logTag, "error = Not Support");
    }

    @Override
    public void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The name is stored as given; this method does not check it for null or empty.
        params.put("DEVICE_NAME", deviceName);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_DEVICE_NAME,
                LorvevelMessageID.DEVICE_NAME, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setDynamicLRGestureStatus(List dynamicLRGestureList, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // HashMap.put stores the list by reference and this method makes no copy, so the list the
        // caller passed is the one the flow later reads.
        params.put("KEY_DYNAMIC_LR_GESTURE_LIST", dynamicLRGestureList);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_DYNAMIC_LR_GESTURE_STATUS,
                LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, params, listener);
        flowRequest.execution = new LorvevelFlowHandler(this, 6);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_DYNAMIC_LR_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_DYNAMIC_LR_STATUS,
                LorvevelMessageID.DYNAMIC_LR_STATUS, params, listener);
        // Success selector 25 and the shared failure selector 18.
        flowRequest.execution = new LorvevelFlowHandler(this, 25);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo compensationInfo, LorvevelDeviceListener listener) {
        logger.d(logTag, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> params = new HashMap<>();
        // The whole info object is queued under one key. The flow is tagged with the ANC
        // user-trigger message ID, the same ID that startAncUserTrigger, stopAncUserTrigger and
        // updateAncUserTriggerCoef use.
        params.put("EAR_CANAL_COMPENSATION_STATUS", compensationInfo);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "setEarCanalCompensationStatus-end");
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // Channel and behaviour are queued as two keys of one request and are not range-checked
        // here.
        params.put("DEVICE_CHANNEL", deviceChannel);
        params.put("BEHAVIOR", behavior);
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_FIND_MY_BUDS,
                LorvevelMessageID.FIND_ME_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setFullAdaptiveAncStatus(int anc_index, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_FULL_ADAPTIVE_ANC_INDEX", anc_index);
        // Every getter on info is called now, so info must be non-null, and the queued values are
        // whatever the getters returned at this moment. anc_index travels alongside them under its
        // own key.
        params.put("KEY_FULL_ADAPTIVE_ANC_MODE", info.getMode());
        params.put("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE", info.getPowerSavingMode());
        params.put("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE", info.getActiveRate());
        params.put("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE", info.getPassiveRate());
        params.put("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE", info.getFreezeEngineeringMode());
        params.put("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME", info.getCoefficientUpdateTime());

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setGameChatMixRatio");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GAME_CHAT_MIX_RATIO", ratio);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GAME_CHAT_MIX_RATIO,
                LorvevelMessageID.GAME_CHAT_MIX_RATIO, params, listener);
        flowManager.addFlow(flowRequest);
    }
    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setGameMicVolume");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GAME_MIC_VOLUME", volume);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GAME_MIC_VOLUME,
                LorvevelMessageID.GAME_MIC_VOLUME, params, listener);
        flowManager.addFlow(flowRequest);
    }
    @Override
    public void setGestureStatus(List gestureList, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURELIST", gestureList);
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setGroupChatInfoActiveSwitchStatus(int groupIndex, int groupChatActiveSwitchIsOn, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // Group index and on/off value go into a single request under two keys, rather than as two
        // flows.
        params.put("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX", groupIndex);
        params.put("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF", groupChatActiveSwitchIsOn);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GROUP_CHAT_ACTIVE_SWITCH,
                LorvevelMessageID.GROUP_CHAT_SET_INFO_ACTIVE_SWITCH, params, listener);
        flowRequest.execution = new LorvevelFlowHandler(this, 11);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setGroupChatSwitchStatus(int groupChatSwitchIsOn, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GROUP_CHAT_SET_SWITCH", groupChatSwitchIsOn);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GROUP_CHAT_SWITCH,
                LorvevelMessageID.GROUP_CHAT_SWITCH, params, listener);
        // Success selector 13; failure again uses the shared 18.
        flowRequest.execution = new LorvevelFlowHandler(this, 13);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setLeAudioBroadcastCode(byte[] broadcastCode, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The code array is stored by reference, with no length check in this method.
        params.put("KEY_BROADCAST_CODE", broadcastCode);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_BROADCAST_CODE,
                LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE, params, listener);
        // Success selector 3 and failure selector 18, like the other LE Audio request,
        // stopLeAudioBis.
        flowRequest.execution = new LorvevelFlowHandler(this, 3);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setMultiAIStatus(int multiAIStatus, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setMultiAIStatus-begin");

        HashMap<String, Object> params = new HashMap<>();
        params.put("MULTIAI", multiAIStatus);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_MULTI_AI_STATUS,
                LorvevelMessageID.MULTI_AI_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "function = setMultiAIStatus-end");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The NVKEY info object is queued whole; nothing is read from it here.
        params.put("KEY_NVKEY_RESP_NVID_INFO", info);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_NVKEY_RESP_NVID,
                LorvevelMessageID.NVKEY_RESP_NVID, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setPairingModeState(int pairingModeVale, LorvevelDeviceListener listener) {
        // Like setDeviceLink, this only logs an error, queues no flow and never calls the
        // listener.
        logger.e(logTag, "error = Not Support");
    }

    @Override
    public void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setPureAncGain-begin");

        int syncMode;
        // The sync mode depends on a device capability: support gives 2, anything else gives -1,
        // and the value is always sent with the gain. For example, a device without support queues
        // {ANC_PASSTHRU_GAIN: gain, ANC_SYNC_MODE: -1}.
        if (flowManager.featureCapabilities.isAncSyncModeSupport()) {
            logger.d(logTag, "use new fw, setSyncMode(2)");
            syncMode = 2;
        } else {
            syncMode = -1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("ANC_PASSTHRU_GAIN", gain);
        params.put("ANC_SYNC_MODE", syncMode);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_PURE_ANC_GAIN,
                LorvevelMessageID.PURE_ANC_GAIN, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "function = setPureAncGain-end");
    }


    @Override
    public void setShareMode(byte onOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // onOff is a byte, so it is boxed as a Byte, and whatever reads this key must treat it as
        // a Byte, not an Integer.
        params.put("SHARE_MODE_ONOFF", onOff);
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_SHARE_MODE,
                LorvevelMessageID.SHARE_MODE_STATE, params, listener);
        flowManager.addFlow(flowRequest);
    }


    @Override
    public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        // sidetoneInfo is dereferenced for this log line before anything is queued, so a null
        // argument throws here and no flow is added.
        logger.d(logTag, "function = setSidetoneStatus: isOn: " + sidetoneInfo.isOn() + "; level: " + (int) sidetoneInfo.getLevel());
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_INFO", sidetoneInfo);
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_SIDETONE_STATUS,
                LorvevelMessageID.SIDETONE_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }


    @Override
    public void setSmartSwitchStatus(int value, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SMART_SWITCH_STATUS", value);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS,
                LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setTouchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("TOUCH_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_TOUCH_STATUS,
                LorvevelMessageID.TOUCH_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setWindDetectionStatus");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_WIND_DETECTION_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_WIND_DETECTION_STATUS,
                LorvevelMessageID.WIND_DETECTION_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.d(logTag, "startAncUserTrigger-begin");

        HashMap<String, Object> params = new HashMap<>();
        // Only the input and output paths are read; offsets and coefficient data are sent
        // separately by updateAncUserTriggerCoef.
        params.put("ANC_USER_TRIGGER_INPUT_PATH", ancUserTriggerSettings.getInputPath());
        params.put("ANC_USER_TRIGGER_OUTPUT_PATH", ancUserTriggerSettings.getOutputPath());
        FlowRequest flowRequest = new FlowRequest(FlowType.START_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "startAncUserTrigger-end");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(logTag, "stopAncUserTrigger-begin");
        // Captures whether the ANC manager's user trigger is running before the stop flow is
        // queued.
        ancUserTriggerRunning = ancController.triggerBusy;
        FlowRequest flowRequest = new FlowRequest(FlowType.STOP_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, lorvevelDeviceListener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "stopAncUserTrigger-end");
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener listener) {
        FlowRequest flowRequest = new FlowRequest(FlowType.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS, listener);
        // Success selector 1; failure shares 18 with the other setters that attach handlers.
        flowRequest.execution = new LorvevelFlowHandler(this, 1);
        flowRequest.resultListener = new LorvevelFlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void suspendDsp(boolean isSuspendLeftRole, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The boolean is queued unchanged under a single key, and no other role information is
        // sent.
        params.put("KEY_DSP_SUSPEND_LEFT_ROLE", isSuspendLeftRole);

        FlowRequest flowRequest = new FlowRequest(FlowType.SUSPEND_DSP,
                LorvevelMessageID.DSP_SUSPEND, params, listener);
        flowManager.addFlow(flowRequest);
    }


    @Override
    public void notifyEnvironmentDetectionResult(byte leftStatus, byte rightStatus) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);

        // leftStatus serves as the status code. If it is 0, rightStatus becomes the content,
        // widened from byte to int with its sign, so byte 5 reports 5 and byte 0xFF reports -1.
        // Any non-zero leftStatus reports failure with errorMessage(leftStatus), and rightStatus
        // is dropped.
        if (leftStatus == 0) {
            msg.setMsgContent((int) rightStatus);
            // Both branches go through updateResult, so this notification is delivered to the
            // running flow and also advances the queue.
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            msg.setMsgContent(errorMessage(leftStatus));
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    public void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(logTag, "function = updateGlobalResult");
        // Works as a whitelist: the listed IDs fall through to the push below, and every other ID
        // hits default and returns without notifying anyone.
        switch (msg.getMsgID()) {
            case UNKNOWN_NOTIFY_FROM_DEVICE:
            case BATTERY_STATUS:
            case WIND_INFO:
            case ANC_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case TOUCH_STATUS:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_DETECTION_STATUS:
                break;
            case SHARE_MODE_STATE:
                break;
            case TWS_STATUS:
                // For TWS_STATUS the content must be a Boolean; any other type throws
                // ClassCastException before the field or the manager is touched. The volatile
                // field is written first, then copied into the manager so queued flows see the
                // same partner state.
                isPartnerExisting = (boolean) msg.getMsgContent();
                flowManager.setPartnerExisting(isPartnerExisting);
                logger.d(logTag, "variable = mIsPartnerExisting: " + isPartnerExisting);
                break;
            case LEAUDIO_BIG_INFO:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case GROUP_CHAT_NOTIFY_LIST_INFO:
                break;
            default:
                return;
        }
        // A new Gson instance is created on each call just to log the message.
        logger.d(logTag, "result = " + new Gson().toJson(msg));
        // Every forwarded message is flagged with setPush(true) before notifyChanged; messages
        // that go through updateResult get no such flag here.
        msg.setPush(true);
        notifyChanged(code, msg);
    }

    /** The answer to a running flow, as KeyMapRequest names it. */
    public final void notifyResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        updateResult(code, msg);
    }

    public void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(logTag, "function = updateResult");
        logger.d(logTag, "result = " + new Gson().toJson(msg));

        // Waits up to 3 seconds for the flow lock before reporting to the running flow.
        boolean locked = false;
        try {
            // tryLock() takes the lock at once if it is free; only if that fails does the timed
            // tryLock wait up to 3000 ms. An interrupt during that wait lands in the catch below,
            // and if neither call succeeds the reporting block is skipped.
            locked = flowManager.lock.tryLock() || flowManager.lock.tryLock(3000L, TimeUnit.MILLISECONDS);
            if (locked) {
                // Read once into a local, so the null check and the StateUpdateTask both use the
                // same flow object.
                FlowRequest runningFlow = flowManager.runningFlow;
                if (null != runningFlow) {
                    // The result is handed to the running flow on a new thread, so this method
                    // does not wait for that handling before moving on.
                    new Thread(new StateUpdateTask(this, runningFlow, code, msg)).start();

                    FlowType flowType = flowManager.runningFlow.type;
                    if (flowType != null) {
                        // Sealing checks run with music also start SwitchRunnable 27 on its own
                        // thread. The two threads have no set order relative to each other.
                        if (flowType == FlowType.GET_SEALING_STATUS_WITH_MUSIC) {
                            new Thread(new SwitchRunnable(this, 27)).start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) {
                flowManager.lock.unlock();
            }
        }
        // Runs after the lock section whether or not a flow was running, so every result routed
        // here advances the queue, including notifications such as notifyAutoPowerOffStatus.
        flowManager.runNextFlow();
    }


    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.d(logTag, "updateAncUserTriggerCoef-begin");

        HashMap<String, Object> params = new HashMap<>();
        // Left and right offsets and coefficient data are read from the settings now, so the
        // settings object must be non-null; the paths sent by startAncUserTrigger are not sent
        // again.
        params.put("LEFT_USER_UNAWARE_THRESHOLD", ancUserTriggerSettings.getLeftAncOffset());
        params.put("RIGHT_USER_UNAWARE_THRESHOLD", ancUserTriggerSettings.getRightAncOffset());
        params.put("LEFT_USER_TRIGGER_COEF", ancUserTriggerSettings.getLeftAncData());
        params.put("RIGHT_USER_TRIGGER_COEF", ancUserTriggerSettings.getRightAncData());

        FlowRequest flowRequest = new FlowRequest(FlowType.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(logTag, "updateAncUserTriggerCoef-end");

    }

    @Override
    public void notifyAutoPowerOffStatus(int autoPowerOff) {
        logger.d(logTag, "function = notifyAutoPowerOffStatus");

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Integer division by 60 truncates: a device value of 1800 reports 30, 90 reports 1, and
        // anything below 60 reports 0. The result is always reported as success.
        int autoPowerOffInterval = autoPowerOff / 60;
        msg.setMsgContent(autoPowerOffInterval);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void onFinish() {
        // Only logs, whether or not a flow is running; it neither reports a result nor advances
        // the queue.
        logger.d(logTag, "function = notifySetVaIndex");

        if (null == flowManager.runningFlow) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onCancel() {
        logger.d(logTag, "OnAncTurnOff");

        // With no running flow there are no params to read, so the method returns after logging
        // and the queue is not advanced.
        FlowRequest runningFlow = flowManager.runningFlow;
        if (null == runningFlow) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }


        // Only SET_ANC_SETTINGS flows hold an Integer under ANC_PASSTHRU_FILTER.
        // Only filter 0 produces a report: ancSettings is wrapped in a one-element list and sent
        // as success through updateResult, which also moves the queue on. Any other filter value
        // leaves the flow unreported here.
        if (runningFlow.type == FlowType.SET_ANC_SETTINGS
                && (Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER") == 0) {
            LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
            ancList.add(ancSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }

    /* The in-ear switch report as the MMI listener manager and stages name it. */
    @Override
    public final void onIrOnOff(byte value) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        // -1 is the device's failure answer; any other value is the in-ear (auto pause) switch.
        if (value == -1) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            return;
        }
        msg.setMsgContent(value != 0);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /** The auto pause report as ListenerManager's protocol branch names it. */
    public final void onAutoPlayPauseStatus(byte status) {
        onIrOnOff(status);
    }

    /** The passthrough status or mode read before the gain; onShort reports both. */
    @Override
    public final void onByteValue(byte value) {
        logger.d(logTag, "function = notifyPassThruStatus: " + value);
        ancSettings.setAncPassthruFilter(value);
    }

    /** The feature status block: the device's audio feature capabilities. */
    @Override
    public final void onDataBlock(byte[] data) {
        logger.d(logTag, "function = notifyFeatureStatus: " + ByteUtils.toHexString(data));
        flowManager.featureCapabilities = new LorvevelFeatureCapabilities(data);
    }

    /* Nothing in the tree sends these reports to this control; they are logged. */
    @Override
    public final void onBlock(byte[] data) {
        logger.d(logTag, "function = onBlock: " + ByteUtils.toHexString(data));
    }

    @Override
    public final void onByteE(byte value) {
        logger.d(logTag, "function = onByteE: " + value);
    }

    @Override
    public final void onByteI(byte value) {
        logger.d(logTag, "function = onByteI: " + value);
    }

    @Override
    public final void onIntV(int value) {
        logger.d(logTag, "function = onIntV: " + value);
    }

    @Override
    public final void onCompleteC() {
        logger.d(logTag, "function = onCompleteC");
    }

    /** The listener manager's list-updated report; nothing in the tree sends it to this control. */
    @Override
    public final void onListUpdated(byte value) {
        logger.d(logTag, "function = onListUpdated: " + value);
    }
}
