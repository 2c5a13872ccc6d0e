/*
 * Answers commands from a connected device: for opcode 255, the data parameter is parsed and any
 * parsed result goes to the controller on the main thread, and a type-2 command is answered with
 * status 0 and an empty payload, with or without data.
 */
package app.audio

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import app.bluetooth.connect.RcspDispatcher
import app.bluetooth.rcsp.BluetoothRcspManager
import app.callback2.BtCallbackAdapter
import transfer.DataCommand
import app.util.BaseController
import command.DataParam
import voice.BaseCommand
import voice.RawPayload

class DeviceAdvertisementHandler(val deviceCallback: OtaConnectController) :
    BtCallbackAdapter() {

    override fun onCommandReceived(device: BluetoothDevice, command: BaseCommand) {
        val connection: RcspDispatcher = BluetoothRcspManager.getInstance().connection
        if (command.opCode == 255) {
            val deviceCommand = command as DataCommand
            val commandType = deviceCommand.type
            val payload = deviceCommand.param as DataParam?
            if (payload != null) {
                val data = BaseController.parseOnlyCommand(payload.data!!)
                if (data != null) {
                    // Posting to the main looper runs onCommandData on the UI thread rather than
                    // on the thread that delivered the Bluetooth callback.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { deviceCallback.onCommandData(data) }
                }
                if (commandType == 2) {
                    val emptyData = ByteArray(0)
                    // The received command object is reused as the reply, its payload swapped for
                    // an empty one so nothing is echoed back.
                    deviceCommand.payload = RawPayload(0).also { it.data = emptyData }
                    deviceCommand.status = 0
                    connection.sendCommandResponse(device, deviceCommand)
                }
            } else if (commandType == 2) {
                val emptyData = ByteArray(0)
                deviceCommand.payload = RawPayload(0).also { it.data = emptyData }
                deviceCommand.status = 0
                connection.sendCommandResponse(device, deviceCommand)
            }
        }
    }
}
