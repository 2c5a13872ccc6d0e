package app.audio

import android.bluetooth.BluetoothDevice

/* A headset found by the device search. */
class ScannedDevice(val bluetoothDevice: BluetoothDevice)
