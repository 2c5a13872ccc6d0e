package ota

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import app.bluetooth.connect.CallbackDispatcher
import app.bluetooth.rcsp.BluetoothRcspManager
import upgrade.BaseOtaManager

/**
 * The JieLi update manager of the app: the engine runs over the RCSP manager's link. It writes
 * through the link's BLE or SPP connector, and hears the link's data and connection events
 * through its CallbackDispatcher (kind 4) on the link's notifier.
 */
class OtaManager(context: Context) : BaseOtaManager(context) {
    val rcspManager: BluetoothRcspManager = BluetoothRcspManager.getInstance()

    private val linkListener = CallbackDispatcher(this, 4)

    init {
        rcspManager.connectionManager.notifier.addIfAbsent(linkListener)
    }

    override fun findConnectedDevice(): BluetoothDevice? = rcspManager.getConnectedDevice()

    override fun sendDataToDevice(device: BluetoothDevice, data: ByteArray): Boolean {
        val client = rcspManager.connectionManager
        return if (client.bleConnector.isConnected(device)) {
            client.bleConnector.write(device, client.config.serviceUuid(), client.config.writeUuid(), data)
        } else {
            client.sppConnector.isConnected(device) && client.sppConnector.write(device, data)
        }
    }

    override fun connectBluetoothDevice(device: BluetoothDevice) {
        rcspManager.connectionManager.connectBtDevice(device)
    }

    override fun disconnectBluetoothDevice(device: BluetoothDevice) {
        rcspManager.connectionManager.disconnectBtDevice(device)
    }

    override fun getConnectedBluetoothGatt(device: BluetoothDevice?): BluetoothGatt =
        rcspManager.connectionManager.bleConnector.getGatt(device)

    override fun release() {
        rcspManager.connectionManager.notifier.removeItem(linkListener)
        super.release()
    }
}
