/*
 * Runnable that carries one of three jobs, chosen by the constructor that built it and stored in
 * kind: applying a typeface and style to a TextView, sending a device status notification to every
 * registered listener, or sending a device data notification to them the same way. For both
 * notification jobs the owner is the command executor. Its listener manager's map supplies the
 * listeners, each is cast to DeviceEventListener, and its session's device control receives an SDK
 * message through updateGlobalResult or a direct listener callback. The two executor constructors
 * differ only in parameter order: id then payload gives kind 0, payload then id gives kind 1.
 */
package app.lorvevel.mmi;

import android.graphics.Typeface;
import android.widget.TextView;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.DeviceEventListener;
import common.MsgUtils;
import util.LogUtil;

public final class NotifyDispatchTask implements Runnable {
	/**
	 * Selects the branch in run: 0 is a status notification, 1 is a data notification, and any
	 * other value applies a typeface.
	 */
	public final int kind;
	/**
	 * The executor for kinds 0 and 1, or the Typeface for kind 2.
	 */
	public final Object owner;
	/**
	 * The notify id for kinds 0 and 1, or the typeface style for kind 2.
	 */
	public final int moduleId;
	/**
	 * The raw packet for kinds 0 and 1, or the TextView for kind 2.
	 */
	public final Object data;

	/**
	 * Kind 2 reuses the shared fields, so moduleId holds a style value rather than a module id.
	 */
	public NotifyDispatchTask(TextView textView, Typeface typeface, int style) {
		this.kind = 2;
		data = textView;
		owner = typeface;
		moduleId = style;
	}

	/**
	 * Kind 0: run reads only byte 9 of payload, so the payload must hold at least 10 bytes or run
	 * throws before any listener is reached.
	 */
	public NotifyDispatchTask(MmiCommandExecutor executor, int id, byte[] payload) {
		this.kind = 0;
		owner = executor;
		moduleId = id;
		data = payload;
	}

