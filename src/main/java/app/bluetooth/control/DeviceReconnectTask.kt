package app.bluetooth.control

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.audio.search.AudioSearchState
import app.bluetooth2.BluetoothCallback
import java.util.Calendar
import logging.AudioLogger
import scan.ScanResult2

/**
 * Finds the headset again after it rebooted during an update: among the connected devices or by
 * scanning, within 65 s of the start. The steps run on [handler] in MessageDispatcher kind 0:
 * 37973 one step, 37974 the overall timeout, 37975 the timeout of one connect. It listens to the
 * engine's search: a found device with the awaited address is connected.
 */
class DeviceReconnectTask(@JvmField val context: Context, @JvmField val audioSearchState: AudioSearchState) : BluetoothCallback {
    @JvmField val handler = Handler(Looper.getMainLooper(), MessageDispatcher(this, 0))

    /** Set by the update while it waits for the headset to come back; null otherwise. */
    @JvmField var reconnectInfo: ReconnectInfo? = null

    @JvmField var beginTime = 0L

    /** The headset's answer to the reboot command: 1 when it comes back to go on with the update. */
    @JvmField var result = 0

    fun currentInfo(): ReconnectInfo? = reconnectInfo

    fun isWaitingForUpdate(): Boolean = reconnectInfo != null

    fun isRunning(): Boolean = handler.hasMessages(37974)

    fun getLeftTime(): Long = 65000L - (Calendar.getInstance().timeInMillis - beginTime)

    fun stopScan() {
        audioSearchState.stopBLEScan()
        audioSearchState.stopDeviceScan()
    }

    fun connectDevice(device: BluetoothDevice) {
        val info = reconnectInfo ?: return
        info.state = 2
        AudioLogger.d("DeviceReConnectManager", "connectDevice", "$device, $info")
        handler.removeMessages(37975)
        handler.sendEmptyMessageDelayed(37975, 30000L)
        audioSearchState.connectBluetoothDevice(device)
    }

    fun stopReconnectTask() {
        AudioLogger.d("DeviceReConnectManager", "stopReconnectTask", "" + reconnectInfo)
        reconnectInfo = null
        beginTime = 0L
        handler.removeMessages(37973)
        handler.removeMessages(37974)
        handler.removeMessages(37975)
        stopScan()
    }

    override fun onDeviceFound(device: BluetoothDevice, result: ScanResult2) {
        val info = reconnectInfo ?: return
        if (info.state != 2 && device.address == info.address) {
            stopScan()
            connectDevice(device)
        }
    }

    companion object {
        /**
         * A connect that timed out is retried with a new step unless the headset came up meanwhile;
         * the overall timeout still bounds the retries.
         */
        @JvmStatic
        fun handleConnectTimeout(task: DeviceReconnectTask, address: String?) {
            val connected = task.audioSearchState.findConnectedDevice()
            if (connected != null && connected.address == address) {
                return
            }
            task.handler.removeMessages(37973)
            task.handler.sendEmptyMessage(37973)
        }
    }
}
