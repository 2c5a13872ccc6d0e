/*
 * Acts as a Flutter plugin that, on engine attach, builds a DeviceBridge and wires a device
 * session and an EQ manager into it. It then exposes the bridge over a binary message channel and
 * answers simple calls on a method channel. The bridge is the shared hub: the session reuses the
 * bridge's device list and connection listener, and the EQ manager reports through the bridge's
 * eqListener. onAttachedToEngine must run before onDetachedFromEngine because delegate is
 * lateinit.
 */
package app.headphones

import android.os.Build
import app.audio.HistoryStore
import app.fota.LorvevelCallbackListener
import app.fota.EqManager
import channel.MessageChannelSender
import channel.ReplyResult
import com.google.firebase.storage.t_2
import device.DeviceSession
import messaging.BinaryCodec
import messaging.ChannelRegistration
import messaging.MessageCodec
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult
import plugin.DeviceBridge
import plugin.config.PluginDependencies
import plugin.config.PluginLifecycle

class HeadphonesSettingsPlugin : PluginLifecycle, MethodCallHandler {

    lateinit var delegate: DeviceBridge

    override fun onAttachedToEngine(flutterPluginBinding: PluginDependencies) {
        delegate = DeviceBridge(flutterPluginBinding.context, flutterPluginBinding)

        // The session receives the bridge's devices and listener before attach(context), so it is
        // fully wired when it starts using the context.
        val session = DeviceSession()
        delegate.session = session
        session.devices = delegate.devices
        session.listener = delegate.connectionListener
        session.attach(flutterPluginBinding.context)

        val eq = EqManager()
        eq.deviceListener = LorvevelCallbackListener(eq, 0)
        eq.infoListener = LorvevelCallbackListener(eq, 1)
        delegate.eqManager = eq
        eq.callback = delegate.eqListener

        // Messages on this channel are dispatched on a task queue made by the binding's handler.
        val taskQueue = flutterPluginBinding.handler.makeTaskQueue(MessageCodec())
        val channel = MessageChannelSender(flutterPluginBinding.handler, "com.jvckenwood.ms.victor-headphones-setting-app/messagechannel", BinaryCodec.INSTANCE, taskQueue)
        delegate.messageChannel = channel
        channel.setHandler(t_2(delegate, 8))

        val registration = ChannelRegistration(flutterPluginBinding.handler, "bluetooth_comm")
        registration.setCallHandler(this)

        HistoryStore.loadHistory(flutterPluginBinding.context)
    }

    override fun onDetachedFromEngine(binding: PluginDependencies) {
        // Only the message channel handler is cleared; the bluetooth_comm call handler and the
        // session are left as they are.
        delegate.messageChannel.setHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val method = call.method
        // getPlatformVersion replies with text such as "Android 14" built from
        // Build.VERSION.RELEASE, and every other method gets a not-implemented reply.
        if (method == "getPlatformVersion") {
            (result as ReplyResult).reply("Android ${Build.VERSION.RELEASE}")
        } else {
            (result as ReplyResult).replyNotImplemented()
        }
    }
}