	/**
	 * Kind 1: payload still includes its 8-byte header, which run strips off.
	 */
	public NotifyDispatchTask(MmiCommandExecutor executor, byte[] payload, int id) {
		this.kind = 1;
		owner = executor;
		data = payload;
		moduleId = id;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				MmiCommandExecutor mmiCommandExecutor =
								(MmiCommandExecutor) owner;
				LorvevelLogger logger = mmiCommandExecutor.logger;
				StringBuilder builder = new StringBuilder();
				builder.append("notifyUpdateDeviceStatus: module id = ");
				int id = moduleId;
				builder.append(id);
				builder.append(", status code = ");
				byte[] payload = (byte[]) data;
				// Byte 9 is both logged and used as the status value passed to every listener
				// below.
				MsgUtils.appendAndLog(builder, payload[9], logger, "LorvevelMmiMgr");
				ListenerManager mmiListenerMgr = mmiCommandExecutor.listenerManager;
				byte status = payload[9];
				// Null entries are skipped. Each non-null entry must be a DeviceEventListener;
				// this branch has no try, so one failing cast stops delivery to the listeners
				// after it.
				Collection listeners = mmiListenerMgr.listeners.values();
				Iterator iterator = listeners.iterator();

				while (iterator.hasNext()) {
					StageSession listener = (StageSession) iterator.next();
					if (listener != null) {
						int notifyId = id;
						byte value = status;
						DeviceEventListener deviceEventListener = (DeviceEventListener) listener;
						Ab1562DeviceControl deviceControl = deviceEventListener.session;
						LorvevelLogger controlLogger = deviceControl.logger;
						LorvevelAncSettings ancSettings = deviceControl.ancSettings;
						controlLogger.d(deviceControl.logTag, "function = notifyUpdateDeviceStatus");
						LorvevelStatusCode lorvevelDeviceGlobalResult;
						// The module id picks which message is built. Ids that match no branch
						// below are logged but send nothing.
						if (notifyId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
							// The raw value is written to the device control's ANC settings before
							// the UI filter index is read back from that device control. The
							// message carries that index, not the raw byte.
							ancSettings.setAncPassthruFilter(value);
							int filterIndex = Ab1562DeviceControl.getUiAncFilterIndex(deviceControl);
							LinkedList arrayList = new LinkedList();
							LorvevelAncSettings settings = new LorvevelAncSettings();
							settings.setFilter(filterIndex);
							double gain;

							// Gain follows the filter family: ANC1 to ANC4 use the ANC gain,
							// PassThrough1 to PassThrough3 use the passthrough gain, and anything
							// else uses 0.0. For example, an index equal to PassThrough2's ordinal
							// fails this test, passes the next one, and reports getPassthruGain().
							if (filterIndex != LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() && filterIndex != LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() && filterIndex != LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() && filterIndex != LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
								if (filterIndex != LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() && filterIndex != LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() && filterIndex != LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
									gain = 0.0D;
									settings.setGain(gain);
								} else {
									gain = ancSettings.getPassthruGain();
									settings.setGain(gain);
								}
							} else {
								gain = ancSettings.getAncGain();
								settings.setGain(gain);
							}

							arrayList.add(settings);
							// The status message wraps a list with a single settings entry.
							LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(arrayList);
							lorvevelDeviceGlobalResult = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult, lorvevelAncStatusMsg);
						} else if (notifyId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
							// Each battery message carries one level and sets the other two slots
							// to -1. Here value goes to master, so slave and box are -1.
							LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
							lorvevelBatteryInfo.setMasterLevel(value);
							lorvevelBatteryInfo.setSlaveLevel(-1);
							lorvevelBatteryInfo.setBoxLevel(-1);
							LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
							lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
							lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
							lorvevelDeviceGlobalResult = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult, lorvevelBaseMsg);
						} else if (notifyId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
							// Partner level goes in the slave slot; master and box are -1.
							LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
							lorvevelBatteryInfo.setMasterLevel(-1);
							lorvevelBatteryInfo.setSlaveLevel(value);
							lorvevelBatteryInfo.setBoxLevel(-1);
							LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
							lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
							lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
							lorvevelDeviceGlobalResult = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult, lorvevelBaseMsg);
						} else if (notifyId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
							// Box level goes in its own slot; master and slave are -1.
							LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
							lorvevelBatteryInfo.setMasterLevel(-1);
							lorvevelBatteryInfo.setSlaveLevel(-1);
							lorvevelBatteryInfo.setBoxLevel(value);
							LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
							lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
							lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
							lorvevelDeviceGlobalResult = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult, lorvevelBaseMsg);
						} else if (notifyId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
							LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
							lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
							boolean connected;
							// Any non-zero byte is reported as connected.
							if (value != 0) {
								connected = true;
							} else {
								connected = false;
							}

							lorvevelBaseMsg.setMsgContent(connected);
							LorvevelStatusCode lorvevelDeviceGlobalResult2 = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult2, lorvevelBaseMsg);
							// The TWS status query runs only after the connected flag has been
							// sent.
							deviceControl.getTwsConnectStatus(null);
							// Only exactly 1 triggers onPartnerConnected. A value of 2 is reported
							// as connected but skips this call.
							if (value == 1) {
								deviceControl.session.connector.onPartnerConnected();
							}
						} else if (notifyId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
							LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
							// The touch value goes through MsgUtils.setMessage rather than through
							// separate setters.
							MsgUtils.setMessage(lorvevelBaseMsg, LorvevelMessageID.TOUCH_STATUS, value);
							LorvevelStatusCode lorvevelDeviceGlobalResult3 = LorvevelStatusCode.STATUS_SUCCESS;
							Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult3, lorvevelBaseMsg);
						}
					}
				}

				return;
			}
			case 1: {
				// The packet needs at least 8 bytes, or copyOfRange throws here before any
				// logging. An 8-byte packet leaves an empty body, and then every branch below
				// except the unknown one throws inside the try.
				byte[] newData = (byte[]) data;
				LorvevelLogger logger = ((MmiCommandExecutor) owner).logger;

				// The first 8 bytes are the packet header.
				byte[] dataC = Arrays.copyOfRange(newData, 8, newData.length);

				// The log line shows the notify type from moduleId, followed by the body without
				// its header.
				MsgUtils.appendAndLog(new StringBuilder("notifyUpdateDeviceData: module id = "), moduleId, logger, "LorvevelMmiMgr");
				LogUtil.logBytes(dataC, "", new StringBuilder("notifyUpdateDeviceData: data = "), logger, "LorvevelMmiMgr");

				MmiCommandExecutor mmiCommandExecutor =
								(MmiCommandExecutor) owner;
				int notifyType = moduleId;
				Collection collection = mmiCommandExecutor.listenerManager.listeners.values();
				Iterator iterator = collection.iterator();

				while (iterator.hasNext()) {
					StageSession connectParam = (StageSession) iterator.next();
					if (connectParam != null) {
						DeviceEventListener deviceEventListener = (DeviceEventListener) connectParam;
						Ab1562DeviceControl deviceControl = deviceEventListener.session;
						deviceControl.logger.d(deviceControl.logTag, "function = notifyUpdateDeviceData");

						// An exception caused by a short body is caught per listener and logged on
						// that listener's device control, and the loop goes on to the next
						// listener.
						try {
							int value;
							if (notifyType == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
								deviceEventListener.notifyPairingModeState(dataC[0]);
							} else if (notifyType == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
								// Link status layout: byte 0 is the state, byte 1 the second
								// value, bytes 2 to 7 a six-byte address, and bytes 8 to 37 a
								// 30-byte info block. copyOfRange pads with zeros past the end, so
								// a 10-byte body gives info of 30 bytes with its last 28 zero. A
								// body shorter than 8 bytes makes the info copy throw.
								byte state = dataC[0];
								value = dataC[1];
								byte[] address = Arrays.copyOfRange(dataC, 2, 8);
								byte[] info = Arrays.copyOfRange(dataC, 8, 38);
								deviceEventListener.notifyLinkDeviceStatus(state, (byte) value, address, info);
							} else if (notifyType == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
								LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
								lorvevelBaseMsg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
								lorvevelBaseMsg.setMsgContent(dataC);
								LorvevelStatusCode lorvevelDeviceGlobalResult = LorvevelStatusCode.STATUS_SUCCESS;
								Ab1562DeviceControl.updateGlobalResult(deviceControl, lorvevelDeviceGlobalResult, lorvevelBaseMsg);
							}
						} catch (Exception e) {
							deviceControl.logger.e(e);
						}
					}
				}

				return;
			}
			// Any kind other than 0 or 1 lands here, and only the TextView constructor sets such a
			// kind.
			default:
				((TextView) data).setTypeface((Typeface) owner, moduleId);
		}
	}
}
