/*
 * Implements several callback and factory interfaces in one class: the integer a_3 picks a
 * behaviour, and b is cast in each method to whatever type that behaviour needs. The factory
 * methods build objects or components, sendAuthData writes bytes to a Bluetooth device over BLE or
 * SPP, reply turns Flutter channel answers into callback results or log lines, and then chains a
 * storage task. onMessage dispatches incoming channel messages: a multi-factor sign-in,
 * device-bridge requests, registration of Dart-created instances and SSL error checks. The
 * device-bridge requests share state on the DeviceBridge, such as chipVendor and the Jieli or
 * Lorvevel managers, so a connect must come before commands, EQ and firmware requests, and a
 * disconnect resets the vendor. A b of the wrong type for the chosen a_3 fails with
 * ClassCastException at its first cast.
 */
package com.google.firebase.storage

import app.fota.FotaProgressListener
import app.fota.FotaUpdater
import app.fota.RequestDfu
import app.lorvevel.control.SdkManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.n_2
import android.util.Log
import androidx.lifecycle.g0_2
import app.executor.FirebaseAppInstance
import auth.MultiFactorResolverImpl
import auth.ResolverContinuation
import channel.MessageHandler
import channel.Reply
import codec.PacketCodec
import com.lorvevel.sdk.api.message.LorvevelEQPayload
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.common.internal.e0_2
import com.google.android.gms.internal.firebase_auth_api.zzacq
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.ObjectConstructor
import com.jieli.audio.media_player.Music
import com.jieli.audio.media_player.d_2
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.bluetooth.utils.JL_Log
import components.InstanceFactory
import registry.ComponentContainer
import device.BluetoothSession
import app.audio.ChipVendor
import app.audio.HistoryStore
import app.audio.OtaConnectController
import app.audio.EdrConnector
import eqcallback.EqResultListener
import handlers.UpdaterHandler
import io.flutter.plugins.firebase.auth.b_2
import io.flutter.plugins.firebase.auth.k0_2
import io.flutter.plugins.firebase.auth.k_2
import io.flutter.plugins.firebase.auth.p
import java.io.File
import java.lang.reflect.Constructor
import java.text.DateFormat
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import app.bluetooth.ChannelHandler
import jielicmd.CommandCallbackAdapter
import app.audio.search.OtaTask
import app.audio.search.UpgradeCallbackHandler
import ota.OtaManager
import app.bluetooth.rcsp.BluetoothRcspManager
import app.audio.LorvevelConnector
import multifactor.MultiFactorAssertion
import multifactor.PhoneCredential
import multifactor.PhoneMultiFactorAssertion
import multifactor.SignInCallback
import multifactor.TotpMultiFactorAssertion
import org.json.JSONException
import org.json.JSONObject
import app.status.FotaUpdateStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pigeon.PigeonErrors
import plugin.DeviceBridge
import rcsp.AuthDataSender
import app.bluetooth.connect.BleGattManager
import app.bluetooth.connect.RcspConnectionManager
import app.bluetooth.connect.SppConnectManager
import store.StoreClient
import store.StoreTask
import store.StringEntry
import app.runner.DispatchRunnable
import unnamed.PigeonCallbacks
import webview.InstanceManager
import webview.KeyEventResponse
import webview.NamedInstance
import webview.NamedInstanceApi
import webview.PendingCall
import webview.PigeonError
import webview.ProxyApi
import webview.ProxyInstance
import webview.SslErrorType
import webview.StrongReferenceRemoval

