package device

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.audio.LorvevelConnector
import app.fota.LorvevelCallbackListener
import app.lorvevel.control.SdkManager

/**
 * The Lorvevel device session of the plugin: the bonded devices the bridge knows, the headset
 * picked for connecting (device, address), the connector that opens its link, and the listener
 * that reads its device info.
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
    var connectHandler: LorvevelConnector? = null
    val deviceInfoListener = LorvevelCallbackListener(this, 2)

    fun attach(context: Context) {
        this.context = context
        connectHandler = LorvevelConnector(SdkManager.instance, context)
    }
}
