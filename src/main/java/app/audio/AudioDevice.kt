/*
 * Pairs a Bluetooth device with whether it uses A2DP and its chip vendor.
 */
package app.audio

import android.bluetooth.BluetoothDevice

data class AudioDevice(val device: BluetoothDevice, val isA2dpDevice: Boolean, val chipVenderType: ChipVendor)
