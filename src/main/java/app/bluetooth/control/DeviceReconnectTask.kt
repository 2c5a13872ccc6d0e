package app.bluetooth.control

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.audio.search.AudioSearchState
import app.bluetooth2.BluetoothCallback
import logging.AudioLogger
import scan.ScanResult2
import java.util.Calendar

/**
 * Reconnects the device of a running update after it rebooted: its steps run on [handler]
 * (MessageDispatcher kind 0: 37973 a step, 37974 the overall timeout, 37975 a connect timeout).
 * A step connects the device when the system already has it, or searches for it; a device found
 * with the awaited address is connected.
 */
class DeviceReconnectTask(@JvmField val audioSearchState: AudioSearchState) : BluetoothCallback {
    @JvmField
    val context: Context = audioSearchState.context

    @JvmField
    val handler = Handler(Looper.getMainLooper(), MessageDispatcher(this, 0))

    @JvmField
    var reconnectInfo: ReconnectInfo? = null

    @JvmField
    var beginTime = 0L

    /** The device's answer to the reboot command: 1 when it comes back in update mode. */
    @JvmField
    var result = 0

    fun currentInfo(): ReconnectInfo? = reconnectInfo

    fun isRunning(): Boolean = handler.hasMessages(37974)

    fun isWaitingForUpdate(): Boolean = reconnectInfo != null

    fun getLeftTime(): Long {
        val left = TIMEOUT - (Calendar.getInstance().timeInMillis - beginTime)
        return if (left < 0L) 0L else left
    }

    fun connectDevice(device: BluetoothDevice) {
        val info = reconnectInfo ?: return
        AudioLogger.d(TAG, "connectDevice", "device : $device, $info")
        info.state = 2
        stopScan()
        handler.removeMessages(37975)
        handler.sendEmptyMessageDelayed(37975, 30000L)
        audioSearchState.connectBluetoothDevice(device)
    }

    fun stopScan() {
        if (audioSearchState.isScanning || audioSearchState.isDiscovering) {
            audioSearchState.stopDeviceScan()
        }
    }

    fun stopReconnectTask() {
        AudioLogger.d(TAG, "stopReconnectTask", "" + reconnectInfo)
        handler.removeMessages(37973)
        handler.removeMessages(37974)
        handler.removeMessages(37975)
        reconnectInfo = null
        result = 0
        stopScan()
    }

    override fun onDeviceFound(device: BluetoothDevice, result: ScanResult2) {
        val info = reconnectInfo ?: return
        if (info.state != 2 && device.address == info.address) {
            connectDevice(device)
        }
    }

    /** What is reconnected: the address, the link it had (type) and the way to connect it. */
    class ReconnectInfo(@JvmField val address: String) {
        /** 0 idle, 2 connecting. */
        @JvmField
        var state = 0

        /** 0 BLE, 1 classic (SPP). */
        @JvmField
        var type = 0

        @JvmField
        var connectWay = 0

        @JvmField
        var isForceBle = false

        override fun toString(): String =
            "ReconnectInfo{address=$address, state=$state, type=$type, connectWay=$connectWay, isForceBle=$isForceBle}"
    }

    companion object {
        private const val TAG = "DeviceReConnectManager"
        const val TIMEOUT = 65000L

        /** A connect attempt took too long: the next step searches again. */
        @JvmStatic
        fun handleConnectTimeout(task: DeviceReconnectTask, address: String) {
            AudioLogger.w(TAG, "handleConnectTimeout", "address : $address")
            task.handler.removeMessages(37973)
            task.handler.sendEmptyMessage(37973)
        }
    }
}
