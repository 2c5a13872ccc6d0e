package jielicmd

import android.bluetooth.BluetoothDevice
import android.support.v4.media.session.n_2
import errors.ErrorHandler
import voice.BaseCommand
import voice.BluetoothError

/* Hands the answer (or the error) of one RCSP command to the callback that sent it. */
class CommandCallbackAdapter(val callback: n_2) : ErrorHandler, callback.ErrorHandler {
    override fun onBluetoothError(device: BluetoothDevice?, error: BluetoothError?) {
        callback.onBluetoothError(device, error)
    }

    override fun onDeviceState(device: BluetoothDevice?, command: BaseCommand?) {
        callback.onDeviceState(device, command)
    }

    override fun onCommandResponse(device: BluetoothDevice?, cmd: BaseCommand?) = onDeviceState(device, cmd)

    override fun onError(device: BluetoothDevice?, error: BluetoothError?) = onBluetoothError(device, error)
}
