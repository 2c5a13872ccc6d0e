package app.audio

import android.bluetooth.BluetoothDevice
import app.bluetooth.rcsp.BluetoothRcspManager
import app.callback2.BtCallbackAdapter

/*
 * Queued on the RCSP manager while OtaConnectController connects: once the controller's device is
 * ready (linked and its target info read), reports that device's info to the controller's listener.
 */
class DeviceReconnectTask(val controller: OtaConnectController) : BtCallbackAdapter() {

    override fun onDeviceReady(dev: BluetoothDevice) {
        val device = controller.device
        if (device == null || device.address != dev.address) {
            return
        }
        val targetInfo = BluetoothRcspManager.getInstance().getDeviceInfo(dev)
        val info = DeviceInfo()
        info.name = device.name ?: ""
        info.mac = device.address
        info.chipVendor = ChipVendor.Jieli
        if (targetInfo != null) {
            info.firmwareVersion = targetInfo.softVerName ?: targetInfo.firmwareVersion.toString()
            info.modelId = targetInfo.pid
            info.chipType = targetInfo.chipType.toString()
            info.connected = true
        }
        controller.listener?.onDeviceInfo(info)
    }
}
