/*
 * Routes Bluetooth profile proxy events to one of four owners, chosen by `id` when the listener is
 * built. Each branch casts `target` to its owner type. It then stores the proxy on connect and
 * clears it on disconnect, for A2DP (profile 2) and, in some branches, headset (profile 1). The
 * branches differ in extra work: the device-state owner resets its pending-request flags and
 * notifies a notifier, while the presenter marks A2DP as started and runs its completion check.
 * The SPP owner keeps the proxy at class level and reports it once ready.
 */
package app.bluetooth.connect

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.util.Log
import app.audio.AudioDeviceSearchPresenter
import app.audio.search.AudioSearchState
import logging.AudioLogger
import spp.SppClient as LorvevelSppClient
import logging.LogUtil
import com.lorvevel.liblogger.LorvevelLogger
import com.jieli.bluetooth.utils.JL_Log

/**
 * `id` must match the runtime type of `target`: 0 means BluetoothDeviceState, 1
 * AudioDeviceSearchPresenter, 2 AudioSearchState, and any other value LorvevelSppClient. A
 * mismatch throws ClassCastException at the cast inside either callback.
 */
class BluetoothProfileListener(@JvmField val target: Any?, @JvmField val id: Int) : BluetoothProfile.ServiceListener {

    override fun onServiceConnected(profile: Int, bluetoothProfile: BluetoothProfile?) {
        when (this.id) {
            0 -> {
                val connector = this.target as BluetoothDeviceState
                JL_Log.i("Bluetooth_Rcsp", "------------onServiceConnected--------profile=$profile")
                // 2 is BluetoothProfile.A2DP and 1 is BluetoothProfile.HEADSET. The matching
                // pending flag is reset as soon as its proxy arrives.
                if (2 == profile) {
                    connector.a2dp = bluetoothProfile as BluetoothA2dp?
                    connector.a2dpRequestPending = false
                } else if (1 == profile) {
                    connector.headset = bluetoothProfile as BluetoothHeadset?
                    connector.headsetRequestPending = false
                }
                // The notifier is called for every profile value, including ones not stored above,
                // and receives the raw proxy.
                connector.notifier.onServiceStateChanged(true, profile, bluetoothProfile)
            }
            1 -> {
                val presenter = this.target as AudioDeviceSearchPresenter
                // Only A2DP is handled in this branch. isA2dpStarted is set before
                // checkSearchComplete runs, so the check runs with the flag already true.
                if (profile == 2) {
                    presenter.a2dpProfile = bluetoothProfile as BluetoothA2dp?
                    presenter.isA2dpStarted = true
                    presenter.checkSearchComplete()
                }
            }
            2 -> {
                val searchState = this.target as AudioSearchState
                AudioLogger.log(searchState.logTag, "onServiceConnected", "profile : $profile")
                // Profiles other than 1 and 2 are logged but not stored.
                if (2 == profile) {
                    searchState.a2dp = bluetoothProfile as BluetoothA2dp?
                } else if (1 == profile) {
                    searchState.headset = bluetoothProfile as BluetoothHeadset?
                }
            }
            else -> {
                val sppClient = this.target as LorvevelSppClient
                // The cast of sppClient.logger to LorvevelLogger throws if the logger has any
                // other type.
                LogUtil.log("function = onServiceConnected, variable = profile is ", profile, sppClient.logger as LorvevelLogger, "LorvevelSPP")
                if (profile == 2) {
                    // a2dpProfile is held at class level, so every LorvevelSppClient shares the most
                    // recently connected proxy.
                    LorvevelSppClient.a2dpProxy = bluetoothProfile as BluetoothA2dp?
                    LorvevelSppClient.onA2dpProxyReady(sppClient, sppClient.device.address)
                }
            }
        }
    }

    /**
     * Mirrors onServiceConnected per id: each branch nulls the same fields it filled there.
     */
    override fun onServiceDisconnected(profile: Int) {
        when (this.id) {
            0 -> {
                val connector = this.target as BluetoothDeviceState
                JL_Log.i("Bluetooth_Rcsp", "------------onServiceDisconnected--------")
                // Both the proxy and its pending flag are cleared, so a new proxy request can be
                // made afterwards.
                if (2 == profile) {
                    connector.a2dp = null
                    connector.a2dpRequestPending = false
                } else if (1 == profile) {
                    connector.headset = null
                    connector.headsetRequestPending = false
                }
                // Disconnects are reported with `false` and a null proxy, again for any profile
                // value.
                connector.notifier.onServiceStateChanged(false, profile, null)
            }
            1 -> {
                // Here the proxy is cleared only for A2DP, and isA2dpStarted is left as it was.
                if (profile == 2) {
                    val presenter = this.target as AudioDeviceSearchPresenter
                    presenter.a2dpProfile = null
                    Log.d("AudioDeviceSearchPresenter", "mA2dpProfileServiceListener.onServiceDisconnected")
                }
            }
            2 -> {
                // Unlike id 1, this branch also clears the headset proxy.
                val searchState = this.target as AudioSearchState
                AudioLogger.log(searchState.logTag, "onServiceDisconnected", "profile : $profile")
                if (2 == profile) {
                    searchState.a2dp = null
                } else if (1 == profile) {
                    searchState.headset = null
                }
            }
            else -> {
                val sppClient = this.target as LorvevelSppClient
                LogUtil.log("function = onServiceDisconnected, variable = profile is ", profile, sppClient.logger as LorvevelLogger, "LorvevelSPP")
                if (profile == 2) {
                    // Clearing the shared proxy affects every LorvevelSppClient, not just this one.
                    LorvevelSppClient.a2dpProxy = null
                }
            }
        }
    }
}
