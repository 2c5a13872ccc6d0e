/*
 * Each public setter turns its arguments into a string-keyed parameter map and wraps it in a
 * FlowRequest with a flow type and message ID. The request then goes onto the shared FlowManager
 * queue rather than straight to the device. Results come back through updateResult, which hands
 * them to whichever flow is running while holding the manager's lock, then starts the next queued
 * flow, so requests complete in queue order. Device notifications go through updateGlobalResult,
 * which pushes only a fixed set of message IDs to listeners and keeps the partner-presence flag in
 * step with the manager.
 */
package devicecontrol;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import app.lorvevel.mmi.SwitchRunnable;
import app.bluetooth.control.BaseControl;
import app.callback.ResponseCallback;
import app.protocol3.ProtocolCallbacks;
import flow.FlowEntry;
import earcanal.EarCanalListener;

/**
 * Implements the control interface and the protocol, response, flow and ear-canal callback
 * interfaces, so one instance both issues requests and receives their outcomes. Every request goes
 * through the single flowManager and so runs in that manager's order.
 */
public final class Ab158xDeviceControl extends BaseControl
        implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {

    /**
     * Log tag passed with every logger call in this class; final, so it is fixed for the life of
     * the instance.
     */
    public final String TAG;

    /*============================================
    *                   Debug
    *=============================================*/
    public final LorvevelLogger logger;

    /*============================================
    *               Variables
    *=============================================*/
    public volatile boolean isPartnerExisting;

    /**
     * Snapshot of the user-trigger session's running state, written by stopAncUserTrigger just
     * before the stop flow is queued; nothing in this class clears it afterwards.
     */
    public boolean ancUserTriggerRunning;
    public byte[] partnerFullAdaptiveData;
    /**
     * Settings that onCancel reports back as a one-element ANC status list when the running flow's
     * pass-through filter is 0.
     */
    public final LorvevelAncSettings ancSettings;
    /**
     * Shared request queue: setters enqueue into it, updateResult reads its runningFlow under its
     * lock and advances it with runNextFlow, and setPureAncGain reads device capabilities from its
     * device.
     */
    public final FlowManager flowManager;

    @Override
    public void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener listener) {
        logger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);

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
        // The int given to FlowHandler picks which action it runs on this instance. Each setter
        // that attaches handlers uses its own success selector, while every failure handler shown
        // here uses 18.
        flowRequest.onSuccess = new FlowHandler(this, 17);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setConversationDenoisingPtGainLevel(int gainLevel, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_CONVERSATION_DENOISING_PT_GAIN", gainLevel);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_CONVERSATION_DENOISING_PT_GAIN_LEVEL,
                LorvevelMessageID.CONVERSATION_DENOISING_PT_GAIN_LEVEL, params, listener);
        // Same pattern as the EQ-mode setter, but with success selector 9.
        flowRequest.onSuccess = new FlowHandler(this, 9);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setConversationDenoisingSwitchOn(LorvevelDeviceListener listener) {
        // Built with the overload that takes no params map, so the request carries only its type,
        // message ID and listener; success uses selector 0.
        FlowRequest flowRequest = new FlowRequest(FlowType.SET_CONVERSATION_DENOISING_SWITCH,
                LorvevelMessageID.CONVERSATION_DENOISING_SWITCH, listener);
        flowRequest.onSuccess = new FlowHandler(this, 0);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setDeviceLink(byte[] deviceMac, int link, LorvevelDeviceListener listener) {
        // Nothing is queued: only an error is logged and the listener is never called, so a caller
        // waiting on it gets no callback.
        logger.e(TAG, "error = Not Support");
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
        flowRequest.onSuccess = new FlowHandler(this, 6);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_DYNAMIC_LR_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_DYNAMIC_LR_STATUS,
                LorvevelMessageID.DYNAMIC_LR_STATUS, params, listener);
        // Success selector 25 and the shared failure selector 18.
        flowRequest.onSuccess = new FlowHandler(this, 25);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo compensationInfo, LorvevelDeviceListener listener) {
        logger.d(TAG, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> params = new HashMap<>();
        // The whole info object is queued under one key. The flow is tagged with the ANC
        // user-trigger message ID, the same ID that startAncUserTrigger, stopAncUserTrigger and
        // updateAncUserTriggerCoef use.
        params.put("EAR_CANAL_COMPENSATION_STATUS", compensationInfo);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(TAG, "setEarCanalCompensationStatus-end");
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        logger.d(TAG, "function = setEnvironmentDetectionStatus");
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
        logger.d(TAG, "function = setGameChatMixRatio");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GAME_CHAT_MIX_RATIO", ratio);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GAME_CHAT_MIX_RATIO,
                LorvevelMessageID.GAME_CHAT_MIX_RATIO, params, listener);
        flowManager.addFlow(flowRequest);
    }
    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        logger.d(TAG, "function = setGameMicVolume");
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
        flowRequest.onSuccess = new FlowHandler(this, 11);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setGroupChatSwitchStatus(int groupChatSwitchIsOn, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_GROUP_CHAT_SET_SWITCH", groupChatSwitchIsOn);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_GROUP_CHAT_SWITCH,
                LorvevelMessageID.GROUP_CHAT_SWITCH, params, listener);
        // Success selector 13; failure again uses the shared 18.
        flowRequest.onSuccess = new FlowHandler(this, 13);
        flowRequest.onFailure = new FlowHandler(this, 18);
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
        flowRequest.onSuccess = new FlowHandler(this, 3);
        flowRequest.onFailure = new FlowHandler(this, 18);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void setMultiAIStatus(int multiAIStatus, LorvevelDeviceListener listener) {
        logger.d(TAG, "function = setMultiAIStatus-begin");

        HashMap<String, Object> params = new HashMap<>();
        params.put("MULTIAI", multiAIStatus);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_MULTI_AI_STATUS,
                LorvevelMessageID.MULTI_AI_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(TAG, "function = setMultiAIStatus-end");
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
        logger.e(TAG, "error = Not Support");
    }

    @Override
    public void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        logger.d(TAG, "function = setPureAncGain-begin");

        int syncMode;
        // The sync mode depends on a device capability: support gives 2, anything else gives -1,
        // and the value is always sent with the gain. For example, a device without support queues
        // {ANC_PASSTHRU_GAIN: gain, ANC_SYNC_MODE: -1}.
        if (flowManager.device.isAncSyncModeSupport()) {
            logger.d(TAG, "use new fw, setSyncMode(2)");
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

        logger.d(TAG, "function = setPureAncGain-end");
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
        logger.d(TAG, "function = setSidetoneStatus: isOn: " + sidetoneInfo.isOn() + "; level: " + (int) sidetoneInfo.getLevel());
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
        logger.d(TAG, "function = setWindDetectionStatus");
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_WIND_DETECTION_STATUS", status);

        FlowRequest flowRequest = new FlowRequest(FlowType.SET_WIND_DETECTION_STATUS,
                LorvevelMessageID.WIND_DETECTION_STATUS, params, listener);
        flowManager.addFlow(flowRequest);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> params = new HashMap<>();
        // Only the input and output paths are read; offsets and coefficient data are sent
        // separately by updateAncUserTriggerCoef.
        params.put("ANC_USER_TRIGGER_INPUT_PATH", ancUserTriggerSettings.getInputPath());
        params.put("ANC_USER_TRIGGER_OUTPUT_PATH", ancUserTriggerSettings.getOutputPath());
        FlowRequest flowRequest = new FlowRequest(FlowType.START_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        flowManager.addFlow(flowRequest);

        logger.d(TAG, "startAncUserTrigger-end");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(TAG, "stopAncUserTrigger-begin");
        // Captures the session state before the stop flow is queued. The cast assumes the
        // manager's device control is an Ab1568DeviceControl; any other type throws
        // ClassCastException, and then no stop flow is queued.
        ancUserTriggerRunning = ((Ab1568DeviceControl) flowManager.getDeviceControl()).ancUserTriggerSession.isRunning();
        FlowRequest flowRequest = new FlowRequest(FlowType.STOP_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, lorvevelDeviceListener);
        flowManager.addFlow(flowRequest);

        logger.d(TAG, "stopAncUserTrigger-end");
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener listener) {
        FlowRequest flowRequest = new FlowRequest(FlowType.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS, listener);
        // Success selector 1; failure shares 18 with the other setters that attach handlers.
        flowRequest.onSuccess = new FlowHandler(this, 1);
        flowRequest.onFailure = new FlowHandler(this, 18);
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
        logger.d(TAG, "function = updateGlobalResult");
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
                logger.d(TAG, "variable = mIsPartnerExisting: " + isPartnerExisting);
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
        logger.d(TAG, "result = " + new Gson().toJson(msg));
        // Every forwarded message is flagged with setPush(true) before notifyChanged; messages
        // that go through updateResult get no such flag here.
        msg.setPush(true);
        notifyChanged(code, msg);
    }

    public void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(TAG, "function = updateResult");
        logger.d(TAG, "result = " + new Gson().toJson(msg));

        // Waits up to 3 seconds for the flow lock before reporting to the running flow.
        try {
            // tryLock() takes the lock at once if it is free; only if that fails does the timed
            // tryLock wait up to 3000 ms. An interrupt during that wait lands in the catch below,
            // and if neither call succeeds the reporting block is skipped.
            if (flowManager.lock.tryLock() || flowManager.lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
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
            flowManager.lock.unlock();
        }
        // Runs after the lock section whether or not a flow was running, so every result routed
        // here advances the queue, including notifications such as notifyAutoPowerOffStatus.
        flowManager.runNextFlow();
    }


    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        logger.d(TAG, "updateAncUserTriggerCoef-begin");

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

        logger.d(TAG, "updateAncUserTriggerCoef-end");

    }

    @Override
    public void notifyAutoPowerOffStatus(int autoPowerOff) {
        logger.d(TAG, "function = notifyAutoPowerOffStatus");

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
        logger.d(TAG, "function = notifySetVaIndex");

        if (null == flowManager.runningFlow) {
            logger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onCancel() {
        logger.d(TAG, "OnAncTurnOff");

        // With no running flow there are no params to read, so the method returns after logging
        // and the queue is not advanced.
        FlowRequest runningFlow = flowManager.runningFlow;
        if (null == runningFlow) {
            logger.d(TAG, "state = mRunningFlow is null");
            return;
        }


        // Unboxing assumes the running flow's params hold an Integer under ANC_PASSTHRU_FILTER; if
        // the key is missing, null is unboxed and a NullPointerException is thrown.
        int passthruFilter = (Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER");
        // Only filter 0 produces a report: ancSettings is wrapped in a one-element list and sent
        // as success through updateResult, which also moves the queue on. Any other filter value
        // leaves the flow unreported here.
        if (passthruFilter == 0) {
            LinkedList<LorvevelAncSettings> ancList = new LinkedList<>();
            ancList.add(ancSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }
}
