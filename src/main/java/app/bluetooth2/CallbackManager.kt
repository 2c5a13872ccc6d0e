package app.bluetooth2

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import ota.OtaCallback
import scan.ScanResult2
import voice.BluetoothError

/**
 * The OTA engine's listeners: the update callbacks in [queue] and the Bluetooth listeners in
 * [listeners]. Each event goes to a copy of its list on the main thread, so a listener may
 * register or leave while it is told.
 */
class CallbackManager : OtaCallback, BluetoothCallback {
    @JvmField
    val queue = ArrayList<OtaCallback>()

    @JvmField
    val listeners = ArrayList<BluetoothCallback>()

    private val mainHandler = Handler(Looper.getMainLooper())

    val callbacks: ArrayList<OtaCallback>
        get() = queue

    private fun post(event: (OtaCallback) -> Unit) {
        val copy = synchronized(queue) { ArrayList(queue) }
        mainHandler.post { copy.forEach(event) }
    }

    private fun notify(event: (BluetoothCallback) -> Unit) {
        val copy = synchronized(listeners) { ArrayList(listeners) }
        mainHandler.post { copy.forEach(event) }
    }

    fun addListener(listener: BluetoothCallback) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }
    }

    fun removeListener(listener: BluetoothCallback) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    fun dispatchError(error: BluetoothError) = onError(error)

    override fun onStart() = post { it.onStart() }

    override fun onNeedReconnect(address: String, ready: Boolean) = post { it.onNeedReconnect(address, ready) }

    override fun onProgress(stage: Int, progress: Float) = post { it.onProgress(stage, progress) }

    override fun onReboot() = post { it.onReboot() }

    override fun onCancel() = post { it.onCancel() }

    override fun onError(error: BluetoothError) = post { it.onError(error) }

    override fun onScanResultsFlag(enabled: Boolean, hasBle: Boolean) = notify { it.onScanResultsFlag(enabled, hasBle) }

    override fun onA2dpStateChanged(device: BluetoothDevice, state: Int) = notify { it.onA2dpStateChanged(device, state) }

    override fun onHfpStateChanged(device: BluetoothDevice, state: Int) = notify { it.onHfpStateChanged(device, state) }

    override fun onDeviceFound(device: BluetoothDevice, result: ScanResult2) = notify { it.onDeviceFound(device, result) }

    /** A reconnect the update needs: the Bluetooth listeners hear of it, and the update callbacks as onNeedReconnect. */
    override fun onReconnectResult(address: String?, isSpp: Boolean) {
        notify { it.onReconnectResult(address, isSpp) }
        post { it.onNeedReconnect(address ?: "", isSpp) }
    }

    override fun onUpgradeRequired(device: BluetoothDevice) = notify { it.onUpgradeRequired(device) }

    override fun onConnection(device: BluetoothDevice?, status: Int) = notify { it.onConnection(device, status) }
}
