/*
 * Turns environment-detection callbacks from the device into results on the shared
 * Ab1562DeviceControl. Responses count only when the session's running flow is of a matching
 * environment-detection type, and they go to controller.updateResult. A
 * NOTIFY_ENVIRONMENT_DETECTION_INFO module notice goes to Ab1562DeviceControl.updateGlobalResult
 * without consulting the running flow. Timeouts and stops fail whatever flow is running, and most
 * of the other ear-canal callbacks are left empty.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import data.AncStatusData;
import anc.AncUserTriggerData;
import anc.EnvironmentDetectionData;
import listener.EarCanalListener;
import logging.LogUtil;
import role.AgentRole;

public final class EnvironmentDetectionListener implements EarCanalListener {
    public EnvironmentDetectionListener(final Ab1562DeviceControl controller) {
        this.controller = controller;
    }

    /**
     * Holds the shared state the callbacks read: session.runningFlow, agentRight, and the logger
     * and its tag.
     */
    public final Ab1562DeviceControl controller;

    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        controller.logger.d(controller.logTag, "function = notifyEnvironmentDetectionInfo");
        FlowRequest commandRequest = this.controller.session.runningFlow;
        // Info that arrives while no flow, or a different flow, is running is dropped here; in
        // this class only onNotifyModule reports info outside a flow.
        if (commandRequest != null && commandRequest.type == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // With agentRight set, the last two levels are passed in swapped order
            if (this.controller.agentRight) {
                // This branch and the matching one in onNotifyModule build the same argument
                // order, so a change to that order has to be made in both places.
                msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            this.controller.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * This callback and the ones after it through onValuesResponse have empty bodies, so responses
     * of these kinds never report a result from this listener.
     */
    @Override
    public final void onValueResponse(byte status, short value) {
    }

    @Override
    public final void onLevelResponse(byte status, byte value) {
    }

    @Override
    public final void onModeResponse(byte status, byte value) {
    }

    @Override
    public final void onSettingResponse(byte status, byte value) {
    }

    @Override
    public final void onStatusResponse(byte status, byte value) {
    }

    @Override
    public final void onAgentResult(AgentRole agentRole, byte status) {
    }

    @Override
    public final void onAgentStatus(AgentRole agentRole, byte status) {
    }

    @Override
    public final void onRawData(byte status, byte[] payload) {
    }

    @Override
    public final void onAgentRawData(AgentRole agentRole, byte status, byte[] payload) {
    }

    @Override
    public final void onAncStatus(byte status, AncStatusData ancStatusData) {
    }

    @Override
    public final void onAncUserTrigger(AncUserTriggerData ancUserTriggerData) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onParameterChanged(int first, int second) {
    }

    @Override
    public final void onValuesResponse(byte status, byte first, byte second) {
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelBaseMsg lorvevelBaseMsg;
        // Without a running flow there is nothing to fail, so the timeout is only logged and
        // updateResult is not called.
        if (this.controller.session.runningFlow == null) {
            controller.logger.d(controller.logTag, "state = mRunningFlow is null");
            return;
        }
        if (this.controller.session.runningFlow != null) {
            controller.logger.d(controller.logTag, "onResponseTimeout: " + this.controller.session.runningFlow.type);
            lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(this.controller.session.runningFlow.messageId);
            StringBuilder sb = new StringBuilder();
            sb.append("TIMEOUT: ");
            sb.append(this.controller.session.runningFlow.type);
            // The content is "TIMEOUT: " followed by the running flow's type, and the message
            // carries that flow's own message id.
            lorvevelBaseMsg.setMsgContent(sb.toString());
        } else {
            lorvevelBaseMsg = null;
        }
        controller.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
    }

    @Override
    public final void OnRespSuccess(String message) {
        // A success string completes nothing here; this method only logs when no flow is running.
        if (this.controller.session.runningFlow == null) {
            controller.logger.d(controller.logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onStopped(String reason) {
        LorvevelBaseMsg lorvevelBaseMsg;
        LorvevelLogger lorvevelLogger = controller.logger;
        String tag = controller.logTag;
        // The reason is logged before the null check, so a stop with no running flow still leaves
        // a log line.
        LogUtil.logConcat(lorvevelLogger, "onStopped: ", reason, tag);
        if (this.controller.session.runningFlow == null) {
            controller.logger.d(controller.logTag, "state = mRunningFlow is null");
            return;
        }
        if (this.controller.session.runningFlow != null) {
            controller.logger.d(controller.logTag, "onStopped: " + this.controller.session.runningFlow.type);
            lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(this.controller.session.runningFlow.messageId);
            StringBuilder sb = new StringBuilder();
            sb.append("FAIL: ");
            sb.append(reason);
            // A null reason becomes the text "FAIL: null", since StringBuilder appends a null
            // String as "null".
            lorvevelBaseMsg.setMsgContent(sb.toString());
        } else {
            lorvevelBaseMsg = null;
        }
        this.controller.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    @Override
    public final void onNotifyModule(int moduleId, Object data) {
        LorvevelBaseMsg lorvevelBaseMsg;
        // Other module ids are ignored. For this id the data object has to be an
        // EnvironmentDetectionData, or the cast throws ClassCastException.
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) data;
            if (this.controller.agentRight) {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            // Goes to updateGlobalResult rather than updateResult, which fits a path that never
            // checks the running flow.
            Ab1562DeviceControl.updateGlobalResult(this.controller, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onEnvironmentDetectionStatus(byte status, byte value) {
        FlowRequest commandRequest = this.controller.session.runningFlow;
        // GET and SET status flows are handled the same way: status 0 is success, and any other
        // status is a failure carrying the text from getPassthruErrorMessage.
        if (commandRequest != null && (commandRequest.type == FlowType.GET_ENVIRONMENT_DETECTION_STATUS || commandRequest.type == FlowType.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0) {
                // The byte is sign-extended to int, so a raw 0xFF is reported as -1 and 0x05 as 5.
                msg.setMsgContent((int) value);
                this.controller.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                return;
            }
            msg.setMsgContent(Ab1562DeviceControl.getPassthruErrorMessage(this.controller, status));
            this.controller.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else if (commandRequest != null && commandRequest.type == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // For an info flow, status 0 reports nothing here and leaves the result to
            // notifyEnvironmentDetectionInfo, which fills in the detection data; a non-zero status
            // fails the flow at once.
            if (status != 0) {
                msg.setMsgContent(Ab1562DeviceControl.getPassthruErrorMessage(this.controller, status));
                this.controller.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

}
