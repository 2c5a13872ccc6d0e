/*
 * Connects the device-control API to the earbud protocol. Each public getter builds a
 * CommandRequest that pairs a CommandType with an LorvevelMessageID, then enqueues it on the shared
 * DeviceSession. Callbacks such as notifyAdaptiveEqIndex and onStatusByte later read the request
 * held in flowManager.runningFlow to decide whether and how to reply. Unsolicited device
 * notifications enter through onIntPair and are turned into LorvevelBaseMsg results, while ANC state
 * is cached in ancSettings, written by doSetAncSettings and onIntPair and read back when messages
 * are built. NV key reload and update work goes to gestureFlowQueue as BaseRequest objects whose
 * callbacks hold the originating CommandRequest.
 */
package app.lorvevel.control;

import app.bluetooth.control.BaseControl;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import app.callback2.ResultUpdateCommand;
import connection.ConnectionManager;
import device.DeviceConnector;
import earcanal.EarCanalListener;
import flow.FlowEntry;
import gesture.GestureTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import mmi.MmiManager;
import app.callback.ResponseCallback;
import mmicore.MmiController;
import nvupdate.NvUpdateCallback;
import app.protocol3.ProtocolCallbacks;
import app.keymap.BaseRequest;
import role.DeviceRole;
import stage.MmiStageReadAncNv;
import unnamed.LogHelper;
import util.ByteUtils;

/**
 * Implements five interfaces, so one instance is both the API entry point and the receiver of
 * protocol, response, flow and ear-canal callbacks; state shared between those paths lives in the
 * fields below.
 */
