/*
 * Bridges the SDK's device-control calls to the earbud link for one agent device and its partner.
 * The constructor looks up the host for the agent's address and wires four managers to it: two
 * MmiManagers, one MmiManager built field by field, and an EnvironmentDetectionManager, with this
 * object registered on each as listener. The do* methods queue or send requests through those
 * managers. The on* callbacks receive the replies, check the flow manager's runningFlow, update
 * shared state (ancSettings, device names, channels, agentIsRight) and report through
 * updateResult, notifyResult or sendFlowFailure. Replies are matched to requests only through
 * runningFlow, so a reply that comes in while no flow is running is mostly logged and dropped.
 */
package app.lorvevel.control;

import android.media.MediaPlayer;
import app.lorvevel.eq.AdaptiveEqInfoRequest;
import app.lorvevel.eq.AdaptiveEqRequest;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.TimeoutTask;
import app.lorvevel.stage.MmiBaseRequest;
import app.lorvevel.stage.MmiGenericRequest;
import app.address.BleAddress;
import app.address.SppAddress;
import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.connection.ConnectionManager;
import app.environment.EarCanalListener;
import app.environment.EnvironmentDetectionManager;
import app.flow.FlowEntry;
import app.gesture.GestureEntry;
import app.host.AbstractHost;
import app.protocol3.ProtocolCallbacks;
import app.util.ByteUtils;
import app.util.LogHelper;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import protocol.codec.ProtocolFrame;
import app.lorvevel.role.DeviceRole2;

/**
 * Each protocol callback below reads flowManager.runningFlow afresh, so the result depends on
 * which flow is current when the reply arrives, not on which request produced it.
 */
public final class Ab158xDeviceControl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener
{
    public final LorvevelLogger logger;
    public final String TAG = "AB158xDeviceControl";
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
    public Ab158xDeviceControl(final SdkManager commandFlowManager, final LorvevelConnector connector)
    {
        super(2);

        this.logger = LorvevelLogger.getInstance();

        this.flowManager = commandFlowManager;
        this.appHolder = connector;
        this.agentDevice = (LorvevelDevice) this.appHolder.device;

        final String targetAddr = this.agentDevice.getTargetAddr();
        // All managers built below share this one host object, so they all see the same link
        // traffic.
        final AbstractHost host = ((ConnectionManager) this.appHolder.phase).getHost(targetAddr);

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
            bleAddress.relatedDeviceMac = this.agentDevice.getRelatedDeviceMAC();
        } else {
            String address = this.agentDevice.getTargetAddr();
            new SppAddress(address);
        }

        // ancCommander registers through addListener2 and ancChannel through addListener, so the
        // two managers pass replies to this control through separate listener paths.
        this.ancCommander = new MmiManager(host, this.flowManager.handler, 2);
        this.ancCommander.addListener2(TAG, this);
        this.ancCommander.busy = true;

        this.ancChannel = new MmiManager(host, this.flowManager.handler, 0);
        this.ancChannel.addListener(TAG, this);
        this.ancChannel.busy = true;

        // The MMI manager for the 158x host is set up field by field and this control is registered as its listener.
        MmiManager m = new MmiManager();
        m.logger = LorvevelLogger.getInstance();
        m.queue = new ConcurrentLinkedQueue<>();
        // Requests on this manager have a 2000 ms timeout.
        m.timeoutMs = 2000;
        m.busy = false;
        m.queueLock = new ReentrantLock();
        m.sendLock = new ReentrantLock();
        HostDataListener dataListener = new HostDataListener(m, 4);
        HostEventDispatcher eventDispatcher = new HostEventDispatcher(m, 4);
        m.handler = this.flowManager.handler;
        ListenerManager listenerManager = new ListenerManager(2);
        LorvevelLogger listenerLogger = listenerManager.logger = LorvevelLogger.getInstance();
        ConcurrentHashMap listeners = new ConcurrentHashMap<>();
        listenerManager.listeners = listeners;
        m.listenerManager = listenerManager;
        m.host = host;
        // The state and data listeners are added under the same tag, so the host sends both
        // connection events and incoming data for this manager to the two objects just made.
        host.addStateListener("AirohaMmiMgr158x", eventDispatcher);
        host.addDataListener("AirohaMmiMgr158x", dataListener);

