/*
 * Issues the four chip-info requests (NVDM version, chip name, device role and device type) to the
 * device through a LorvevelCommonMgr and reports their results back to the session. execFlow
 * starts a request, and CommonResponseListener receives the answer, a timeout or a stop. The
 * static updateResult then hands the result off under the session lock and calls
 * SdkManager.instance.runNextFlow. The session's runningFlow is the shared state that links a
 * request to its result.
 */
package app.lorvevel.control;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.google.gson.Gson;
import link.BleAddress;
import link.LinkAddress;
import link.SppAddress;
import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import app.host.AbstractHost;
import logging.LogUtil;

import java.util.concurrent.TimeUnit;

public final class LorvevelCommonControl extends BaseControl {
    public final String tag;
    public final LorvevelLogger logger5;
    /**
     * The session whose lock and runningFlow updateResult uses, and whose handler the manager is
     * built with.
     */
    public final SdkManager host;
    public final LorvevelDevice device;
    public final LorvevelCommonMgr commonMgr;

    /**
     * The listener is registered under the name "LorvevelCommonControl", the same string as the tag.
     * The connection host is looked up by the device's target address.
     */
    public LorvevelCommonControl(final SdkManager deviceSession, final LorvevelConnector lorvevelConnector) {
        super(2);
        this.tag = "LorvevelCommonControl";
        logger5 = LorvevelLogger.getInstance();
        LorvevelCommonListener lorvevelCommonListener = new CommonResponseListener(this);
        this.host = deviceSession;
        this.device = lorvevelConnector.device;
        String addr = this.device.getTargetAddr();
        AbstractHost abstractHost = lorvevelConnector.connectionManager.getHost(addr);
        LinkAddress linkAddress;
        // Any protocol other than BLE or LEA gets an SPP address; only the BLE and LEA path also
        // records the related device MAC.
        if (this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE &&
                this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            linkAddress = new SppAddress(this.device.getTargetAddr());
        } else {
            linkAddress = new BleAddress(this.device.getTargetAddr());
            linkAddress.relatedAddress = this.device.getRelatedDeviceMAC();
        }

        // The manager takes the plain target address, the connection host found for it, the link
        // address for the chosen protocol and the session handler; the listener is added before
        // execFlow can be called on this object.
        this.commonMgr = new LorvevelCommonMgr(addr, abstractHost, linkAddress, deviceSession.handler);
        this.commonMgr.addListener("LorvevelCommonControl", lorvevelCommonListener);
        this.commonMgr.setMgrStopWhenFail(true);
    }

    public static void updateResult(LorvevelCommonControl lorvevelCommonControl, LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        SdkManager deviceSession = lorvevelCommonControl.host;
        LorvevelLogger lorvevelLogger = lorvevelCommonControl.logger5;
        String tag = lorvevelCommonControl.tag;
        // The result is logged as JSON first; Gson writes a null message as "null".
        StringBuilder builder = LogUtil.logThenBuilder(lorvevelLogger, tag, "function = updateResult", "result = ");
        String json = new Gson().toJson(lorvevelBaseMsg);
        lorvevelLogger.d(tag, builder.append(json).toString());
        boolean locked = false;
        try {
            // Wait up to 3 seconds for the session lock
            if (deviceSession.lock.tryLock() ||
                    deviceSession.lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                locked = true;
                // runningFlow is read while the lock is held; if it is null, the result is
                // dropped.
                FlowRequest commandRequest = deviceSession.runningFlow;
                if (commandRequest != null) {
                    // The handoff thread is started but not joined, so the lock is released and
                    // runNextFlow is called without waiting for that thread.
                    Thread thread = new Thread(
                            new com.google.firebase.storage.i(lorvevelCommonControl, commandRequest,
                                    lorvevelStatusCode, lorvevelBaseMsg, 4));
                    thread.start();
                }
            }
        } catch (Exception e) {
            // An interrupted timed wait also lands here and is only logged.
            lorvevelLogger.e(e);
        } finally {
            // The locked flag makes sure unlock is called only after this call has acquired the
            // lock.
            if (locked) {
                deviceSession.lock.unlock();
            }
            // runNextFlow runs in the finally block, so it is called on every path, including a
            // null running flow or an exception.
            SdkManager.instance.runNextFlow();
        }
    }

    @Override
    public final boolean execFlow(FlowRequest request) {
        this.logger5.d(this.tag, "function = execFlow");
        logger5.d(this.tag, "variable = " + new Gson().toJson(request));
        // true means one of the four requests was issued, not that it succeeded; the answer comes
        // back through CommonResponseListener. Any other flow type returns false and issues
        // nothing.
        switch (request.type) {
            case GET_NVDM_VERSION:
                logger5.d(tag, "function = doGetNvdmVersion-begin");
                commonMgr.getNvdmVersion();
                logger5.d(tag, "function = doGetNvdmVersion-end");
                return true;
            case GET_CHIP_NAME:
                logger5.d(tag, "function = doGetChipName-begin");
                commonMgr.readChipName();
                logger5.d(tag, "function = doGetChipName-end");
                return true;
            case GET_DEVICE_ROLE:
                logger5.d(tag, "function = doGetDeviceRole-begin");
                commonMgr.getDeviceRole();
                logger5.d(tag, "function = doGetDeviceRole-end");
                return true;
            case GET_DEVICE_TYPE:
                logger5.d(tag, "function = doGetDeviceType-begin");
                commonMgr.getDeviceType();
                logger5.d(tag, "function = doGetDeviceType-end");
                return true;
        }
        return false;
    }
}
