package plugin

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.audio.ChipVendor
import app.audio.DeviceInfo
import app.audio.OtaConnectController
import app.audio.ResultSink
import app.audio.search.OtaTask
import app.bluetooth.ChannelHandler
import app.bridge2.DelegatingHandler
import app.connection.ConnectionState
import app.eq.EqReplySender
import app.fota.EqManager
import app.fota.FotaUpdater
import bridge.PluginCallbacks
import channel.MessageChannelSender
import device.BluetoothSession
import device.DeviceSession
import plugin.config.PluginDependencies

/**
 * The plugin's delegate: holds the engine binding, the message channel, the device the engine
 * side asked for and the per-vendor managers that the message handler (t_2 kind 8) works
 * through, and sends the answers back to the engine side.
 */
class DeviceBridge(val context: Context, val binding: PluginDependencies) : EqReplySender {

    lateinit var messageChannel: MessageChannelSender

    var session: DeviceSession? = null
    val devices = ArrayList<BluetoothDevice>()

    var eqManager: EqManager? = null
    /* Sends the EQ answers (replyAllEqData, replyEqSetting) through this bridge. */
    val eqListener = DelegatingHandler(this, 0)

    var connectName: String? = null
    var connectMac: String? = null
    var connectModelName: String? = null
    var connectModel: Int = 0
    var chipVendor: ChipVendor? = null

    var jieliManager: OtaConnectController? = null
    /* Sends the headset's connection states, device info and command answers to the engine side. */
    var connectionListener: m9.c_2? = object : m9.c_2 {
        override fun b(value: Int) {}

        override fun d(error: m9.b_2) {}

        override fun g(state: ConnectionState) = reply("replyAndroidConnect", mapOf("state" to state.name))

        override fun j(data: ByteArray) = reply("replyCommonCommand", data)

        override fun l(value: Int) {}

        /* The keys of a replyAndroidDeviceSearch entry. */
        override fun m(info: DeviceInfo) = reply("replyAndroidDeviceInfo", mapOf("name" to info.name, "mac" to info.mac,
            "version" to info.firmwareVersion, "model" to info.modelId, "chipType" to info.chipType, "chipVenderType" to info.chipVendor.value))

        override fun n(position: Int, offset: Float) {}
    }
    var jieliEq: ChannelHandler? = null

    var scanner: BluetoothSession? = null
    /* Sends the search's answer to the engine side and ends the search. */
    val scanListener = object : ResultSink {
        override fun send(message: Map<String, Any>) = sendToFlutter(message)

        override fun close() = cancelSearch()
    }

    val otaListener = PluginCallbacks(this, 0)
    var lorvevelOta: FotaUpdater? = null
    var jieliOta: OtaTask? = null

    fun cancelSearch() {
        scanner?.cancel()
        scanner = null
    }

    fun reply(method: String, payload: Any) = sendToFlutter(mapOf("method" to method, "payload" to payload))

    fun sendToFlutter(message: Map<String, Any?>) {
        messageChannel.send(message, null)
    }

    override fun send(message: Map<String, Any?>) = sendToFlutter(message)
}
