/*
 * Turns a numbered flow request into device commands and routes the device's answer back to the
 * flow manager. In most branches, execute reads typed inputs from the request's params map and
 * builds a BaseRequest naming one device command. It attaches a callback that carries the session
 * and the originating request, puts the stage on the session's gestureFlowQueue through
 * enqueueStage2, and returns without waiting. The gesture flows read and write the session's
 * nvPayload and gestureSettings lists, and two branches can end a flow early with a STATUS_CANCEL
 * result. onResult takes the flow manager's lock, hands the result and the running flow to a
 * StateUpdateTask on a new thread, and then asks the manager to run the next flow.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;

import util.ByteUtils;
import dispatch.LeAudioEvent;
import gesture.GestureEntry;
import app.callback.MmiManager;
import app.keymap.BaseRequest;
import role.DeviceRole2;
import util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each instance is bound to one flowId, and that same number picks the branch in both execute and
 * onResult. An id with no case of its own falls to the default branch: in execute that sends
 * SET_DYNAMIC_LR_STATUS, and in onResult it covers every id except 18.
 */
public final class LorvevelFlowHandler implements BisAction, BisResultListener {
    /**
     * Fixed at construction and never changed, so an instance always takes the same branch of each
     * switch.
     */
    public final int flowId;
    /**
     * The shared session supplies the logger and tag, the command queue and its context, the
     * gesture lists, the flow manager and sendFlowResult; every branch reads it and some write its
     * fields.
     */
    public final DeviceControlImpl session;

    public LorvevelFlowHandler(DeviceControlImpl session, int id) {
        this.flowId = id;
        this.session = session;
    }

