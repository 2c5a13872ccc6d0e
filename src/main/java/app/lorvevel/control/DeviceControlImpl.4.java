/*
 * Turns listener-based queries into CommandRequest objects and queues them on flowManager, then
 * finishes them when device notifications arrive through the ProtocolCallbacks methods. Each
 * notification handler looks at flowManager.runningFlow, the request in progress, to decide
 * whether a report finishes it. It answers through updateResult with a message id and content;
 * with no running request most reports are logged and dropped. Reports from the two buds are
 * merged through the shared agentDevice and partnerDevice objects, so combined results need the
 * partner report after the agent one. ANC data, ear canal compensation info and the gesture
 * payload are also held in fields between calls.
 */
package app.lorvevel.control;

import android.content.Context;
import app.bluetooth.control.BaseControl;
import bytes.ByteUtils;
import callback.NvUpdateCallback;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import config.ConfigParams;
import connection.ConnectionManager;
import connector.DeviceConnector;
import detection.EarCanalListener;
import detection.EnvironmentDetectionManager;
import flow.FlowEntry;
import gesture.GestureTable;
import helper.LogHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import mapping.GestureEntry;
import mmi.MmiSession;
import app.callback.ResponseCallback;
import app.protocol3.ProtocolCallbacks;
import app.keymap.BaseRequest;
import role.AgentRole;

/**
 * Every public get method follows one pattern: build a CommandRequest with a CommandType, the
 * message id the result will carry and the caller's listener, sometimes with a params map and
 * handlers, and pass it to flowManager; results are produced later by the callbacks below calling
 * updateResult.
 */
