package app.audio

import android.bluetooth.BluetoothDevice
import app.callback2.BtCallbackAdapter

/*
 * Queued on the RCSP manager while OtaConnectController holds a device: when that device resets,
 * the controller connects it again.
 */
class DeviceReconnectTask(val controller: OtaConnectController) : BtCallbackAdapter() {

    override fun onDeviceReset(dev: BluetoothDevice) {
        val device = controller.device
        if (device != null && device.address == dev.address) {
            controller.connect(device)
        }
    }
}