    /**
     * Parameters are unboxed with a cast from request.params, so a missing key throws
     * NullPointerException and a value of another type throws ClassCastException before anything
     * is enqueued. The outcome is reported later by the stage's callback, or by sendFlowResult in
     * the cancel paths, not by this method.
     */
    @Override
    public void execute(final FlowRequest request) {
        switch (this.flowId) {
            case 0: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetConversationDenoisingSwitchOnFlow-begin");
                // The fixed byte array does not come from the request; it is encoded with
                // ByteUtils.encode and stored in the stage's extras under anc_dynamic_param rather
                // than through putBytes.
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "DSP_REALTIME_ANC");
                byte[] ancParams = { 0, 10, 1, 11, 2 };
                stage.extras.put("anc_dynamic_param", ByteUtils.encode(ancParams));
                // The callback holds both the session and the request, so the device's answer can
                // be reported against this flow once the queue delivers it.
                stage.callback = new DeviceResponseTask(3, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetConversationDenoisingSwitchOnFlow-end");
                return;
            }
            case 1: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doStopLeAudioBis-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_STOP_BIS");
                // No input is read from the request; the stage carries only the command name and
                // its callback.
                stage.callback = new DeviceResponseTask(8, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doStopLeAudioBis-end");
                return;
            }
            case 2: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doResetLeAudioBis-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_BIS_RESET");
                stage.callback = new DeviceResponseTask(4, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doResetLeAudioBis-end");
                return;
            }
            case 3: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetLeAudioBroadcastCode-begin");
                // The broadcast code is not length-checked here; the same array is written to the
                // stage's data field and also handed to the LeAudioEvent callback.
                byte[] _broadcastCode = (byte[]) request.params.get("KEY_BROADCAST_CODE");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_SET_BROADCAST_CODE");
                stage.putBytes("data", _broadcastCode);
                stage.callback = new LeAudioEvent(session, request, _broadcastCode, 6);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetLeAudioBroadcastCode-end");
                return;
            }
            case 4: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doGetLeAudioBisState-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_GET_BIS_STATE");
                stage.callback = new DeviceResponseTask(10, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doGetLeAudioBisState-end");
                return;
            }
            case 5: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doScanLeAudioBroadcastSource-begin");
                int _scanMode = (int) request.params.get("KEY_BIS_SCAN_MODE");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_SCAN_BROADCAST_SOURCE");
                // The cast keeps only the low 8 bits, so a scan mode of 300 would go out as 44
                // (300 − 256), while CommandTask still receives the untruncated int 300.
                stage.putByte((byte) _scanMode, "scan_mode");
                stage.callback = new CommandTask(session, request, _scanMode, 6);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doScanLeAudioBroadcastSource-end");
                return;
            }
            case 6: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetDynamicLRGestureStatusFlow-begin");
                // nvPayload is emptied here and then replaced by a fresh list a few lines down;
                // gestureSettings is not cleared, so the merge below works on whatever it holds at
                // this moment, and flow 7 empties it before re-reading.
                session.nvPayload.clear();
                List<LorvevelGestureSettings> _gestureList = (List<LorvevelGestureSettings>) request.params.get("KEY_DYNAMIC_LR_GESTURE_LIST");
                logger.d(tag, "variable = From API: gesture info: " + session.gestureListToString(session.toGestureEntries(_gestureList)));
                // The cast needs session.gestureSettings to be an ArrayList at runtime; any other
                // List implementation throws ClassCastException here.
                ArrayList<GestureEntry> _gestureSettings = (ArrayList<GestureEntry>) session.gestureSettings;
                logger.d(tag, "variable = Got Before: gesture info: " + session.gestureListToString(_gestureSettings));
                // The request's entries become the head of the payload, so they come first and
                // take precedence over stored entries with the same gesture id.
                session.nvPayload = session.toGestureEntries(_gestureList);
                // The partner check comes after nvPayload has been reassigned, so on this cancel
                // path nvPayload holds only the request's entries, nothing is sent to the device,
                // and the flow ends with STATUS_CANCEL.
                if (!session.flowManager.partnerExisting) {
                    logger.d(tag, "error = SetDynamicLRGestureStatus to partner; but partner does not exist.");
                    LorvevelStatusCode _status = LorvevelStatusCode.STATUS_CANCEL;
                    String message = "SetDynamicLRGestureStatus to partner; but partner does not exist.";
                    session.sendFlowResult(request, _status, "CANCEL: " + message);
                    return;
                }
                // Keep previously read gestures that the request does not override
                for (int i = 0; i < _gestureSettings.size(); i++) {
                    boolean bPayloadHave = false;
                    for (int j = 0; j < _gestureList.size(); j++) {
                        if (_gestureList.get(j).getGestureId() == _gestureSettings.get(i).gestureId) {
                            bPayloadHave = true;
                            break;
                        }
                    }
                    // For example, stored ids 1, 2, 3 and request ids 2, 5 give a payload of 2, 5,
                    // 1, 3. Each stored entry is compared with every request entry, so the work
                    // grows with the product of the two sizes, and repeated ids within the stored
                    // list are each appended.
                    if (!bPayloadHave)
                        session.nvPayload.add(_gestureSettings.get(i));
                }
                logger.d(tag, "variable = To set after Combined: gesture info: " + session.gestureListToString(session.nvPayload));
                // Updates and reloads go out for the partner first and then the agent, for both
                // key ids that flow 7 reads; only the last reloadNvKey call passes true.
                session.updateNvKeyResponse(request, DeviceRole2.PARTNER);
                session.updateNvKeyResponse(request, DeviceRole2.AGENT);
                session.updateNvkeyResp(request, DeviceRole2.PARTNER);
                session.updateNvkeyResp(request, DeviceRole2.AGENT);
                session.reloadNvKey(request, (short) -3345, DeviceRole2.PARTNER, false);
                session.reloadNvKey(request, (short) -3345, DeviceRole2.AGENT, false);
                session.reloadNvKey(request, (short) -3370, DeviceRole2.PARTNER, false);
                session.reloadNvKey(request, (short) -3370, DeviceRole2.AGENT, true);
                logger.d(tag, "doSetDynamicLRGestureStatusFlow-end");
                return;
            }
            case 7: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doGetDynamicLRGestureStatusFlow-begin");
                // The stored gesture list is emptied before the reads are queued, so earlier
                // values are gone even if neither read succeeds.
                session.gestureSettings.clear();
                // Two reads are queued back to back, one per NV key id, each asking for up to 1000
                // bytes and each with its own DeviceResponseTask, so the two answers are handled
                // separately.
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "READ_NVKEY_RESP_NVID");
                stage.putShort("nvkey_id", (short) -3345);
                stage.putShort("length_of_read_bytes", (short) 1000);
                stage.callback = new DeviceResponseTask(7, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);

                BaseRequest stage2 = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "READ_NVKEY_RESP_NVID");
                stage2.putShort("nvkey_id", (short) -3370);
                stage2.putShort("length_of_read_bytes", (short) 1000);
                stage2.callback = new DeviceResponseTask(9, session, request);
                session.gestureFlowQueue.enqueueStage2(stage2);
                logger.d(tag, "doGetDynamicLRGestureStatusFlow-end");
                return;
            }
            case 8: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetAncPtInEarDetectionFlow-begin");
                int _anc = (int) request.params.get("KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "SET_ANC_PT_IN_EAR_DETECTION");
                // As with the scan mode, only the low byte of the on/off value is sent, while
                // CommandTask gets the full int.
                stage.putByte((byte) _anc, "onoff");
                stage.callback = new CommandTask(session, request, _anc, 2);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetAncPtInEarDetectionFlow-end");
                return;
            }
            case 9: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetConversationDenoisingPtGainLevelFlow-begin");
                int _ptGain = (int) request.params.get("KEY_CONVERSATION_DENOISING_PT_GAIN");
                // Cases 9, 17 and 20 build the same DSP_REALTIME_AMBIENT_CTRL layout with
                // identical ambient_event, ambient_type, scenario_submode, param1 and param2
                // values; only scenario_event (9, 12 or 11) and value differ.
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "DSP_REALTIME_AMBIENT_CTRL");
                stage.putInt(16, "ambient_event");
                stage.putByte((byte) 3, "ambient_type");
                stage.putByte((byte) 0, "scenario_submode");
                stage.putByte((byte) 9, "scenario_event");
                // The gain is written as a full int, unlike the byte-sized fields around it, so it
                // is not truncated.
                stage.putInt(_ptGain, "value");
                stage.putShort("param1", (short) 0);
                stage.putByte((byte) 0, "param2");
                stage.callback = new CommandTask(session, request, _ptGain, 7);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetConversationDenoisingPtGainLevelFlow-end");
                return;
            }
            case 10: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doPlayLeAudioBisSubGroup-begin");
                // The sub-group object must be present, since its index is read directly; only the
                // index is sent, but the whole object goes to the LeAudioEvent callback.
                LorvevelLeAudioSubGroup _leAudioSubGroup = (LorvevelLeAudioSubGroup) request.params.get("KEY_BIS_PLAY_SBUGROUP");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_PLAY_BIS");
                stage.putByte(_leAudioSubGroup.index, "sub_group_idx");
                stage.callback = new LeAudioEvent(session, request, _leAudioSubGroup, 5);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doPlayLeAudioBisSubGroup-end");
                return;
            }
            case 11: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetGroupChatInfoActiveSwitch-begin");
                int _groupIndex = (int) request.params.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX");
                int _onoff = (int) request.params.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_SET_ACTIVE");
                // Both the group index and the switch value are cast to byte; CommandTask receives
                // only the group index.
                stage.putByte((byte) _groupIndex, "group_index");
                stage.putByte((byte) _onoff, "active");
                stage.callback = new CommandTask(session, request, _groupIndex, 3);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetGroupChatInfoActiveSwitch-end");
                return;
            }
            case 12: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doCheckGroupChatCapability-begin");
                MmiManager queue = session.gestureFlowQueue;
                // The timeout is set on the shared queue object, not on the stage, and nothing in
                // this class sets it back, so the value stays on gestureFlowQueue after this flow.
                queue.rspTimeoutMs = 500;
                BaseRequest stage = new BaseRequest(queue, session.appHolder.contextHolder.context, "GROUP_CHAT_GET_SWITCH");
                // Case 16 sends the same GROUP_CHAT_GET_SWITCH command without changing the
                // timeout and with a different DeviceResponseTask code, so the same device answer
                // is handled differently depending on the flow.
                stage.callback = new DeviceResponseTask(0, session, request);
                queue.enqueueStage2(stage);
                logger.d(tag, "doCheckGroupChatCapability-end");
                return;
            }
            case 13: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetGroupChatSwitchFlow-begin");
                int _onoff = (int) request.params.get("KEY_GROUP_CHAT_SET_SWITCH");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_SET_SWITCH");
                stage.putByte((byte) _onoff, "enable");
                stage.callback = new CommandTask(session, request, _onoff, 9);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetGroupChatSwitchFlow-end");
                return;
            }
            case 14: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doDeleteGroupChatInfo-begin");
                int _groupIndex = (int) request.params.get("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_DELETE_GROUP");
                // The group index is truncated to a byte for the device and passed unchanged to
                // CommandTask.
                stage.putByte((byte) _groupIndex, "group_index");
                stage.callback = new CommandTask(session, request, _groupIndex, 1);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doDeleteGroupChatInfo-end");
                return;
            }
            case 15: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doGetGroupChatListInfo-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_CAPABILITY");
                // The group list is read through the GROUP_CHAT_CAPABILITY command with
                // need_group_list set to 1, not through a separate list command.
                stage.putByte((byte) 1, "need_group_list");
                stage.callback = new DeviceResponseTask(6, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doGetGroupChatListInfo-end");
                return;
            }
            case 16: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doGetGroupChatSwitchFlow-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_GET_SWITCH");
                stage.callback = new DeviceResponseTask(2, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doGetGroupChatSwitchFlow-end");
                return;
            }
            case 17: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetConversationDenoisingEqModeFlow-begin");
                int _eqMode = (int) request.params.get("KEY_CONVERSATION_DENOISING_EQ_MODE");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "DSP_REALTIME_AMBIENT_CTRL");
                stage.putInt(16, "ambient_event");
                stage.putByte((byte) 3, "ambient_type");
                stage.putByte((byte) 0, "scenario_submode");
                stage.putByte((byte) 12, "scenario_event");
                stage.putInt(_eqMode, "value");
                stage.putShort("param1", (short) 0);
                stage.putByte((byte) 0, "param2");
                stage.callback = new CommandTask(session, request, _eqMode, 8);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetConversationDenoisingEqModeFlow-end");
                return;
            }
            case 19: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSelectLeAudioBroadcastSource-begin");
                LorvevelLeAudioBroadcastSource _leAudioBroadcastSource = (LorvevelLeAudioBroadcastSource) request.params.get("KEY_BIS_BROADCAST_SOURCE");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_SELECT_BROADCAST_SOURCE");
                // The address bytes are written in reverse order: getAddr()[5] goes to
                // source_bd_addr_0 and getAddr()[0] to source_bd_addr_5, so an address {A0, A1,
                // A2, A3, A4, A5} is sent as A5 first. The array must have at least six bytes, or
                // an ArrayIndexOutOfBoundsException is thrown.
                stage.putByte(_leAudioBroadcastSource.getAddr()[5], "source_bd_addr_0");
                stage.putByte(_leAudioBroadcastSource.getAddr()[4], "source_bd_addr_1");
                stage.putByte(_leAudioBroadcastSource.getAddr()[3], "source_bd_addr_2");
                stage.putByte(_leAudioBroadcastSource.getAddr()[2], "source_bd_addr_3");
                stage.putByte(_leAudioBroadcastSource.getAddr()[1], "source_bd_addr_4");
                stage.putByte(_leAudioBroadcastSource.getAddr()[0], "source_bd_addr_5");
                stage.putByte(_leAudioBroadcastSource.getAddrType(), "source_addr_type");
                stage.putByte(_leAudioBroadcastSource.getAdvertisingSid(), "source_adv_sid");
                // The whole source object goes to the LeAudioEvent callback, together with the
                // request, after the address, type and SID have been copied into the stage.
                stage.callback = new LeAudioEvent(session, request, _leAudioBroadcastSource, 4);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSelectLeAudioBroadcastSource-end");
                return;
            }
            case 20: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "function = doGetConversationDenoisingSettingFlow-begin");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "DSP_REALTIME_AMBIENT_CTRL");
                stage.putInt(16, "ambient_event");
                stage.putByte((byte) 3, "ambient_type");
                stage.putByte((byte) 0, "scenario_submode");
                stage.putByte((byte) 11, "scenario_event");
                // Value is 0 because this branch only reads the setting; the answer is handled by
                // a DeviceResponseTask rather than a CommandTask.
                stage.putInt(0, "value");
                stage.putShort("param1", (short) 0);
                stage.putByte((byte) 0, "param2");
                stage.callback = new DeviceResponseTask(1, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "function = doGetConversationDenoisingSettingFlow-end");
                return;
            }
            case 22: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doGetGroupChatContextInfo-begin");
                int _groupIndex = (int) request.params.get("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_GET_GROUP_CONTEXT");
                stage.putByte((byte) _groupIndex, "group_index");
                // This CommandTask constructor takes the group index first and has no trailing
                // int, unlike every other CommandTask built in this method.
                stage.callback = new CommandTask(_groupIndex, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doGetGroupChatContextInfo-end");
                return;
            }
            case 23: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doAddGroupChatInfo-begin");
                int _active = (int) request.params.get("KEY_GROUP_CHAT_ADD_INFO_ACTIVE");
                int _role = (int) request.params.get("KEY_GROUP_CHAT_ADD_INFO_ROLE");
                LorvevelGroupChatContextInfo _groupChatContextInfo = (LorvevelGroupChatContextInfo) request.params.get("KEY_GROUP_CHAT_ADD_INFO_CONTEXT_INFO");
                // Names longer than 32 bytes are cancelled before any stage is built, so the
                // device never receives them; a 32-byte name passes. A null context object or null
                // name throws NullPointerException here.
                if (_groupChatContextInfo.getGroupName().length > 32) {
                    LorvevelStatusCode _status = LorvevelStatusCode.STATUS_CANCEL;
                    String message = "The length of the Group Name exceeds the maximum length of 31 bytes.";
                    session.sendFlowResult(request, _status, "CANCEL: " + message);
                    return;
                }
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "GROUP_CHAT_ADD_GROUP");
                // The active flag and role are cast to byte; the group IDA type is cast the same
                // way.
                stage.putByte((byte) _active, "info_active");
                stage.putByte((byte) _role, "info_role");
                stage.putByte((byte) _groupChatContextInfo.getGroupIdaType(), "context_group_ida_type");
                // The context byte arrays are passed as returned by LorvevelGroupChatContextInfo, in
                // this field order. The name goes last, after the 4-byte aa_prime int.
                stage.putBytes("context_group_ida", _groupChatContextInfo.getGroupIda());
                stage.putBytes("context_giv", _groupChatContextInfo.getGiv());
                stage.putBytes("context_gskd", _groupChatContextInfo.getGskd());
                stage.putBytes("context_group_irk", _groupChatContextInfo.getGroupIrk());
                stage.putBytes("context_group_key", _groupChatContextInfo.getGroupKey());
                stage.putInt(_groupChatContextInfo.getAaPrime(), "context_aa_prime");
                stage.putBytes("context_group_name", _groupChatContextInfo.getGroupName());
                // Only the request goes to the DeviceResponseTask; the context object itself is
                // not kept by the callback.
                stage.callback = new DeviceResponseTask(5, session, request);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doAddGroupChatInfo-end");
                return;
            }
            case 24: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doPlayLeAudioBisIndex-begin");
                int _index = (int) request.params.get("KEY_BIS_PLAY_INDEX");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "LEAUDIO_PLAY_BIS_BY_INDEX");
                // The BIS index is written as a full int, so values above 255 are not truncated,
                // unlike the byte fields in the other branches.
                stage.putInt(_index, "bis_index");
                stage.callback = new CommandTask(session, request, _index, 0);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doPlayLeAudioBisIndex-end");
                return;
            }
            default: {
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, "doSetDynamicLRStatus-begin");
                // Any flowId without its own case reaches this branch, including 18 and 21, and it
                // needs KEY_DYNAMIC_LR_STATUS to be present as an Integer.
                int _onoff = (int) request.params.get("KEY_DYNAMIC_LR_STATUS");
                BaseRequest stage = new BaseRequest(session.gestureFlowQueue, session.appHolder.contextHolder.context, "SET_DYNAMIC_LR_STATUS");
                stage.putByte((byte) _onoff, "onoff");
                stage.callback = new CommandTask(session, request, _onoff, 4);
                session.gestureFlowQueue.enqueueStage2(stage);
                logger.d(tag, "doSetDynamicLRStatus-end");
                return;
            }
        }
    }

    /**
     * Both branches take the same steps and differ only in the log label and the last
     * StateUpdateTask argument: 2 for flow 18 and 1 for every other flow. The result is serialized
     * with Gson only for the debug log.
     */
    @Override
    public void onResult(LorvevelStatusCode code, LorvevelBaseMsg message) {
        switch (this.flowId) {
            case 18: {
                SdkManager sdkManager = session.flowManager;
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, LogUtil.logAndStartBuilder(logger, tag, "function = performChangedResult", "result = ").append(new Gson().toJson(message)).toString());
                boolean _locked = false;
                try {
                    // The first tryLock takes the lock at once if it is free; otherwise the timed
                    // tryLock waits up to 3000 ms. If the lock is still not obtained, no update
                    // task is started, but runNextFlow below still runs. An InterruptedException
                    // from the timed wait is caught and logged.
                    _locked = sdkManager.lock.tryLock() || sdkManager.lock.tryLock(3000L, TimeUnit.MILLISECONDS);
                    if (_locked) {
                        // runningFlow is read while holding the lock; when it is null there is no
                        // flow to report to, so the result produces no update.
                        FlowRequest runningFlow = sdkManager.runningFlow;
                        if (runningFlow != null) {
                            // The update runs on its own thread, so onResult returns without
                            // waiting for it, and that thread may still be running after the lock
                            // is released.
                            Thread _t = new Thread(new StateUpdateTask(session, code, message, runningFlow, 2));
                            _t.start();
                        }
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    // unlock is called only when this thread actually obtained the lock, so a
                    // timed-out or interrupted attempt does not release a lock it does not hold.
                    if (_locked) {
                        sdkManager.lock.unlock();
                    }
                }
                // runNextFlow is called after the lock is released, whether or not the lock was
                // obtained and whether or not an exception was caught.
                sdkManager.runNextFlow();
                return;
            }
            default: {
                SdkManager sdkManager = session.flowManager;
                LorvevelLogger logger = session.logger;
                String tag = session.logTag;
                logger.d(tag, LogUtil.logAndStartBuilder(logger, tag, "function = performReadResult", "result = ").append(new Gson().toJson(message)).toString());
                boolean _locked = false;
                try {
                    // Same timing as the flow 18 branch: an immediate attempt, then a wait of up
                    // to 3000 ms.
                    _locked = sdkManager.lock.tryLock() || sdkManager.lock.tryLock(3000L, TimeUnit.MILLISECONDS);
                    if (_locked) {
                        FlowRequest runningFlow = sdkManager.runningFlow;
                        if (runningFlow != null) {
                            // The same update task as flow 18 but with 1 as its last argument; it
                            // also runs on a new thread.
                            Thread _t = new Thread(new StateUpdateTask(session, code, message, runningFlow, 1));
                            _t.start();
                        }
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    if (_locked) {
                        sdkManager.lock.unlock();
                    }
                }
                // As in the flow 18 branch, the next flow is started after the lock is released,
                // whatever happened above.
                sdkManager.runNextFlow();
                return;
            }
        }
    }
}