public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {

    public final LorvevelLogger logger;
    public final String logTag;
    /**
     * Receives the ANC power, parameter, config and NV write calls from doSetAncSettings and the
     * custom commands from doSendCustomCommand; getLorvevelMmiMgr also returns it.
     */
    public final MmiManager ancCommander;
    public final DeviceConnector appHolder;
    /**
     * Cached ANC state. doSetAncSettings writes the filter, both gains, the mode and the save flag
     * here, and onIntPair reads the stored gains when an ANC status arrives, so each gain persists
     * across requests that change only the other one.
     */
    public final LorvevelAncSettings ancSettings;
    /**
     * Holds the CommandRequest queue; its runningFlow is what callbacks inspect to decide whether
     * a reply is expected.
     */
    public final DeviceSession flowManager;
    /**
     * Target of the RELOAD_NVKEY and UPDATE_NVKEY_RESP_NVID BaseRequests built below.
     */
    public final MmiManager gestureFlowQueue;
    /**
     * Copied into the PARTNER_EXIST param by getAdaptiveEqInfo, and passed to sendData when ANC
     * settings are saved.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Channel whose stage queue receives the ANC NV read stage in doSetAncSettings.
     */
    public final MmiManager ancChannel;
    /**
     * Decides which slot of LorvevelAdaptiveEqInfo the agent's index fills; the partner's index
     * always takes the other slot.
     */
    public volatile boolean agentIsRight;
    /**
     * Last adaptive EQ index reported by the agent, kept so a later partner report can be combined
     * with it; it stays 0 until the first agent report.
     */
    public int agentEqIndex;
    /**
     * Raw list handed to GestureTable.encode in updateNvKeyResponse; whatever it holds at that
     * call is what gets hex-encoded into the request.
     */
    public ArrayList nvPayload;

    /**
     * Queues a RELOAD_NVKEY request for one role on gestureFlowQueue. The ResultUpdateCommand
     * callback receives this control, the told flag and the originating CommandRequest, so the
     * reload result can be tied back to the API call that caused it. The context comes from
     * appHolder.phase, which must be a ConnectionManager or the cast throws ClassCastException.
     */
    public final void reloadNvKey(CommandRequest commandRequest, short nvkeyId, DeviceRole role, boolean told) {
        MmiManager mmi;
        BaseRequest baseRequest = new BaseRequest(mmi = this.gestureFlowQueue, ((ConnectionManager)appHolder.phase).context, "RELOAD_NVKEY", role);
        baseRequest.putShort("nvkey_id", nvkeyId);
        baseRequest.callback = new ResultUpdateCommand(this, told, commandRequest);
        mmi.addRequest(baseRequest);
    }

    @Override
    public final void deleteGroupChatInfo(int groupIndex, LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        nHashMap.put("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX", Integer.valueOf(groupIndex));
        final CommandRequest mRequest = new CommandRequest(CommandType.DELETE_GROUP_CHAT_INFO, LorvevelMessageID.GROUP_CHAT_DELETE_INFO, nHashMap, listener);
        mRequest.preAction = new FlowHandler(this, 14);
        mRequest.postAction = new FlowHandler(this, 18);
        this.flowManager.enqueue(mRequest);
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
    public final void notifyAdaptiveEqIndex(DeviceRole role, byte index) {
        LorvevelBaseMsg lorvevelBaseMsg;
        this.logger.d(this.logTag, "notifyAdaptiveEqIndex");
        boolean partnerExisting;
        CommandRequest runningFlow = this.flowManager.runningFlow;
        if (runningFlow == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        partnerExisting = ((Boolean) runningFlow.params.get("PARTNER_EXIST")).booleanValue();
        LorvevelAdaptiveEqInfo info;
        if (role == DeviceRole.AGENT) {
            if (DeviceSession.instance.deviceType == DeviceType.HEADSET) {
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
        } else if (role == DeviceRole.PARTNER) {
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
    public final void doSendCustomCommand(CommandRequest commandRequest) {
        this.ancCommander.sendCustomCommand(((Byte) commandRequest.params.get("RESP_CUSTOM_TYPE")).byteValue(), (byte[]) commandRequest.params.get("SEND_CUSTOM_CMD"));
    }

    /**
     * Applies one ANC request. It reads five params, maps the UI filter ordinal to a device filter
     * code and updates the ancSettings cache. It then either calls only sendPowerCommand, or sends
     * parameters and config, optionally reading and then writing the ANC NV record around them.
     */
    public final void doSetAncSettings(CommandRequest mRequest) {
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
            DeviceRole role = DeviceRole.AGENT;
            stage.stageName = "MmiStageReadAncNv1568";
            stageQueue.offer(stage);
            channel.processStageQueue();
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
    public final void updateNvKeyResponse(CommandRequest request, DeviceRole role) {
        MmiManager mmi;
        BaseRequest baseRequest = new BaseRequest(mmi = this.gestureFlowQueue, ((ConnectionManager)appHolder.phase).context, "UPDATE_NVKEY_RESP_NVID", role);
        baseRequest.putShort("nvkey_id", (short)-3345);
        // Both flags are static on GestureTable, so clearing them here affects every user of that
        // class; the clearing happens before encode runs.
        GestureTable.leftFlag = false;
        GestureTable.rightFlag = false;
        byte[] payload = GestureTable.encode(nvPayload);
        baseRequest.extras.put("payload", ByteUtils.toHexString(payload));
        baseRequest.callback = new NvUpdateCallback(this, request);
        mmi.addRequest(baseRequest);
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        // Takes a snapshot of isPartnerExisting now. notifyAdaptiveEqIndex reads this copy, so a
        // change in partner presence during the request does not alter how that reply is
        // assembled.
        nHashMap.put("PARTNER_EXIST", Boolean.valueOf(this.isPartnerExisting));
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADAPTIVE_EQ_INDEX, LorvevelMessageID.ADAPTIVE_EQ_INDEX, nHashMap, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final MmiController getLorvevelMmiMgr() {
        return this.ancCommander;
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void getAncSetting(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAncSetting-begin");
        CommandRequest mRequest = new CommandRequest(CommandType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        this.flowManager.enqueue(mRequest);
        this.logger.d(this.logTag, "function = getAncSetting-end");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_AUDIO_FEATURE_CAPABILITY, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAutoPlayPauseStatus");
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getAutoPowerOffStatus");
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getConversationDenoisingSetting(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_CONVERSATION_DENOISING_SETTING, LorvevelMessageID.CONVERSATION_DENOISING_SETTING, listener);
        // The pre- and post-actions are FlowHandler instances tagged with a number;
        // getDynamicLRGestureStatus uses the same post-action tag.
        mRequest.preAction = new FlowHandler(this, 20);
        mRequest.postAction = new FlowHandler(this, 21);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getDynamicLRGestureStatus(int gesture, LorvevelDeviceListener listener) {
        HashMap nHashMap = new HashMap();
        // The gesture id is placed in params under KEY_DYNAMIC_LR_GESTURE for the flow to read.
        nHashMap.put("KEY_DYNAMIC_LR_GESTURE", Integer.valueOf(gesture));
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, nHashMap, listener);
        mRequest.preAction = new FlowHandler(this, 7);
        mRequest.postAction = new FlowHandler(this, 21);
        this.flowManager.enqueue(mRequest);
    }

    @Override
    public final void getDynamicLRStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "function = getDynamicLRStatus");
        final CommandRequest mRequest = new CommandRequest(CommandType.GET_DYNAMIC_LR_STATUS, LorvevelMessageID.DYNAMIC_LR_STATUS, listener);
        this.flowManager.enqueue(mRequest);
    }

    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.logTag, "getEarCanalCompensationStatus-begin");
        CommandRequest mRequest = new CommandRequest(CommandType.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        this.flowManager.enqueue(mRequest);
        this.logger.d(this.logTag, "getEarCanalCompensationStatus-end");
    }
}