// Shared implementation of several callback interfaces; a_3 selects the behaviour for b.
class t_2(@JvmField val b: Any?, @JvmField val a_3: Int) : InstanceFactory, ObjectConstructor<Any?>, d_2,
    SuccessContinuation<Any?, Any?>, AuthDataSender, MessageHandler, Reply {

    /**
     * b must be an RcspConnectionManager. A null device or null data returns false at once and
     * logs nothing. If the device is connected over BLE, the bytes go to the configured service
     * and write UUIDs. Otherwise they go over SPP if the device is connected there. BLE wins when
     * both transports report the device as connected.
     */
    override fun sendAuthData(device: BluetoothDevice?, data: ByteArray?): Boolean {
        val client = b as RcspConnectionManager
        val sppTransport: SppConnectManager = client.sppConnector
        val bleTransport: BleGattManager = client.bleConnector
        // sent stays false when neither transport holds the device, so the caller sees false and
        // the log line still records ret = false.
        var sent = false
        if (device != null && data != null) {
            if (bleTransport.isConnected(device)) {
                sent = bleTransport.write(device, client.config.serviceUuid(), client.config.writeUuid(), data)
            } else if (sppTransport.isConnected(device)) {
                sent = sppTransport.write(device, data)
            }
            Locale.getDefault()
            // Only the byte count of the auth data is logged, not its contents; a 16-byte payload
            // that was written produces a line ending in authData : 16 bytes, ret = true.
            JL_Log.i(
                "Bluetooth_Rcsp",
                "-sendAuthDataToDevice- device : " + BluetoothUtil.printBtDeviceInfo(device) +
                    ", authData : " + data.size + " bytes, ret = " + sent
            )
        }
        // The result is exactly what the chosen transport's write reported, so true means that
        // write call accepted the bytes.
        return sent
    }

    override fun b() {
        val music: Music = b as Music
        music.getPosition()
        music.getDuration()
        throw NullPointerException()
    }

    /**
     * With a_3 equal to 1, b must be a Class, and Gson's UnsafeAllocator creates the instance
     * without running any constructor, so its fields keep their default values. Any other a_3
     * treats b as a Constructor and calls it with no arguments, so b must be a no-argument
     * constructor. Reflection errors and exceptions thrown by the constructor body propagate to
     * the caller.
     */
    override fun construct(): Any? {
        return when (a_3) {
            1 -> {
                UnsafeAllocator.INSTANCE.newInstance(b as Class<*>)
            }
            else -> {
                (b as Constructor<*>).newInstance()
            }
        }
    }

    /**
     * With a_3 equal to 0, b must be a StorageRegistrar, and building the component is handed to
     * StorageRegistrar.a together with the container. Any other a_3 ignores the container and
     * returns b itself, so every call hands out the same object.
     */
    override fun create(container: ComponentContainer): Any? {
        return when (a_3) {
            0 -> {
                StorageRegistrar.a(b as StorageRegistrar, container)
            }
            else -> {
                b
            }
        }
    }

    /**
     * Receives the answer to a message sent earlier on a Flutter channel, with a_3 choosing how o
     * is read. Case 6 reads a JSON object. The other listed cases expect a Pigeon-style list: a
     * list of more than one element carries an error code, message and details, and anything that
     * is not a list counts as an unreachable channel. Values of a_3 that are not listed fall into
     * the final SslError branch.
     */
    override fun reply(o: Any?) {
        when (a_3) {
            6 -> {
                // KeyEventChannel
                val response: KeyEventResponse = b as KeyEventResponse
                // handled starts false, so a null reply reports the key event as not handled.
                var handled = false
                if (o != null) {
                    try {
                        // getBoolean throws JSONException when the key is missing or is not a
                        // boolean; that exception is logged and handled stays false. A reply that
                        // is not a JSONObject at all throws ClassCastException, which is not
                        // caught here.
                        handled = (o as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e(
                            "KeyEventChannel",
                            "Unable to unpack JSON message: $e"
                        )
                    }
                }
                (response.responseHandler as m_2).e(handled)

            }
            11 -> {
                // PigeonInternalInstanceManager.removeStrongReference
                val identifier: Long = (b as StrongReferenceRemoval).identifier
                // Only a list of more than one element is treated as an error from the Dart side,
                // and it is only logged together with the identifier. A list of one element or
                // fewer, such as one holding just a result, is taken as success, and nothing is
                // done.
                if (o is List<*>) {
                    if (o.size > 1) {
                        // The first three elements are read positionally as code, message and
                        // nullable details, so the first two must be strings or a
                        // ClassCastException is thrown.
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        Result.failure<Unit>(PigeonError(code, message, details))
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: $identifier"
                        )
                    }
                } else {
                    // A reply that is not a list, null included, means the channel could not be
                    // reached. The log text is the same as for a Dart-side error, so the two cases
                    // can be told apart only by which branch ran.
                    Result.failure<Unit>(
                        PigeonError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: $identifier"
                    )
                }

            }
            12 -> {
                // AndroidMessage
                val callback: Any? = (b as PendingCall).callback
                // Cases 12 to 27 and the final branch share this shape and differ only in the
                // class name they pass along. The callback stored in the PendingCall is failed
                // through PigeonCallbacks.fail when the list holds more than one element, and
                // through failChannel with code channel-error and empty details when o is not a
                // list. A list of one element or fewer leads to no call here, so on success the
                // callback is not invoked from this method.
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "AndroidMessage", callback)
                    }
                } else {
                    // The channel path in the message names the Dart class and its
                    // pigeon_newInstance call, so each case sends its own text; here it names
                    // AndroidMessage.
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage", callback)
                }

            }
            13 -> {
                // Certificate
                val callback: Any? = (b as PendingCall).callback
                // A null o is not a List, so an absent reply takes the channel-error branch, as it
                // does in every case of this shape.
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "Certificate", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate", callback)
                }

            }
            14 -> {
                // ClientCertRequest
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    // An element that is not a string at index 0 or 1 throws ClassCastException
                    // before the callback is reached, so that callback never hears of the failure.
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "ClientCertRequest", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "", "ClientCertRequest", callback)
                }

            }
            15 -> {
                // ConsoleMessage
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "ConsoleMessage", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "", "ConsoleMessage", callback)
                }

            }
            16 -> {
                // CookieManager
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "CookieManager", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "", "CookieManager", callback)
                }

            }
            17 -> {
                // CustomViewCallback
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "CustomViewCallback", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "", "CustomViewCallback", callback)
                }

            }
            // There is no case for 18 in this method, so a PendingCall paired with a_3 equal to 18
            // is handled by the final SslError branch.
            19 -> {
                // FileChooserParams
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "FileChooserParams", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.", "", "FileChooserParams", callback)
                }

            }
            20 -> {
                // FlutterAssetManager
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "FlutterAssetManager", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.", "", "FlutterAssetManager", callback)
                }

            }
            21 -> {
                // GeolocationPermissionsCallback
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "GeolocationPermissionsCallback", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.", "", "GeolocationPermissionsCallback", callback)
                }

            }
            22 -> {
                // HttpAuthHandler
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "HttpAuthHandler", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.", "", "HttpAuthHandler", callback)
                }

            }
            // 23 is likewise absent here and also falls through to the final SslError branch.
            24 -> {
                // PermissionRequest
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "PermissionRequest", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.", "", "PermissionRequest", callback)
                }

            }
            // The PrivateKey, SslCertificate and SslCertificateDName cases below follow the same
            // rules; only the class name in the fail call and in the channel path changes.
            25 -> {
                // PrivateKey
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "PrivateKey", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.", "", "PrivateKey", callback)
                }

            }
            26 -> {
                // SslCertificate
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "SslCertificate", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.", "", "SslCertificate", callback)
                }

            }
            27 -> {
                // SslCertificateDName
                val callback: Any? = (b as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "SslCertificateDName", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.", "", "SslCertificateDName", callback)
                }

            }
            else -> {
                // SslError
                val callback: Any? = (b as PendingCall).callback
                // Reached by every a_3 not matched above, including 0 to 5, 7 to 10, 18 and 23. b
                // must then be a PendingCall, or the cast throws.
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code: String = o[0] as String
                        val message: String = o[1] as String
                        val details: String? = o[2] as String?
                        PigeonCallbacks.fail(PigeonError(code, message, details), "SslError", callback)
                    }
                } else {
                    PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslError.pigeon_newInstance'.", "", "SslError", callback)
                }

            }
        }
    }

    /**
     * Runs as a Task continuation. The previous task's result must be a String, which is wrapped
     * in a StringEntry. A StoreTask built from b's StoreClient, that entry and 0 then runs on the
     * client's executor through Tasks.call. The returned Task completes with whatever the
     * StoreTask returns, or fails with what it throws. A non-String result throws
     * ClassCastException here, which fails the continuation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(o: Any?): Task<Any?> {
        val client: StoreClient = b as StoreClient
        val entry: StringEntry = StringEntry(o as String)
        return Tasks.call(client.executor, StoreTask(client, entry, 0)) as Task<Any?>
    }

    // The bare string expressions below are debug messages only; nothing is written.
    override fun onMessage(message: Any?, reply: n_2) {
        // a_3 chooses the protocol: 7 resolves a multi-factor sign-in, 8 routes device-bridge
        // requests by method name, 18 and 23 register instances created on the Dart side, and
        // every other value checks an SslError. Only cases 18, 23 and the default answer through
        // reply.p. Case 8 never uses reply, and case 7 hands reply to p.
        when (a_3) {
            7 -> {
                // Resolves a multi-factor sign-in
                val wrapped: ArrayList<Any?> = ArrayList()
                // The message is a positional list: the resolver id, an optional k0_2 value whose
                // a and b fields build a phone credential, and an optional TOTP assertion id. A
                // list with fewer than three entries throws IndexOutOfBoundsException.
                val args = message as ArrayList<*>
                val resolverId: String = args[0] as String
                val phoneAssertion: k0_2? = args[1] as k0_2?
                val totpAssertionId: String? = args[2] as String?
                val result = p(wrapped, reply, 29)
                // The resolver is looked up by its id in k_2.c. An unknown id is reported through
                // result as a Resolver not found error, and nothing else happens.
                val resolver: MultiFactorResolverImpl? = k_2.c.get(resolverId) as MultiFactorResolverImpl?
                if (resolver == null) {
                    result.a(PigeonErrors.wrap(Exception("Resolver not found")))
                } else {
                    val assertion: MultiFactorAssertion?
                    if (phoneAssertion != null) {
                        val credential = PhoneCredential.create(phoneAssertion.a, phoneAssertion.b)
                        assertion = PhoneMultiFactorAssertion(credential)
                    } else {
                        assertion = k_2.d.get(totpAssertionId) as MultiFactorAssertion?
                    }
                    val instance: FirebaseAuth =
                        FirebaseAuth.getInstance(FirebaseAppInstance.forName(resolver.appName))
                    val session = resolver.session
                    val user = resolver.user
                    e0_2.f(assertion)
                    e0_2.f(session)
                    val task: Task<*>
                    // The phone and TOTP calls differ only in that the TOTP call also passes
                    // instance.k. Both use the resolver's user and session id and a SignInCallback
                    // on the same FirebaseAuth instance.
                    if (assertion is PhoneMultiFactorAssertion) {
                        val api: zzacq = instance.e
                        val app = instance.a_3
                        val sessionId: String? = session.sessionId
                        e0_2.d(sessionId)
                        task = api.zza(app, user, assertion, sessionId, SignInCallback(instance))
                    } else {
                        // An assertion of any other type throws IllegalArgumentException out of
                        // onMessage itself, instead of being reported through result.
                        if (assertion !is TotpMultiFactorAssertion) {
                            throw IllegalArgumentException(
                                "multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion."
                            )
                        }
                        val api: zzacq = instance.e
                        val app = instance.a_3
                        val sessionId: String? = session.sessionId
                        e0_2.d(sessionId)
                        task = api.zza(app, user, assertion, sessionId, instance.k, SignInCallback(instance))
                    }
                    // The sign-in task is continued with a ResolverContinuation for this resolver.
                    // A b_2 built around result is attached as the completion listener, so result
                    // is reached only once the whole chain finishes.
                    task.continueWithTask(ResolverContinuation(resolver, 2))
                        .addOnCompleteListener(b_2(result, 20))
                }

            }
            8 -> {
                // Requests from the Flutter side of the device bridge
                val bridge: DeviceBridge = b as DeviceBridge
                // The message must be a map with a string method key, and most methods also read a
                // payload. Requests are routed by chipVendor, which reqAndroidConnect sets and
                // reqAndroidDisconnect clears. An unknown method does nothing. Only reqDeviceList
                // sends data back, and it does so through bridge.sendToFlutter.
                val request = message as Map<*, *>
                val method = request["method"] as String
                val context: Context = bridge.context
                "setMessageHandler >> method = ".plus(method)
                if (method == "reqAndroidPairingDevices") {
                    // Pairing is not done inline. It is posted to the main looper with a 1 ms
                    // delay, so it runs on the main thread after this handler returns.
                    Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(bridge, 15), 1L)
                } else if (method == "reqAndroidConnect") {
                    val payload = request["payload"] as Map<*, *>
                    // The connect fields are cast in order, so a missing or non-string mac throws
                    // ClassCastException after connectName has already been updated.
                    bridge.connectName = payload["name"] as String
                    bridge.connectMac = payload["mac"] as String
                    bridge.connectModelName = payload["modelName"] as String
                    // model falls back to 0 when it is not an integer: "12" gives 12 and "A1"
                    // gives 0. chipVenderType has no fallback: a non-number throws
                    // NumberFormatException, and a number that matches no ChipVendor value throws
                    // NoSuchElementException from first.
                    bridge.connectModel = (payload["model"] as String).toIntOrNull() ?: 0
                    val vendorValue = Integer.parseInt(payload["chipVenderType"] as String)
                    bridge.chipVendor = ChipVendor.values().first { it.value == vendorValue }
                    var bondedDevices: Set<BluetoothDevice>?
                    try {
                        // Any exception while reading bonded devices, for instance a
                        // SecurityException when Bluetooth permission is missing, leaves
                        // bondedDevices null. A null adapter also gives null. In both cases the
                        // connect request does nothing further.
                        val systemService: Any? = context.getSystemService("bluetooth")
                        val adapter: BluetoothAdapter? = (systemService as BluetoothManager).adapter
                        bondedDevices = adapter?.bondedDevices
                    } catch (e: Exception) {
                        "exception = " + e.message
                        bondedDevices = null
                    }
                    if (bondedDevices != null) {
                        var foundDevice: BluetoothDevice? = null
                        // Only devices already bonded with the phone can be connected. The MAC
                        // must match exactly, and if several devices match, the last one found is
                        // kept. No match means nothing further happens.
                        for (bonded in bondedDevices) {
                            if (bonded.address == bridge.connectMac) {
                                "FoundDevice >> name = " + bonded.name + ", address = " + bonded.address
                                foundDevice = bonded
                            }
                        }
                        if (foundDevice != null) {
                            if (bridge.chipVendor == ChipVendor.Lorvevel) {
                                val lorvevelManager = bridge.session
                                if (lorvevelManager != null) {
                                    lorvevelManager.device = foundDevice
                                    lorvevelManager.connectHandler?.connect()
                                }
                                // Lorvevel connects through the existing manager and skips the Jieli
                                // setup below. Nothing happens if no Lorvevel manager exists.
                                return
                            }
                            // A new OtaConnectController is created, stored on the bridge and
                            // initialised with the context before its listener and device are set.
                            // Only after that is connect started.
                            val newManager = OtaConnectController()
                            bridge.jieliManager = newManager
                            newManager.init(context)
                            val jieliManager = bridge.jieliManager
                            if (jieliManager != null) {
                                jieliManager.listener = bridge.connectionListener
                            }
                            // The Jieli EQ handler is created only here, so reqAllEqData and
                            // reqEqSetting on the Jieli path do nothing until a connect has
                            // reached this point.
                            val eqCallback = ChannelHandler(12, false)
                            bridge.jieliEq = eqCallback
                            eqCallback.target = bridge.eqListener
                            if (jieliManager != null) {
                                "connectToDevice >> name = " + foundDevice.name + ", macAddress = " + foundDevice.address
                                jieliManager.device = foundDevice
                                jieliManager.connectHandler?.connect()
                            }
                        }
                    }
                    return
                } else if (method == "reqAndroidDisconnect") {
                    @Suppress("UNUSED_VARIABLE")
                    val payload = request["payload"] as Map<*, *>
                    // The Lorvevel path disconnects the SDK connector and, when the session knows
                    // its address, also the connection for that address. The Jieli path
                    // disconnects, releases and drops the manager, so a later connect builds a new
                    // one.
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        val lorvevelManager = bridge.session
                        if (lorvevelManager != null) {
                            val sdk = SdkManager.instance
                            val session: LorvevelConnector = sdk.connector
                            session.disconnect2()
                            val address: String? = lorvevelManager.address
                            if (address != null) {
                                sdk.connector.connectionManager.disconnect(address)
                            }
                        }
                    } else {
                        bridge.jieliManager?.disconnect()
                        bridge.jieliManager?.release()
                        bridge.jieliManager = null
                    }
                    // With the vendor cleared, later vendor-dependent requests go to the Jieli
                    // branches, because null is not Lorvevel.
                    bridge.chipVendor = null
                } else if (method == "reqAndroidA2dpDevices") {
                    // Starts a connect through the Lorvevel session whatever chipVendor is.
                    // Nothing happens when no session exists.
                    bridge.session?.connectHandler?.connect()
                } else if (method == "reqAndroidDeviceInfo") {
                    val lorvevelManager = bridge.session
                    if (lorvevelManager != null) {
                        // The device info is not returned here; it arrives later through the
                        // session's deviceInfoListener.
                        SdkManager.instance.getDeviceControl().getDeviceInfo(lorvevelManager.deviceInfoListener)
                    }
                } else if (method == "reqAndroidDeviceSearch") {
                    // Every search builds a new BluetoothSession that replaces bridge.scanner.
                    // Context, holder, the found-device list, observer, callback and listener are
                    // all set before start, so the scanner has its full setup when it begins.
                    val scanner = BluetoothSession()
                    scanner.context = context
                    scanner.holder = EdrConnector.NotReady
                    scanner.foundDevices = ArrayList()
                    scanner.observer = g0_2(scanner, 9)
                    scanner.callback = ChannelHandler(scanner, 11)
                    bridge.scanner = scanner
                    scanner.listener = bridge.scanListener
                    scanner.start()
                } else if (method == "reqAndroidDeviceSearchCancel") {
                    bridge.cancelSearch()
                } else if (method == "reqCommonCommand") {
                    // The payload must be a raw ByteArray, or a ClassCastException is thrown. It
                    // is encoded by PacketCodec before sending on either path, so the device
                    // receives the encoded packet rather than the raw command.
                    val command = request["payload"] as ByteArray
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        val lorvevelManager = bridge.session
                        if (lorvevelManager != null) {
                            "sendCommand >> command.zise = " + command.size
                            val packet: ByteArray = PacketCodec.encode(command)
                            "sendCommand = " + packet.joinToString("") { String.format("%02X", it) }
                            // awaitAnswer is given the packet before sendData is called, so it is
                            // already in place when the bytes are sent to the host found by the
                            // session address.
                            lorvevelManager.awaitAnswer(packet)
                            SdkManager.instance.connector.connectionManager.getHost(lorvevelManager.address).sendData(packet)
                        }
                    } else {
                        val jieliManager = bridge.jieliManager
                        if (jieliManager != null) {
                            "sendCommand >> command.zise = " + command.size
                            val packet: ByteArray = PacketCodec.encode(command)
                            "sendCommand = " + packet.joinToString("") { String.format("%02X", it) }
                            val commandManager: BluetoothRcspManager = BluetoothRcspManager.getInstance()
                            // On the Jieli path the encoded packet is wrapped as a custom command
                            // and sent to whichever device the RCSP manager reports as connected,
                            // not to a device chosen by this request.
                            val customCommand = CommandBuilder.buildCustomCmd(packet)
                            commandManager.sendCommand(
                                commandManager.getConnectedDevice(),
                                customCommand,
                                n_2(21, commandManager, jieliManager)
                            )
                        }
                    }
                } else if (method == "startFwUpdate") {
                    val otaListener = bridge.otaListener
                    val payload = request["payload"] as Map<*, *>
                    // All three payload values are required strings. The Lorvevel update takes
                    // both the left and right files. The Jieli update uses only leftFilePath as
                    // its firmware path, together with firmVersion, which the Lorvevel path does
                    // not use.
                    val leftFilePath = payload["leftFilePath"] as String
                    val rightFilePath = payload["rightFilePath"] as String
                    val firmVersion = payload["firmVersion"] as String
                    "leftFilePath  = ".plus(leftFilePath)
                    "rightFilePath = ".plus(rightFilePath)
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        val updater = FotaUpdater()
                        updater.leftFilePath = ""
                        updater.rightFilePath = ""
                        val status = FotaUpdateStatus.NONE
                        updater.status = status
                        val statusListener = FotaProgressListener(updater)
                        updater.statusListener = statusListener
                        bridge.lorvevelOta = updater
                        val sdk = SdkManager.instance
                        // The status listener is registered only when the SDK returns a FOTA
                        // control; otherwise progress does not reach it.
                        if (sdk.getFotaControl() != null) {
                            sdk.getFotaControl().registerOTAStatusListener(statusListener)
                        }
                        Handler(Looper.getMainLooper())
                        updater.status = status
                        updater.callback = otaListener
                        // A missing file is only noted in a debug string; the paths are still
                        // stored and the update still starts.
                        if (!File(leftFilePath).exists()) {
                            "File Not Found >> ".plus(leftFilePath)
                        }
                        if (!File(rightFilePath).exists()) {
                            "File Not Found >> ".plus(rightFilePath)
                        }
                        updater.leftFilePath = leftFilePath
                        updater.rightFilePath = rightFilePath
                        val pendingUpdate = bridge.lorvevelOta
                        if (pendingUpdate != null) {
                            // The Lorvevel update starts on the background scope. The Jieli update
                            // below is posted to the main looper.
                            GlobalScope.launch { RequestDfu(pendingUpdate).run() }
                        }
                    } else {
                        val updater = OtaTask()
                        updater.firmwarePath = ""
                        val status = FotaUpdateStatus.NONE
                        updater.status = status
                        updater.firmwareVersion = ""
                        updater.message = ""
                        // UpdaterHandler and UpgradeCallbackHandler are both built around this
                        // updater, and the bridge's otaListener becomes its callback before the
                        // task is posted.
                        updater.handler = UpdaterHandler(updater, 1)
                        updater.otaCallback = UpgradeCallbackHandler(updater)
                        bridge.jieliOta = updater
                        val applicationContext: Context = bridge.binding.context
                        updater.context = applicationContext
                        Handler(Looper.getMainLooper())
                        updater.status = status
                        updater.callback = otaListener
                        updater.firmwareVersion = firmVersion
                        if (!File(leftFilePath).exists()) {
                            "File Not Found >> ".plus(leftFilePath)
                        }
                        if (!File(rightFilePath).exists()) {
                            "File Not Found >> ".plus(rightFilePath)
                        }
                        updater.firmwarePath = leftFilePath
                        val pendingUpdate = bridge.jieliOta
                        if (pendingUpdate != null) {
                            // The Jieli update is started by posting to the main looper, so it
                            // begins after this handler returns.
                            Handler(Looper.getMainLooper()).post(DispatchRunnable(pendingUpdate, 11))
                        }
                    }
                } else if (method == "reqAndroidCancelFwUpdate") {
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        if (bridge.lorvevelOta != null) {
                            // The transfer is stopped only when an Lorvevel update was created on
                            // this bridge.
                            SdkManager.instance.getFotaControl().stopDataTransfer()
                        }
                    } else {
                        val updater = bridge.jieliOta
                        if (updater != null) {
                            // If the Jieli update has no OtaManager, cancelOta is not called and
                            // the request does nothing.
                            val otaManager = updater.otaManager as OtaManager?
                            otaManager?.cancelOta()
                        }
                    }
                } else if (method == "reqAllEqData") {
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        val lorvevelEq = bridge.eqManager
                        if (lorvevelEq != null) {
                            // The settings arrive later through lorvevelEq.deviceListener, not
                            // as a return value.
                            SdkManager.instance.getPeqControl().getAllEQSettings(lorvevelEq.deviceListener)
                        }
                    } else {
                        val eqCallback = bridge.jieliEq
                        if (eqCallback != null) {
                            // The request for the EQ preset and values goes to the device the RCSP
                            // manager reports as connected. An n_2 built from the EQ handler and
                            // the manager, wrapped in a CommandCallbackAdapter, is passed as the
                            // command callback.
                            val commandManager: BluetoothRcspManager = BluetoothRcspManager.getInstance()
                            val connectedDevice: BluetoothDevice? = commandManager.getConnectedDevice()
                            val replyHandler = n_2(22, eqCallback, commandManager)
                            commandManager.sendCommand(
                                connectedDevice,
                                CommandBuilder.buildGetEqPresetAndEqValueCmd(),
                                CommandCallbackAdapter(replyHandler)
                            )
                        }
                    }
                } else if (method == "reqEqSetting") {
                    val eqParams = request["payload"] as Map<*, *>
                    if (bridge.chipVendor == ChipVendor.Lorvevel) {
                        val lorvevelEq = bridge.eqManager
                        if (lorvevelEq != null) {
                            // Any bad field, such as a wrong type or an unparsable number,
                            // abandons the whole setting. No result is reported back for Lorvevel.
                            try {
                                val lorvevelEQPayload = LorvevelEQPayload()
                                // Expected types: categoryId and index as Int, saveOrNot as
                                // Boolean, leftGain and rightGain as numeric strings, and
                                // iirParams as a list of maps whose bandType, frequency, gainValue
                                // and qValue are all strings, for example bandType "1" and
                                // frequency "1000.0".
                                val categoryId: Int = eqParams["categoryId"] as Int
                                val saveOrNot: Boolean = eqParams["saveOrNot"] as Boolean
                                // The payload always carries the same four sample rates, 44100,
                                // 48000, 88200 and 96000, set before any field from the request is
                                // read.
                                lorvevelEQPayload.setAllSampleRates(intArrayOf(44100, 48000, 88200, 96000))
                                lorvevelEQPayload.setIndex(eqParams["index"] as Int)
                                lorvevelEQPayload.setLeftGain(java.lang.Float.parseFloat(eqParams["leftGain"] as String))
                                lorvevelEQPayload.setRightGain(java.lang.Float.parseFloat(eqParams["rightGain"] as String))
                                val iirParams = eqParams["iirParams"] as List<*>
                                val linkedList: LinkedList<LorvevelEQPayload.EQIDParam> = LinkedList()
                                val size: Int = iirParams.size
                                for (i in 0 until size) {
                                    val band = iirParams[i] as Map<*, *>
                                    val eqIdParam = LorvevelEQPayload.EQIDParam()
                                    eqIdParam.setBandType(Integer.parseInt(band["bandType"] as String))
                                    eqIdParam.setFrequency(java.lang.Float.parseFloat(band["frequency"] as String))
                                    eqIdParam.setGainValue(java.lang.Float.parseFloat(band["gainValue"] as String))
                                    eqIdParam.setQValue(java.lang.Float.parseFloat(band["qValue"] as String))
                                    linkedList.add(eqIdParam)
                                }
                                // The band count comes from the parsed list, so three entries in
                                // iirParams give a count of 3, and an empty list gives 0.
                                lorvevelEQPayload.setBandCount(linkedList.size)
                                lorvevelEQPayload.setIirParams(linkedList)
                                SdkManager.instance.getPeqControl()
                                    .setEQSetting(categoryId, lorvevelEQPayload, saveOrNot, lorvevelEq.infoListener)
                                "START EQ Setting [saveOrNot = " + saveOrNot + "] !!!!!!!!!!!!!!!!!!!!!!!"
                            } catch (e: Exception) {
                                "setEqPayloadData >> exception = " + e.message
                            }
                        }
                    } else {
                        val eqCallback = bridge.jieliEq
                        if (eqCallback != null) {
                            try {
                                val commandManager: BluetoothRcspManager = BluetoothRcspManager.getInstance()
                                // The connected device's current EQ info is fetched and changed in
                                // place. Field b is set to 6 and field d receives the new gains,
                                // and then the set command is built from c, b and d.
                                val eqInfo: v_2 = commandManager.getDeviceInfo(commandManager.getConnectedDevice()).eqInfo
                                eqInfo.b = 6
                                val iirParams = eqParams["iirParams"] as List<*>
                                val gains = ByteArray(iirParams.size)
                                val size: Int = iirParams.size
                                for (i in 0 until size) {
                                    val gainValue = (iirParams[i] as Map<*, *>)["gainValue"] as String
                                    // Each gain string is parsed as a float, truncated toward zero
                                    // and narrowed to a byte. "-3.7" becomes -3, while "200"
                                    // becomes 200 and then wraps to -56, because a byte holds only
                                    // -128 to 127.
                                    gains[i] = java.lang.Float.parseFloat(gainValue).toInt().toByte()
                                }
                                eqInfo.d = gains
                                val connectedDevice: BluetoothDevice? = commandManager.getConnectedDevice()
                                val replyHandler = n_2(23, eqCallback, eqInfo)
                                commandManager.sendCommand(
                                    connectedDevice,
                                    CommandBuilder.buildSetEqValueCmd(eqInfo.c, eqInfo.b.toByte(), eqInfo.d as ByteArray),
                                    CommandCallbackAdapter(replyHandler)
                                )
                            } catch (e: Exception) {
                                "setEqPayloadData >> exception = " + e.message
                                // On any exception the EQ result listener, if set, receives
                                // onEqResult(0, false), so the Jieli path reports the failure
                                // while the Lorvevel path stays silent.
                                val resultListener = eqCallback.target as EqResultListener?
                                resultListener?.onEqResult(0, false)
                            }
                        }
                    }
                } else if (method == "reqDeviceList") {
                    // History is loaded from storage only on the first request; later requests
                    // reuse HistoryStore.history as it is.
                    if (!HistoryStore.loaded) {
                        HistoryStore.loadHistory(context)
                    }
                    "getDeviceInfo >> History devices = " + HistoryStore.history
                    val devices = HistoryStore.history.map { entry ->
                        val lastConnectionDate: String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                            .format(java.lang.Long.valueOf(entry.lastConnectionDate * 1000))
                        // locationDate, latitude and longitude are fixed values that are the same
                        // for every device; they are not read from the entry.
                        mapOf(
                            "deviceName" to entry.bleDeviceName,
                            "lastConnectionDate" to lastConnectionDate,
                            "identifier" to entry.identifier,
                            "modelName" to entry.modelName,
                            "modelId" to entry.modelId,
                            "locationDate" to "2025/01/01 11:11:11",
                            "latitude" to 35.652832,
                            "longitude" to 139.839478
                        )
                    }
                    // The reply is a map holding method replyDeviceList and a payload map with the
                    // device list. An empty history sends an empty devices list rather than
                    // nothing.
                    val payload = linkedMapOf<String, Any>("devices" to devices)
                    val response = LinkedHashMap<String, Any>()
                    response["method"] = "replyDeviceList"
                    response["payload"] = payload
                    bridge.sendToFlutter(response)
                }

            }
            18 -> {
                // Registers a Dart-created instance
                val api: ProxyApi = b as ProxyApi
                val args = message as List<*>
                // args[0] is the identifier chosen on the Dart side. It is read before the try, so
                // a missing or non-Long identifier throws out of onMessage instead of being
                // answered.
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(identifier, ProxyInstance(api))
                    // On success the reply is a one-element list holding null, after a
                    // ProxyInstance for this api has been registered under the identifier.
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is PigeonError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                        )
                    }
                }
                reply.p(wrapped)

            }
            23 -> {
                // Registers a Dart-created instance that carries a name
                val api: NamedInstanceApi = b as NamedInstanceApi
                val args = message as List<*>
                val identifier = args[0] as Long
                // The name at args[1] is stored with the new instance. Both arguments are read
                // before the try, so a short or mistyped list throws here and no error reply is
                // sent.
                val name = args[1] as String
                val wrapped: List<Any?> = try {
                    (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(identifier, NamedInstance(name, api))
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is PigeonError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                        )
                    }
                }
                reply.p(wrapped)

            }
            else -> {
                // SslError.hasError for a Dart-side error type
                val args = message as List<*>
                // args[0] must be the native SslError and args[1] the Dart-side error type. Both
                // casts happen before the try, so a wrong argument throws out of onMessage instead
                // of being replied.
                val sslError = args[0] as SslError
                val errorType = args[1] as SslErrorType
                val wrapped: List<Any?> = try {
                    // The Dart enum is mapped to the matching SslError constant. UNKNOWN throws
                    // IllegalArgumentException, which the catch below turns into an error reply.
                    // Any other unmatched value becomes -1 before hasError is asked.
                    val nativeError: Int = when (errorType) {
                        SslErrorType.DATE_INVALID -> SslError.SSL_DATE_INVALID
                        SslErrorType.EXPIRED -> SslError.SSL_EXPIRED
                        SslErrorType.ID_MISMATCH -> SslError.SSL_IDMISMATCH
                        SslErrorType.INVALID -> SslError.SSL_INVALID
                        SslErrorType.NOT_YET_VALID -> SslError.SSL_NOTYETVALID
                        SslErrorType.UNTRUSTED -> SslError.SSL_UNTRUSTED
                        SslErrorType.UNKNOWN -> throw IllegalArgumentException(
                            "$errorType doesn't represent a native value."
                        )
                        else -> -1
                    }
                    // On success the reply is a one-element list holding the Boolean that hasError
                    // returned.
                    listOf(sslError.hasError(nativeError))
                } catch (e: Throwable) {
                    if (e is PigeonError) {
                        listOf(e.code, e.errorMessage, e.details)
                    } else {
                        listOf(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                        )
                    }
                }
                // Every outcome of this branch, success or caught error, answers through reply.p
                // exactly once.
                reply.p(wrapped)

            }
        }
    }
}