public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {
    public final String logTag;
    public final LorvevelLogger logger2;

    /**
     * Its phase is cast to ConnectionManager in updateNvkeyResp to obtain a Context, so that cast
     * throws if phase holds another type.
     */
    public final DeviceConnector appHolder;
    /**
     * Receives every request through addFlow; its runningFlow field is what each notification
     * handler here checks before producing a result.
     */
    public final SdkManager flowManager;
    public final MmiSession ancCommander;
    public final MmiSession ancChannel;
    public final MmiSession gestureFlowQueue;

    public final EnvironmentDetectionManager ancController;

    /**
     * Read on every firmware info report to decide whether the agent report alone finishes the
     * request; being volatile, a write from another thread is seen on the next read.
     */
    public volatile boolean isPartnerExisting;

    /**
     * Filled piece by piece from separate reports (battery level, vendor and product ids) and read
     * back when a combined result is built, so values persist across callbacks.
     */
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;

    /* ANC relative Info */
    public final LorvevelAncSettings ancSettings;
    /**
     * Not final and dereferenced without a null check in onHeartbeat, so it must be assigned
     * before a SET_EAR_CANAL_COMPENSATION_STATUS request can finish.
     */
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo;

    /**
     * Raw list of gesture entries that updateNvkeyResp serializes and writes to a bud; it must be
     * filled before that call.
     */
    public ArrayList nvPayload;

    /**
     * A SET request finishes only when the partner reports, so an agent report is ignored; a GET
     * request finishes on the first report from either bud. The status byte is widened to int as
     * content, so 0xFF becomes -1. Other running request types are left untouched.
     */
    @Override
    public final void notifyAdaptiveEqOutOfEarDetection(AgentRole role, byte status) {
        final String functionName = "notifyAdaptiveEqOutOfEarDetectionStatus";
        logger2.d(logTag, functionName);

        if (flowManager.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        CommandType requestType = flowManager.runningFlow.type;
        if (requestType == CommandType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if (role == AgentRole.PARTNER) {
                msg.setMsgContent((int) status);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else if (requestType == CommandType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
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
        logger2.d(logTag, "function = " + functionName + "-begin");

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);

        logger2.d(logTag, "function = " + functionName + "-end");
    }

    /**
     * Attaches a result handler and an error handler built on this instance; the integer given to
     * the result handler differs per query, while the error handler value is the same for the
     * group chat and BIS queries.
     */
    @Override
    public final void getGroupChatListInfo(LorvevelDeviceListener listener) {
        CommandRequest cmd = new CommandRequest(
                CommandType.GET_GROUP_CHAT_LIST_INFO, LorvevelMessageID.GROUP_CHAT_GET_LIST_INFO, listener
        );
        cmd.handler = new LorvevelFlowHandler(this, 15);
        cmd.errorHandler = new LorvevelFlowHandler(this, 21);
        flowManager.addFlow(cmd);
    }

    @Override
    public final void getGroupChatSwitchStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_GROUP_CHAT_SWITCH, LorvevelMessageID.GROUP_CHAT_SWITCH, listener
        );
        CommandRequest.handler = new LorvevelFlowHandler(DeviceControlImpl.this, 16);
        CommandRequest.errorHandler = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(CommandRequest);
    }

    /**
     * deviceIndex travels in params under the group index key, so the code that builds the command
     * can read it.
     */
    @Override
    public final void getGroupChatContextInfo(int deviceIndex, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX", deviceIndex);
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_GROUP_CHAT_CONTEXT_INFO, LorvevelMessageID.GROUP_CHAT_GET_CONTEXT_INFO, params, listener
        );
        CommandRequest.handler = new LorvevelFlowHandler(DeviceControlImpl.this, 22);
        CommandRequest.errorHandler = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getWindDetectionStatus(LorvevelDeviceListener listener) {
        String functionName = "getWindDetectionStatus";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, listener
        );

        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener
        );

        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        final String functionName = "getEnvironmentDetectionStatus";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        final String functionName = "getEnvironmentDetectionInfo";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener
        );
        flowManager.addFlow(CommandRequest);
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

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_NVKEY_RESP_NVID, LorvevelMessageID.NVKEY_RESP_NVID, params, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getGameChatMixRatio(LorvevelDeviceListener listener) {
        final String functionName = "getGameChatMixRatio";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getGameMicVolume(LorvevelDeviceListener listener) {
        final String functionName = "getGameMicVolume";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * Only logs an error; the listener is never called, so callers receive no result.
     */
    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public final void getLeAudioBisState(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_BIS_STATE, LorvevelMessageID.LEAUDIO_GET_BIS_STATE, listener
        );
        CommandRequest.handler = new LorvevelFlowHandler(DeviceControlImpl.this, 4);
        CommandRequest.errorHandler = new LorvevelFlowHandler(DeviceControlImpl.this, 21);
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * Only logs an error; the listener is never called.
     */
    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        logger2.e(logTag, "error = Not Support");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        final String functionName = "getSidetoneStatus";
        logger2.d(logTag, "function = " + functionName);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * The requested gesture travels in params under the "GESTURE" key.
     */
    @Override
    public final void getGestureStatus(int returnGesture, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", returnGesture);
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener
        );
        flowManager.addFlow(CommandRequest);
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
        logger2.d(logTag, functionName);

        CommandRequest currentFlow = flowManager.runningFlow;
        if (currentFlow != null && currentFlow.type == CommandType.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings triggerSettings = new LorvevelAncUserTriggerSettings();
            triggerSettings.setStatus((byte) 0x01);
            triggerSettings.setFilter(ConfigParams.VALUE_DEFAULT_0);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(triggerSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (currentFlow != null && currentFlow.type == CommandType.UPDATE_ANC_USER_TRIGGER_COEF) {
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
        } else if (currentFlow != null && currentFlow.type == CommandType.SET_EAR_CANAL_COMPENSATION_STATUS) {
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
            logger2.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * Shares the message id of the plain sealing query; only the type and the music path in params
     * differ.
     */
    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEALING_MUSIC_PATH", musicPath);
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, params, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * Battery reports arrive once per bud. An agent report finishes the request when it does not
     * wait for a partner; otherwise the agent level is only stored and the partner report finishes
     * it. Example: needPartner true, agent 80 is stored, then partner 75 yields master 80 and
     * slave 75. Only GET_BATTERY_INFO produces a result; for other types the levels are just
     * cached.
     */
    @Override
    public final void onByteDual(byte role, byte level) {
        logger2.d(logTag, "function = OnBattery: role: " + role + "; level: " + level);

        if (flowManager.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        byte byte_agent_role = AgentRole.AGENT.getId();

        // An agent report finishes the flow unless the partner is still awaited
        boolean isScenario = (role == byte_agent_role)
                ? !flowManager.runningFlow.needPartner
                : role == AgentRole.PARTNER.getId();

        if (role == byte_agent_role) {
            agentDevice.setBatteryInfo(level);
            // Without a partner the slave level is reported as -1 rather than a stale earlier
            // value.
            if (isScenario) partnerDevice.setBatteryInfo((byte) -1);
        } else {
            partnerDevice.setBatteryInfo(level);
        }

        if (isScenario) {
            if (flowManager.runningFlow.type == CommandType.GET_BATTERY_INFO) {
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
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte code, byte completion) {
        final String functionName = "notifyAdaptiveEqSuspendUpdateStatus";
        logger2.d(logTag, functionName);

        if (flowManager.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        if (code == 0) {
            msg.setMsgContent((int) completion);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        final CommandRequest currentRequest = flowManager.runningFlow;
        if (currentRequest != null && currentRequest.type == CommandType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS) {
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
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_FULL_ADAPTIVE_ANC_STATUS, LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * The index travels in params under the full adaptive ANC index key.
     */
    @Override
    public final void getFullAdaptiveAncPerformance(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);

        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE, LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, map, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    /**
     * Share mode state is the one report here still delivered with no running request: it then
     * goes through updateGlobalResult, so unsolicited mode changes produce a result instead of
     * being dropped.
     */
    @Override
    public final void onByteH(byte mode) {
        String functionName = "notifyShareModeState: " + ByteUtils.byteToHex(mode);
        logger2.d(logTag, "function = " + functionName);

        LorvevelShareModeInfo info = new LorvevelShareModeInfo(mode);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(info);

        if (flowManager.runningFlow == null) {
            logger2.d(logTag, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        CommandRequest CommandRequest = new CommandRequest(
                CommandType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener
        );
        flowManager.addFlow(CommandRequest);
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
        logger2.d(logTag, "function = " + functionName);

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.setIdAndContent(msg, LorvevelMessageID.GAME_MIC_VOLUME, mode);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

    }

    /**
     * Writes the cached gesture list to one bud as an nvkey update queued on gestureFlowQueue, not
     * on flowManager. NvUpdateCallback receives this instance and the parent request that started
     * the write.
     */
    public final void updateNvkeyResp(CommandRequest parent, AgentRole nvSide) {

        Context context = ((ConnectionManager) appHolder.phase).context;

        MmiSession queue;
        BaseRequest req = new BaseRequest(queue = gestureFlowQueue, context, "UPDATE_NVKEY_RESP_NVID",
                nvSide);
        req.putShortParam("nvkey_id", (short) 0xF2D6);
        // These GestureTable flags are static, so they are set just before toBytes and stay set
        // for any later use of GestureTable.
        GestureTable.legacyFormat = false;
        GestureTable.rawFormat = true;
        byte[] payload = GestureTable.toBytes(nvPayload);
        // The payload is stored as a hex string, not raw bytes, under the "payload" key.
        req.params.put("payload", ByteUtils.bytesToHex(payload));
        req.callback = new NvUpdateCallback(DeviceControlImpl.this, parent);
        queue.addRequest(req);
    }

    /**
     * Per bud, name goes to the vendor id and value to both product and model id. With no partner
     * the agent report alone finishes the request with a one-device list; a partner report always
     * finishes it with agent then partner, so an agent report arriving while a partner exists is
     * only cached for that list.
     */
    @Override
    public final void onNamedText(byte role, String name, String value) {
        logger2.d(logTag, "function = notifyFwInfo: role: " + role);

        if (role == AgentRole.AGENT.getId()) {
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
            logger2.d(logTag, "state = mRunningFlow is null");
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
}
