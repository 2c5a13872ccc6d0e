package upgrade

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.audio.search.AudioSearchState
import app.audio.search.OtaTask

/**
 * The OTA engine as the app drives it: the update it runs for, the device it updates and that
 * device's link events.
 */
abstract class BaseOtaManager(context: Context) : AudioSearchState(context) {
    var currentTask: OtaTask? = null

    /** The device the update runs on; its data path is opened. */
    fun setTargetDevice(device: BluetoothDevice?) {
        selectDevice(device)
        if (device != null) {
            connect(device, true)
        }
    }

    fun onConnectionChanged(device: BluetoothDevice?, status: Int) = handleConnection(device, status)
}