        this.gestureFlowQueue = m;
        // The tag-to-control entry is put into the listener map while the listener manager's
        // monitor is held.
        synchronized (listenerManager) {
            if (!listeners.contains(TAG)) {
                listenerLogger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(TAG));
                listeners.put(TAG, this);
            }
        }
        this.gestureFlowQueue.busy = true;

        // The environment-detection manager uses the same host and handler as the MMI managers,
        // and adaptive EQ requests are queued on it.
        EnvironmentDetectionManager s = new EnvironmentDetectionManager(host, this.flowManager.handler);
        this.ancController = s;
        s.registerListener(TAG, this);
        this.ancController.enabled = true;
    }


    /**
     * Handles one role's gesture reply while a GET_GESTURE_STATUS flow is running and filters
     * ProtocolFrame.packets by the requested id. Codes 253 and 254 select by id parity, 255
     * returns everything, and any other value selects that single id.
     */
    @Override
    public final void onByte(final byte b) {
        this.logger.d(this.TAG, "function = notifyGetKeyMap");
        final FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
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

                    this.logger.d(TAG, "state = GetGestureInfo: total gesture info: " + this.gestureListToString(ProtocolFrame.packets));
                    this.logger.d(TAG, "state = GetGestureInfo: returned gesture info: " + this.gestureListToString(retList));

                    final LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(this.toGestureSettings(retList));
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);

                    return;
                }
                this.logger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                this.sendFlowFailure(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                return;
            // 255 returns every packet, but when gestureEnabled is false nothing is reported and
            // no failure is sent, so the flow is left waiting.
            case 255:
                if (gestureEnabled) {
                    this.logger.d(TAG, "state = GetGestureInfo: return all gesture info: " + gestureListToString(ProtocolFrame.packets));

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

                            this.logger.d(TAG, "state = GetGestureInfo: total gesture info: " + this.gestureListToString(ProtocolFrame.packets));
                            this.logger.d(TAG, "state = GetGestureInfo: returned gesture info: " + this.gestureListToString(retList));

                            final LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(this.toGestureSettings(retList));
                            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);

                            return;
                        }
                    }
                    this.logger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    this.sendFlowFailure(this.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                    break;
                }
                break;
        }
    }

    @Override
    public final void onFlagString(final byte b, final boolean b2, final String str) {
        LogHelper.logFlagDetail(new StringBuilder().append("function = notifyDeviceName: role: ").append(b).append("; deviceName: ").append(str).append("; isDefault: "), b2, this.logger, this.TAG);
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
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
        notifyResult(code, lorvevelBaseMsg);
        Integer syncId = this.bigSyncId;
        if (syncId != null) {
            this.bigSyncId = null;
            LorvevelBaseMsg syncMsg = new LorvevelBaseMsg();
            syncMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            syncMsg.setMsgContent(syncId);
            notifyResult(code, syncMsg);
        }
    }

    @Override
    public final void onFlag(final boolean b) {
        this.logger.d(this.TAG, "function = notifyAgentIsRight: " + b);
        this.agentIsRight = b;
        MmiBaseRequest.sharedAgentRight = b;
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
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
        LogHelper.logByteDetail(new StringBuilder().append("notifyAncStatus, status = ").append(ancPassthruFilter).append(", gain = ").append(n).append(", mode = "), b, this.logger, this.TAG);

        final FlowRequest mRunningFlow = this.flowManager.runningFlow;
        // During an ear-canal compensation flow only the filter is taken, mapped through
        // ancFilterOrdinal; the gain and mode are ignored.
        if ((mRunningFlow != null) && (mRunningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS)) {
            this.earCanalCompensationInfo.setFilter(ancFilterOrdinal(ancPassthruFilter));
            return;
        }

        if (mRunningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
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
        this.logger.d(this.TAG, "function = notifySidetoneLevel");

        final LorvevelSidetoneInfo lorvevelSidetoneInfo = new LorvevelSidetoneInfo(this.sidetoneEnabled, n);

        final LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        lorvevelBaseMsg.setMsgContent(lorvevelSidetoneInfo);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void onEnvironmentDetection(final byte b, final byte b2) {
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
    public final void onPassThruGain(final short n) {
        this.logger.d(this.TAG, "function = notifyGetPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        // The gain is in hundredths, as in onByteShortByte, so a raw 150 becomes 1.5.
        lorvevelAncSettings.setPassthruGain(n / 100.0);
        // The filter and gain in the report come from the current filter and the gain ancSettings
        // holds for it. They are not read from this reply.
        int filter = getCurrentFilter();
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
        this.logger.d(this.TAG, "doGetAdaptiveEqDetectionStatus-begin");
        EnvironmentDetectionManager manager = this.ancController;
        ConcurrentLinkedQueue queue = manager.queue;
        AdaptiveEqRequest request = new AdaptiveEqRequest(manager, 1);
        request.stageCode = 23;
        request.stageName = "AdvancedStageGetAdaptiveEqDetectionStatus";
        request.raceId = 2305;
        request.raceType = 91;
        queue.offer(request);
        manager.processQueue();
        this.logger.d(this.TAG, "doGetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void onShareModeStatus(byte b) {
        LogHelper.logShareMode(b, new StringBuilder().append("function = notifySetShareModeStatus: "), this.logger, this.TAG);
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest == null) {
            this.logger.d(this.TAG, "error = mRunningFlow is null");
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
        this.logger.d(this.TAG, "doGetAdaptiveEqInfo-begin");
        LogHelper.logFlagDetail(new StringBuilder("mIsPartnerExisting = "), this.isPartnerExisting, this.logger, this.TAG);
        // The partner flag is stored in the flow's params before any request is queued, so later
        // stages can read whether a partner reply should be expected.
        flowRequest.params.put("PARTNER_EXIST", this.isPartnerExisting);
        // A headset has no partner, so it queues only the agent request. For other device types
        // the agent request goes first and the partner relay request is queued after it.
        if (SdkManager.currentDeviceInfo.deviceType == DeviceType.HEADSET) {
            EnvironmentDetectionManager manager = this.ancController;
            manager.queue.offer(new AdaptiveEqInfoRequest(manager));
            manager.processQueue();
        } else {
            EnvironmentDetectionManager manager = this.ancController;
            boolean partnerExisting = this.isPartnerExisting;
            ConcurrentLinkedQueue queue = manager.queue;
            queue.offer(new AdaptiveEqInfoRequest(manager));
            if (partnerExisting) {
                // The partner's index is read by relaying the request through the agent.
                AdaptiveEqInfoRequest relayRequest = new AdaptiveEqInfoRequest(manager, 1);
                relayRequest.stageCode = 21;
                relayRequest.stageName = "AdvancedStageGetAdaptiveEqIndexRelay";
                relayRequest.raceId = 3329;
                relayRequest.raceType = 93;
                // The relay's inner id and type are the same as those of the detection-status
                // request in doGetAdaptiveEqDetectionStatus, wrapped in an outer relay id and type
                // and addressed to the partner.
                relayRequest.relayRaceId = 2305;
                relayRequest.relayRaceType = 91;
                relayRequest.isRelay = true;
                relayRequest.targetRole = DeviceRole2.PARTNER;
                queue.offer(relayRequest);
            }
            manager.processQueue();
        }
        this.logger.d(this.TAG, "doGetAdaptiveEqInfo-end");
    }

    /**
     * Asks for pass-through status and then pass-through gain. onPassThruGain treats the gain
     * reply as the point where the settings are reported.
     */
    public final void doGetAncSettings() {
        LorvevelLogger lorvevelLogger = this.logger;
        String str = this.TAG;
        lorvevelLogger.d(str, "function = doGetAncSettings-begin");
        this.ancCommander.getPassThruStatus();
        this.ancCommander.getPassThruGain();
        this.logger.d(this.TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void onSetAncPassThruGain() {
        this.logger.d(this.TAG, "function = notifySetAncPassThruGain");
        if (this.flowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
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
        this.logger.d(this.TAG, "function = doGetAutoPlayPauseStatus-begin");
        this.ancChannel.getAutoPlayPauseStatus();
        this.logger.d(this.TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    public final void doGetAutoPowerOffStatus() {
        this.logger.d(this.TAG, "function = doGetAutoPowerOffStatus-begin");
        this.ancChannel.getAutoPowerOffStatus();
        this.logger.d(this.TAG, "function = doGetAutoPowerOffStatus-end");
    }

    /**
     * The agent is always queried. The partner is queried only when the flow asks for it, whatever
     * isPartnerExisting says.
     */
    public final void doGetBatteryInfo(FlowRequest flowRequest) {
        this.logger.d(this.TAG, "function = doGetBatteryInfo-begin");
        this.ancCommander.getAgentStatus(DeviceRole2.AGENT.getId());
        if (flowRequest.includePartner) {
            this.ancCommander.getAgentStatus(DeviceRole2.PARTNER.getId());
        }
        this.logger.d(this.TAG, "function = doGetBatteryInfo-end");
    }

    /**
     * Sends the agent queries first, then the partner queries when a partner exists. Roles and
     * connectable flags are set right away from isPartnerExisting, without waiting for any reply.
     */
    public final void doGetDeviceInfo() {
        this.logger.d(this.TAG, "function = doGetDeviceInfo-begin");
        this.ancCommander.getAgentSide();
        this.ancCommander.getDeviceName(DeviceRole2.AGENT);
        // Both devices take the agent's target address as their MAC, because the partner is
        // reached through the agent's link.
        this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
        this.ancCommander.getDeviceVersion(DeviceRole2.AGENT);
        if (this.isPartnerExisting) {
            this.ancCommander.getDeviceName(DeviceRole2.PARTNER);
            this.ancCommander.getDeviceVersion(DeviceRole2.PARTNER);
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
        this.logger.d(this.TAG, "function = doGetDeviceInfo-end");
    }

    /**
     * Goes through gestureFlowQueue, the manager built in the constructor, which has the 2000 ms
     * timeout.
     */
    public final void doGetDynamicLRStatus() {
        this.logger.d(this.TAG, "function = doGetDynamicLRStatus-begin");
        MmiManager manager = this.gestureFlowQueue;
        ConcurrentLinkedQueue queue = manager.queue;
        MmiBaseRequest request = new MmiGenericRequest(manager, 1);
        request.stageName = "MmiStageGetDynamicLRStatus";
        request.raceId = 11395;
        request.raceType = 91;
        queue.offer(request);
        manager.processQueue();
        this.logger.d(this.TAG, "function = doGetDynamicLRStatus-end");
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
}
