/*
 * Routes Lorvevel SDK results to an owner chosen by kind. EQ read results (kind 0) and EQ write
 * acknowledgements (kind 1) go to an EqManager's callback, and device info for any other kind goes
 * to a DeviceSession's info callback. owner is cast to the expected type only when a result
 * arrives, so it must match kind. The EQ paths catch exceptions and still reply, with a false flag
 * instead of data.
 */
package app.fota

import app.lorvevel.control.SdkManager
import app.audio.ChipVendor
import app.audio.DeviceInfo
import device.DeviceSession
import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg
import com.lorvevel.sdk.api.message.LorvevelEQSettings
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import java.util.LinkedList

/**
 * Lorvevel SDK listener whose role is chosen by [kind]:
 *  - 0: result of reading all EQ settings, reported through an [EqManager]
 *  - 1: result of setting an EQ setting, reported through an [EqManager]
 *  - any other value: device info, reported through a [DeviceSession]
 */
class LorvevelCallbackListener(
    val owner: Any,
    val kind: Int
) : LorvevelDeviceListener {

    override fun onChanged(status: LorvevelStatusCode?, data: LorvevelBaseMsg?) {
        when (kind) {
            0 -> {}

            // EQ setting written: report the category id of the applied setting
            1 -> {
                // These are the values reported when the status is not success or reading the
                // message fails: id 0 and no acknowledgement.
                var nextId = 0
                var didAck = false
                try {
                    if (status == LorvevelStatusCode.STATUS_SUCCESS) {
                        val msg = data as LorvevelEQStatusMsg
                        @Suppress("UNCHECKED_CAST")
                        val settingsList = msg.msgContent as LinkedList<LorvevelEQSettings>
                        // Only the first setting in the message is reported.
                        nextId = settingsList[0].categoryId
                        // This is set after nextId, so an exception before this point leaves
                        // didAck false.
                        didAck = true
                    }
                } catch (e: Exception) {
                    nextId = 0
                }
                // The cast is outside the try, so an owner that is not an EqManager throws here.
                val manager = owner as EqManager
                manager.callback?.sendEqSettingReply(nextId, didAck)
            }

            else -> {}
        }
    }

    override fun onRead(status: LorvevelStatusCode?, data: LorvevelBaseMsg?) {
        when (kind) {
            // EQ read: convert all settings and report them
            0 -> {
                val manager = owner as EqManager
                var didAck = false
                var entries: ArrayList<Map<String, Any>>? = null
                try {
                    if (status == LorvevelStatusCode.STATUS_SUCCESS) {
                        // On success the whole message is converted; a message that is not an EQ
                        // status message, or a failed conversion, ends in the catch.
                        entries = EqManager.convertEqSettings(manager, data as LorvevelEQStatusMsg)
                        didAck = true
                    }
                } catch (e: Exception) {
                    // entries stays null; didAck stays false
                }
                // A failed read reports null entries with false, never an empty list.
                manager.callback?.sendAllEqData(entries, didAck)
            }

            1 -> { /* no-op */ }

            // Device info response
            else -> {
                val session = owner as DeviceSession
                when (status) {
                    LorvevelStatusCode.STATUS_SUCCESS -> {
                        val msg = data as LorvevelDeviceInfoMsg
                        @Suppress("UNCHECKED_CAST")
                        val devices = msg.msgContent as LinkedList<LorvevelDevice>
                        // Only the first device in the message is used.
                        val lorvevelDevice = devices[0]

                        val info = DeviceInfo()
                        lorvevelDevice.deviceName?.let { info.name = it }
                        lorvevelDevice.deviceMAC?.let { info.mac = it }
                        lorvevelDevice.firmwareVer?.let { info.firmwareVersion = it }
                        // The first five characters of the mid are parsed as the model id, so
                        // "12345AB" gives 12345; a non-numeric prefix leaves modelId unset.
                        lorvevelDevice.deviceMid?.let { mid ->
                            mid.subSequence(0, 5).toString().toIntOrNull()?.let {
                                info.modelId = it
                            }
                        }
                        // The chip type comes from the SDK manager rather than from the message.
                        info.chipType = SdkManager.instance.chipType.name
                        info.chipVendor = ChipVendor.Lorvevel
                        info.connected = true
                        session.infoCallback?.onDeviceInfo(info)
                    }

                    else -> {
                        // Not successful: deliver an empty DeviceInfo.
                        session.infoCallback?.onDeviceInfo(DeviceInfo())
                    }
                }
            }
        }
    }
}
