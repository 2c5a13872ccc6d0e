package device

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.audio.AudioDeviceSearchPresenter
import app.fota.LorvevelCallbackListener

/**
 * The Lorvevel device session of the plugin: the bonded devices the bridge knows, the headset
 * picked for connecting (device, address), the profile search that connects it (connectHandler),
 * and the listener that reads its device info.
 */
class DeviceSession {

    var context: Context? = null
    var devices: ArrayList<BluetoothDevice> = ArrayList()
    var device: BluetoothDevice? = null
        set(value) {
            field = value
            address = value?.address
        }
    var address: String? = null
    var connectHandler: AudioDeviceSearchPresenter? = null
    val deviceInfoListener = LorvevelCallbackListener(this, 2)

    fun attach(context: Context) {
        this.context = context
        connectHandler = AudioDeviceSearchPresenter(context)
    }
}
