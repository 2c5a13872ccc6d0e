/*
 * Forwards every OTA callback to mCallback while keeping the parent's reconnect state in
 * progressState. onNeedReconnect stores the address, its saved key and the ready flag. onReboot
 * maps the address to that key in DeviceHistoryManager if reconnecting, then clears the state;
 * onCancel clears it without mapping.
 */
package app.audio.search

import app.bluetooth.DeviceHistoryManager
import ota.OtaCallback
import voice.BluetoothError

class StateResetCallback(val mCallback: OtaCallback, val mParent: AudioSearchState) : OtaCallback {
    override fun onProgress(stage: Int, progress: Float) {
        mCallback.onProgress(stage, progress)
    }

    override fun onReboot() {
        if (mParent.progressState.isReconnecting) {
            DeviceHistoryManager.getInstance().mapDeviceAddress(mParent.progressState.address as String, mParent.progressState.addressKey as String)
        }
        mParent.progressState.isReconnecting = false
        mParent.progressState.address = ""
        mParent.progressState.addressKey = ""
        mCallback.onReboot()
    }

    override fun onStart() {
        mCallback.onStart()
    }

    override fun onError(error: BluetoothError) {
        // Unlike onCancel, an error leaves the reconnect state as it is.
        mCallback.onError(error)
    }

    override fun onCancel() {
        mParent.progressState.isReconnecting = false
        mParent.progressState.address = ""
        mParent.progressState.addressKey = ""
        mCallback.onCancel()
    }

    override fun onNeedReconnect(address: String, ready: Boolean) {
        // A false ready means the next onReboot skips the address mapping.
        mParent.progressState.isReconnecting = ready
        mParent.progressState.address = address
        mParent.progressState.addressKey = DeviceHistoryManager.getStringPref(address)
        mCallback.onNeedReconnect(address, ready)
    }
}
