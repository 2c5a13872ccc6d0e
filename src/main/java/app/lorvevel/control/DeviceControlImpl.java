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
package app.lorvevel.control;

import com.lorvevel.libNativeAnc158x.NativeAnc158x;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;

import anc.FullAdaptiveAncStatus;
import app.bluetooth.control.BaseControl;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.keymap.BaseRequest;
import app.keymap.KeyMapRequest;
import app.mmi.MmiStageFindMe;
import app.mmi.RawDataCommand;
import app.mmi.RawDataRelayCommand;
import app.mmi.WriteNvKeyCommand;
import app.protocol3.ProtocolCallbacks;
import app.text.TaskWorker;
import detection.EarCanalListener;
import detection.EnvironmentDetectionManager;
import flow.FlowEntry;
import logging.LogUtil;
import protocol.codec.ProtocolFrame;
import role.DeviceRole2;
import stage.MmiStageCommand;
import stage.MmiStageGetCommand;
import unnamed.LogHelper;
import utils.ByteUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serves both as the receiver of protocol callbacks and stage responses and as the entry point for
 * the doGet requests below, so a request started here is usually completed by a later callback on
 * the same instance.
 */
public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback,
        FlowEntry, EarCanalListener {

    public final LorvevelLogger logger3;
    public final String logTag;

    /**
     * Taken from the BEHAVIOR flow parameter when a find-me stage succeeds, and reported again by
     * doGetFindMyBuds.
     */
    public volatile int behavior;
    /**
     * Holds the DEVICE_CHANNEL flow parameter from the last successful find-me stage;
     * doGetFindMyBuds reports it as the target device channel.
     */
    public volatile int retryCount;

    /**
     * Set when the partner acknowledges a reload during SET_MULTI_AI_STATUS, so that the agent's
     * later acknowledgement can complete the flow.
     */
    public volatile boolean connected;
    /**
     * Decides which three slots of the performance info the agent's response arrays fill.
     */
    public volatile boolean agentIsRight;
    /**
     * Read by almost every path: it chooses relay commands, decides which reload acknowledgement
     * ends a flow, and makes sealing, OTA and multi-AI requests fail early when it is false.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Sent as the content of the MULTI_AI_STATUS message once the reload acknowledgements succeed.
     */
    public volatile int multiAiIndex;
    /**
     * Updated only by onByteS; changing it reports nothing.
     */
    public boolean sidetoneEnabled;


    public final SdkManager sdkManager;
    public final EnvironmentDetectionManager environmentDetectionManager;
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;
    public final MmiManager mmiAdvancedManager;
    public final MmiManager mmiAncManager;
    public final MmiManager mmiGestureManager;
    public final LorvevelAncSettings ancSettings;

    /**
     * Collects the agent's performance parts 1 and 2 (640 + 560 bytes) and is read as 300
     * four-byte values, so it must hold at least 1200 bytes.
     */
    public final byte[] agentPerformanceBuffer;
    /**
     * Partner counterpart of agentPerformanceBuffer, filled the same way and also needing at least
     * 1200 bytes.
     */
    public final byte[] largeBuffer;
    /**
     * The 100-byte ANC record picked from the agent's part 0, passed to the native response
     * calculation.
     */
    public byte[] agentFullAdaptiveData;
    /**
     * Partner counterpart of agentFullAdaptiveData, used only when both earbuds report.
     */
    public byte[] partnerFullAdaptiveData;

    /**request complete callback
     * @param response process success request type name
     * */
    @Override
    public final void OnRespSuccess(String response) {
        // The response is the simple class name of the stage that completed, and every branch
        // reads the running flow, so nothing is reported without one.
        if(sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
            return;
        }

        if(response.equals(MmiStageFindMe.class.getSimpleName())) {
            logger3.d(logTag, "state = OnRespSuccess - MmiStageFindMe");

            LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
            FlowRequest mRunningFlow = sdkManager.runningFlow;
            if (mRunningFlow != null) {
                // The flow must carry DEVICE_CHANNEL and BEHAVIOR as Integer values; a missing
                // entry fails when it is unboxed to int.
                retryCount = (Integer) mRunningFlow.params.get("DEVICE_CHANNEL");
                behavior = (Integer) sdkManager.runningFlow.params.get("BEHAVIOR");
                myBudsInfo.setTargetDeviceChannel(retryCount);
                myBudsInfo.setBehavior(behavior);
            }
            LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        }
        else if(!isPartnerExisting && response.equals(RawDataCommand.class.getSimpleName())) {
            logger3.d(logTag, "state = OnRespSuccess - SetClassicDeviceName");

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            FlowRequest mRunningFlow = sdkManager.runningFlow;
            if (mRunningFlow != null) {
                String deviceName = (String) mRunningFlow.params.get("DEVICE_NAME");
                baseMsg.setMsgContent(deviceName);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        }
        else if(isPartnerExisting && response.equals(RawDataRelayCommand.class.getSimpleName())) {

            logger3.d(logTag, "state = OnRespSuccess - SetClassicDeviceNameRelay");

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            FlowRequest mRunningFlow = sdkManager.runningFlow;
            if (mRunningFlow != null) {
                String deviceName = (String) mRunningFlow.params.get("DEVICE_NAME");
                baseMsg.setMsgContent(deviceName);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        }
        else if(response.equals(WriteNvKeyCommand.class.getSimpleName())) {
            logger3.d(logTag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (sdkManager.runningFlow.commandType == FlowType.SET_ANC_SETTINGS) {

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
        logger3.d(logTag, "function = onGameModeStateChanged");
        if (sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        // Encodes enabled as 2 and disabled as 1 in the SMART_SWITCH_STATUS content.
        baseMsg.setMsgContent(isEnabled ? 2 : 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte statusCode, byte rightPercentage) {
        logger3.d(logTag, "notifyAdaptiveEqDetectionStatus");

        if(sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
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
            if (sdkManager.runningFlow.commandType == FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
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
    public final void notifyFullAdaptiveAncStatus(byte statusCode, FullAdaptiveAncStatus feadpStatus) {
        logger3.d(logTag, "notifyFullAdaptiveAncStatus");

        // A missing flow is ignored silently here, and only GET or SET full adaptive ANC status
        // flows receive a result.
        FlowRequest command = sdkManager.runningFlow;
        if (command != null) {
            FlowType cmdType = command.commandType;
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
    public final void notifyFullAdaptiveAncPerformanceData(DeviceRole2 role,  byte part, byte[] cmd) {
        logger3.d(logTag, "notifyFullAdaptiveAncPerformanceData");

        // Part 0 holds four 103-byte ANC records; each record's 100 data bytes start 7 bytes in.
        // Parts 1 and 2 carry their payload starting at byte 4.
        final int ANC_INDEX_OFFSET = 7;
        final int ANC_INFO_SIZE = 100;
        final int ANC_INFO_STEP = 103;
        final int PAYLOAD_OFFSET = 4;
        final int FREQ_SEND_LEN = 640;
        final int LAST_PART_LEN = 560;
        final int MAGNITUDE_COUNT = 300;

        FlowRequest command = sdkManager.runningFlow;
        // Needs a running flow that holds both KEY_FULL_ADAPTIVE_ANC_INDEX and PARTNER_EXIST;
        // unlike the other callbacks, this one has no null check.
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
        logger3.d(logTag, "notifyWindInfo");

        if (sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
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
        logger3.d(logTag, "function = notifySidetoneState");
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
        logger3.d(logTag, "function = notifyGameChatMixRatio");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        LogHelper.setByteContent(baseMsg, LorvevelMessageID.GAME_CHAT_MIX_RATIO, val);
        // Always reported as success, with no status or flow check.
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void onBoolByte(boolean status, byte role) {
        logger3.d(logTag, "function = notifyReloadNv");
        if(sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // For gesture set or reset, only the final acknowledgement completes the flow: the agent's
        // when there is no partner, or the partner's when there is one. An agent acknowledgement
        // while a partner exists is ignored.
        if (sdkManager.runningFlow.commandType == FlowType.SET_GESTURE_STATUS ||
                sdkManager.runningFlow.commandType == FlowType.RESET_GESTURE_STATUS) {

            LogHelper.logRole(role, new StringBuilder("function = notifyReloadNv: SetGestureInfo status: ").append(status).append("; role: "), logger3, logTag);


            if ((role == DeviceRole2.AGENT.getId() && !isPartnerExisting)
                    || (role == DeviceRole2.PARTNER.getId())) {
                // send event
                if (status) {
                    // The pending packets become the current packets as the same object, and the
                    // gesture result is built from them.
                    ProtocolFrame.packets = ProtocolFrame.pendingPackets;
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettings(ProtocolFrame.pendingPackets));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                } else {
                    String error = "SetGestureInfo has wrong status:" + status;
                    LogUtil.log(logger3, "error = notifySetGestureInfo: ", error, logTag);

                    sendFlowFailure(sdkManager.runningFlow, error);
                }
            }
            // Gesture flows always stop here, so they never reach the multi-AI branch.
            return;

        } else if (sdkManager.runningFlow.commandType == FlowType.SET_MULTI_AI_STATUS ) {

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
            logger3.d(logTag, "error = notifyReloadNv: " + error);
            sendFlowFailure(sdkManager.runningFlow, error);
        }
    }

    @Override
    public final void onByteText(byte role, String firmwareVer) {
        logger3.d(logTag, "function = notifyFwVersion: role: " + role + "; version: " + firmwareVer);
        if (sdkManager.runningFlow == null) {
            logger3.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // Only the agent id updates agentDevice; every other role value is treated as the partner.
        if (role == DeviceRole2.AGENT.getId()) {
            agentDevice.setFirmwareVer(firmwareVer);
            if (!isPartnerExisting) {
                // Without a partner, the agent's version triggers the role setup for the agent
                // alone.
                mmiGestureManager.setRoleRelay(DeviceRole2.AGENT);
            }
        } else {
            partnerDevice.setFirmwareVer(firmwareVer);
            // With a partner, setup for both roles waits until the partner's version arrives, and
            // the agent's own version triggers nothing.
            if (isPartnerExisting) {
                mmiGestureManager.setRoleRelay(DeviceRole2.AGENT);
                mmiGestureManager.setRoleRelay(DeviceRole2.PARTNER);
            }
        }
    }

    public final void doGetSealingStatus(FlowRequest command) {
        logger3.d(logTag, "function = doGetSealingStatus-begin");
        // Checked before the device type, so a headset with no partner is cancelled with the
        // partner message.
        if (!isPartnerExisting) {
            logger3.d(logTag, "error = doGetSealingStatus: Please check both of earbuds exist.");
            cancelFlow(command,
                    "Please check both of earbuds exist.");
            return;
        }
        if (sdkManager.deviceType == DeviceType.HEADSET) {
            logger3.d(logTag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            cancelFlow(command,
                    "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            return;
        }
        // Only reached on earbuds with both sides present; no result is reported here.
        mmiAncManager.requestSealingStatus();
        logger3.d(logTag, "function = doGetSealingStatus-end");
    }

    public final void doGetSealingStatusWithMusic(FlowRequest command) {
        logger3.d(logTag, "function = doGetSealingStatus-begin");
        if (!isPartnerExisting) {
            logger3.d(logTag, "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            cancelFlow(command,
                    "Please check both of earbuds exist.");
            return;
        }
        if (sdkManager.deviceType == DeviceType.HEADSET) {
            logger3.d(logTag, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            cancelFlow(command,
                    "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }

        // SEALING_MUSIC_PATH must be a non-null String, because new File fails on null.
        String filePath = (String) command.params.get("SEALING_MUSIC_PATH");
        File file = new File(filePath);
        if (!file.exists()) {
            String msg = "Music file is not found: " + filePath;
            LogUtil.log(logger3, "error = doGetSealingStatusWithMusic: ", msg, logTag);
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
        LogUtil.log(logger3, "state = start music for sealing status: ", filePath, logTag);

        mmiAncManager.requestSealingStatus();
        logger3.d(logTag, "function = doGetSealingStatus-end");
    }

    public final void doGetRunningOtaInfo(FlowRequest command) {
        logger3.d(logTag, "function = doGetRunningOTAInfo-begin");
        // Only earbuds need a partner here; a headset continues without one.
        if (sdkManager.deviceType == DeviceType.EARBUDS &&
                !isPartnerExisting) {
            cancelFlow(command,
                    "Partner is not found.");
            logger3.d(logTag, "error = doGetRunningOTAInfo: Partner is not found.");
            logger3.d(logTag, "function = doGetRunningOTAInfo-end");
            return;
        }
        LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
        // Reports the fotaStatus already held by sdkManager straight away, without any exchange
        // with the device.
        otaInfo.setFotaStatus(sdkManager.fotaStatus);
        LorvevelOTAInfoMsg otaInfoMsg = new LorvevelOTAInfoMsg(otaInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, otaInfoMsg);
        logger3.d(logTag, "function = doGetRunningOTAInfo-end");
    }

    public final void doGetFindMyBuds() {
        logger3.d(logTag, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        // Reports the values cached by the last successful find-me stage in OnRespSuccess, not a
        // fresh reading from the device.
        myBudsInfo.setTargetDeviceChannel(retryCount);
        myBudsInfo.setBehavior(behavior);
        LorvevelBaseMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
        myBudsMsg.setMsgContent(myBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        logger3.d(logTag, "function = doGetFindMyBuds-end");
    }

    public final void doGetGameChatMixRatio() {
        logger3.d(logTag, "function = doGetGameChatMixRatio-begin");
        MmiManager manager = mmiAdvancedManager;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // Uses the same race id and type as doGetGameMicVolume; only the second constructor
        // argument (0 here, 1 there) differs.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 0);
        stage.stageName = "MmiStageGetGameChatMixRatio";
        stage.raceId = 11395;
        stage.raceType = 91;
        queue.offer(stage);
        // Offering the stage alone does not send it; processQueue has to run after it. No result
        // is reported from this method.
        manager.processQueue();
        logger3.d(logTag, "function = doGetGameChatMixRatio-end");
    }

    public final void doGetShareModeState() {
        logger3.d(logTag, "function = doGetShareModeState-begin");
        MmiManager manager = mmiAdvancedManager;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // The stage is built like the other get stages, but with its own race id and constructor
        // argument 2.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 2);
        stage.stageName = "MmiStageGetShareMode";
        stage.raceId = 2305;
        stage.raceType = 91;
        queue.offer(stage);
        manager.processQueue();
        logger3.d(logTag, "function = doGetShareModeState-end");
    }

    public final void doGetGameMicVolume() {
        logger3.d(logTag, "function = doGetGameMicVolume-begin");
        MmiManager manager = mmiAdvancedManager;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        // Shares race id 11395 with the mix-ratio stage and differs only in the constructor
        // argument 1.
        MmiStageCommand stage = new MmiStageGetCommand(manager, 1);
        stage.stageName = "MmiStageGetGameMicVolume";
        stage.raceId = 11395;
        stage.raceType = 91;
        queue.offer(stage);
        manager.processQueue();
        logger3.d(logTag, "function = doGetGameMicVolume-end");
    }

    public final void doGetEnvironmentDetectionInfo() {
        logger3.d(logTag, "function = doGetEnvironmentDetectionInfo-begin");
        // Any earlier detection is reset before new detection info is requested.
        environmentDetectionManager.resetDetection();
        environmentDetectionManager.requestDetectionInfo();
        logger3.d(logTag, "function = doGetEnvironmentDetectionInfo-end");
    }

    public final void doGetGestureStatus() {
        logger3.d(logTag, "function = doGetGestureStatus-begin");
        // Clears earlier gesture packets before new ones arrive. If onBoolByte has made packets
        // and pendingPackets the same object, this empties both.
        ProtocolFrame.packets.clear();
        LogHelper.logVariable(new StringBuilder("variable = mIsPartnerExisting: "), isPartnerExisting, logger3, logTag);
        MmiManager manager = mmiGestureManager;
        // The partner flag is read once, so the log line and the relay decision use the same
        // value.
        boolean partnerExisting = isPartnerExisting;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        BaseRequest request = new KeyMapRequest(manager, 2);
        request.stageName = "MmiStageGetKeyMap";
        request.raceId = 2560;
        request.raceType = 91;
        queue.offer(request);
        // The agent request is queued first. The relay request wraps the same race id and type
        // inside its own relay id and type, and is marked isRelay.
        if (partnerExisting) {
            // relayed to the partner earbud
            BaseRequest relayRequest = new KeyMapRequest(manager, 3);
            relayRequest.stageName = "MmiStageGetKeyMapRelay";
            relayRequest.raceId = 3329;
            relayRequest.raceType = 93;
            relayRequest.relayRaceId = 2560;
            relayRequest.relayRaceType = 91;
            relayRequest.isRelay = true;
            queue.offer(relayRequest);
        }
        manager.processQueue();
        logger3.d(logTag, "function = doGetGestureStatus-end");
    }

    public final void doGetMultiAiStatus(FlowRequest command) {
        logger3.d(logTag, "function = doGetMultiAiStatus-begin");
        // The same partner check as doGetRunningOtaInfo: earbuds without a partner are cancelled,
        // and a headset continues.
        if (sdkManager.deviceType == DeviceType.EARBUDS &&
                !isPartnerExisting) {
            cancelFlow(command,
                    "Partner is not found.");
            logger3.d(logTag, "error = doGetMultiAiStatus: Partner is not found.");
            logger3.d(logTag, "function = doGetMultiAiStatus-end");
            return;
        }
        // The partner flag is passed to getPeerState; this method reports no result itself.
        mmiAncManager.getPeerState(isPartnerExisting);
        logger3.d(logTag, "function = doGetMultiAiStatus-end");
    }
}
