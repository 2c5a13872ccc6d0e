/*
 * Reacts to device callbacks for one Ab1562DeviceControl, reading and writing that session's
 * shared fields. Link-status and pairing-mode callbacks always build a LorvevelBaseMsg and send it
 * with STATUS_SUCCESS, taking the global path or the flow path depending on
 * session.session.runningFlow. Firmware-version and reload-NV callbacks act only while a flow
 * runs. The first stores the version on the agent or partner device record. The second completes
 * or fails a gesture set or reset flow.
 */
package app.lorvevel.control;

import app.lorvevel.mmi.StageSession;
import gesture.GestureState;
import logging.LogUtil;
import role.DeviceRole2;
import util.ByteUtils;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import helper.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns device-side notifications into LorvevelBaseMsg results. With no running flow they go through
 * updateGlobalResult; otherwise through updateResult for the running flow.
 */
public final class DeviceEventListener implements StageSession {
    /**
     * Shared state that every callback reads or changes: the logger and tag, the link-status
     * cache, the pairing state, the device records and the running flow.
     */
    public final Ab1562DeviceControl session;

    public DeviceEventListener(Ab1562DeviceControl ab1562DeviceControl) {
        this.session = ab1562DeviceControl;
    }

    @Override // app.lorvevel.mmi.StageSession
    public final void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.session.logger.d(this.session.logTag, "function = notifyLinkDeviceStatus: oldStatus: " + ByteUtils.formatByte(oldStatus) + "; newStatus: " + ByteUtils.formatByte(newStatus));
        LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus = null;
        // Despite its name, gestureCache holds LorvevelLinkDeviceStatus entries, one per address.
        // When the cache is null, lookup and storage are skipped, but the message is still sent.
        ArrayList arrayList = this.session.gestureCache;
        if (arrayList != null) {
            for (int i = 0; i < this.session.gestureCache.size(); i++) {
                LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus2 = (LorvevelLinkDeviceStatus) this.session.gestureCache.get(i);
                // Arrays.equals compares address bytes by content, so a fresh array holding the
                // same address still matches. The first match ends the loop.
                if (Arrays.equals(lorvevelLinkDeviceStatus2.getAddress(), address)) {
                    // The reported object is new, not the cached one, and a null name falls back
                    // to the cached name. Example: the cache has address A named X, and a call
                    // arrives with A and a null name, so the message carries X. The cached entry
                    // keeps its old name even when a new name is given.
                    lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name == null ? ((LorvevelLinkDeviceStatus) this.session.gestureCache.get(i)).getName() : name);
                    lorvevelLinkDeviceStatus2.setOldStatus(oldStatus);
                    lorvevelLinkDeviceStatus2.setNewStatus(newStatus);
                    break;
                }
            }
        }
        // No cached entry matched, so the values are reported as given and a second, separate
        // object is cached, which later calls update without touching the sent message.
        if (lorvevelLinkDeviceStatus == null) {
            lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
            ArrayList arrayList2 = this.session.gestureCache;
            if (arrayList2 != null) {
                arrayList2.add(new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name));
            }
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
        lorvevelBaseMsg.setMsgContent(lorvevelLinkDeviceStatus);
        // With no flow running, the status goes to the global result path instead of a flow's
        // listener.
        if (this.session.session.runningFlow == null) {
            this.session.logger.d(this.session.logTag, "state = mRunningFlow is null");
            Ab1562DeviceControl.updateGlobalResult(this.session, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            this.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override // app.lorvevel.mmi.StageSession
    public final void notifyPairingModeState(byte state) {
        LogHelper.appendAndLog(state, new StringBuilder("function = notifyPairingModeState: state: "), this.session.logger, this.session.logTag);
        // The state is stored before the message is built, and the message content is that stored
        // value boxed.
        this.session.pairingModeState = state;
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(Byte.valueOf(this.session.pairingModeState));
        if (this.session.session.runningFlow == null) {
            this.session.logger.d(this.session.logTag, "state = mRunningFlow is null");
            Ab1562DeviceControl.updateGlobalResult(this.session, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            this.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Versions are recorded only while a request runs; roles other than the agent go to the partner.
     */
    @Override // app.lorvevel.mmi.StageSession
    public final void notifyFwVersion(byte role, String version) {
        this.session.logger.d(this.session.logTag, "function = notifyFwVersion: role: " + role + "; version: " + version);
        if (this.session.session.runningFlow == null) {
            this.session.logger.d(this.session.logTag, "state = mRunningFlow is null");
            return;
        }
        if (role == DeviceRole2.AGENT.getId()) {
            this.session.agentDevice.setFirmwareVer(version);
        } else {
            this.session.partnerDevice.setFirmwareVer(version);
        }
    }

    @Override // app.lorvevel.mmi.StageSession
    public final void notifyReloadNv(boolean status, byte role) {
        this.session.logger.d(this.session.logTag, "function = notifyReloadNv");
        FlowRequest flowRequest = this.session.session.runningFlow;
        if (flowRequest == null) {
            this.session.logger.d(this.session.logTag, "state = mRunningFlow is null");
            return;
        }
        FlowType flowType = flowRequest.type;
        // Any other flow type ignores this callback entirely.
        if (flowType == FlowType.SET_GESTURE_STATUS || flowType == FlowType.RESET_GESTURE_STATUS) {
            LogHelper.appendAndLog(role, new StringBuilder("notifyReloadNv: SetGestureInfo status= ").append(status).append(", role= "), this.session.logger, this.session.logTag);
            // With a partner present, the agent's report is ignored and only the partner's report
            // completes the flow. With no partner, the agent's report completes it. A partner-role
            // report passes in both cases, and a role that matches neither id is ignored.
            if (role == DeviceRole2.AGENT.getId() ? !this.session.partnerExisting : role == DeviceRole2.PARTNER.getId()) {
                if (!status) {
                    String str = "SetGestureInfo has wrong status =" + status;
                    LogUtil.logJoined(this.session.logger, "notifySetGestureInfo: ", str, this.session.logTag);
                    // A false status fails the running flow and leaves GestureState untouched.
                    this.session.failFlow(this.session.session.runningFlow, str);
                    return;
                }
                // The pending gesture settings become current before the result is built, so the
                // message and GestureState.current agree.
                GestureState.current = GestureState.pending;
                LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(Ab1562DeviceControl.toGestureSettingsList(this.session, GestureState.pending));
                this.session.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
            }
        }
    }
}
