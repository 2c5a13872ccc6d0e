/*
 * Receives LorvevelCommonMgr callbacks for the four chip-info requests that
 * LorvevelCommonControl.execFlow issues, plus timeout, stop and available-destination notices.
 * Timeout and stop callbacks tag their message with the running flow's message id when a flow is
 * running, while each read callback tags a fixed id and carries the value it read.
 * LorvevelCommonControl.updateResult then hands the result to the running flow and calls
 * SdkManager.instance.runNextFlow, so each reporting callback here also moves the session on to
 * its next flow.
 */
package app.lorvevel.control;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;

/**
 * Turns LorvevelCommonMgr callbacks into results for the session's running flow. Every notification
 * is reported through LorvevelCommonControl.updateResult.
 */
public final class CommonResponseListener implements LorvevelCommonListener {
    public CommonResponseListener(LorvevelCommonControl lorvevelCommonControl) {
        this.control = lorvevelCommonControl;
    }

    /**
     * Owning control: its host supplies the running flow, and it is passed back to the static
     * updateResult.
     */
    public final LorvevelCommonControl control;

    @Override
    public final void OnRespSuccess(String message) {
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LorvevelCommonControl lorvevelCommonControl = this.control;
        FlowRequest request = lorvevelCommonControl.host.runningFlow;
        // With no running flow the message is given no id here, but it is still reported, and the
        // status alone marks the timeout.
        if (request != null) {
            msg.setMessageId(request.messageId);
        }
        LorvevelCommonControl.updateResult(lorvevelCommonControl, LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    @Override
    public final void onStopped(String reason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LorvevelCommonControl lorvevelCommonControl = this.control;
        FlowRequest request = lorvevelCommonControl.host.runningFlow;
        if (request != null) {
            msg.setMessageId(request.messageId);
        }
        // The stop reason is not copied into the message; only the FAIL status and the flow's id
        // go out.
        LorvevelCommonControl.updateResult(lorvevelCommonControl, LorvevelStatusCode.STATUS_FAIL, msg);
    }

    @Override
    public final void onNotifyReadNvdmVersion(boolean success, byte version) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.NVDM_VERSION);
        msg.setMsgContent(version);
        LorvevelCommonControl.updateResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadChipName(boolean success, String chipName) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        // A chip name is reported under the GET_CHIP_SETTING id.
        msg.setMessageId(LorvevelMessageID.GET_CHIP_SETTING);
        msg.setMsgContent(chipName);
        LorvevelCommonControl.updateResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadDeviceRole(boolean success, byte role) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.DEVICE_ROLE);
        msg.setMsgContent(role);
        LorvevelCommonControl.updateResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyAvailableDstId(byte status, byte dstId) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AVAILABLE_DST_ID);
        msg.setMsgContent(dstId);
        LorvevelCommonControl.updateResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadDeviceType(byte flag, byte type) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.DEVICE_TYPE);
        // EARBUDS needs a non-zero flag and a type of 0 or 2; anything else is HEADSET. For
        // example, flag 1 with type 2 gives EARBUDS, while flag 1 with type 1, or flag 0 with type
        // 0, gives HEADSET.
        if (flag == 0 || !(type == 0 || type == 2)) {
            msg.setMsgContent(DeviceType.HEADSET);
        } else {
            msg.setMsgContent(DeviceType.EARBUDS);
        }
        LorvevelCommonControl.updateResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }
}
