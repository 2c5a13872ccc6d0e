package app.bluetooth2

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import app.bluetooth.connect.AclReceiver

/**
 * Base of the OTA engine's Bluetooth side: the adapter, the engine's listeners and the receiver
 * (AclReceiver kind 7) that tells them when the adapter is switched on or off.
 */
abstract class ScanBase(context: Context) : AutoCloseable {
    @JvmField
    val context: Context = context.applicationContext ?: context

    @JvmField
    val tag: String = javaClass.simpleName

    @JvmField
    val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    @JvmField
    val dispatcher = CallbackManager()

    @JvmField
    val eventDispatcher = dispatcher

    /** Whether the phone can search for LE devices. */
    @JvmField
    val scanFlag: Boolean = this.context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    private val adapterReceiver = AclReceiver(this, 7)

    init {
        registerReceiver(adapterReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    protected fun registerReceiver(receiver: android.content.BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    protected fun unregisterReceiver(receiver: android.content.BroadcastReceiver) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    open fun release() {
        unregisterReceiver(adapterReceiver)
    }

    override fun close() = release()
}
