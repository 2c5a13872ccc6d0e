/*
 * Holds one Runnable that picks one of nine unrelated jobs by an integer action code and reads its
 * three fields as that job's receiver and two arguments. Each branch casts the fields to the types
 * it expects. The jobs are: passing Bluetooth errors to listeners, awaiting a FirebaseAuth task
 * and passing on its result, registering an App Check event channel, forwarding two WebView client
 * callbacks over Flutter message channels, starting an emoji font load on a given executor,
 * opening a file for an audio transfer, and handing a device to RcspAuth. The caller must pair
 * each code with arguments of matching types, or run throws ClassCastException.
 */
package app.bluetooth.control

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.g0_2
import app.audio.search.AudioSearchState
import app.bluetooth.ChannelHandler
import app.bluetooth.DeviceSession
import app.bluetooth2.AuthTask
import app.bluetooth2.BluetoothTask
import app.executor.FirebaseAppInstance
import account.AuthTaskResult
import appcheck.AppCheckPlugin
import auth.AuthUserImpl
import channel.MessageChannelSender
import com.dexterous.flutterlocalnotifications.a_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.jieli.jl_bt_ota.impl.RcspAuth
import command.CommandTable
import emoji.FontLoaderTask.LoaderCallback as CoroutineResults
import emoji.FontLoaderTask
import emoji.load
import font.LoaderCallback
import io.flutter.plugins.firebase.auth.n_2
import io.flutter.plugins.firebase.auth.p
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ThreadPoolExecutor
import unnamed.LogHelper
import app.bluetooth.model.MessageTask
import messaging.BinaryMessenger
import messaging.EventChannel
import packet.DataPacket
import params.PigeonMessageArgs
import results.PigeonResultCallback
import util.DigestUtils
import voice.BluetoothError
import webview.InstanceManager
import webview.MetadataBuilder
import webview.ReplyHandler
import webview.WebViewClientInstance

// Runs one of several deferred tasks, selected by [action].
class TaskRunnable(
    @JvmField val receiver: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val action: Int
) : Runnable {
    override fun run() {
        // There is no range check, so any action other than 0 to 7, including negative codes, runs
        // the RcspAuth branch at the end.
        when (action) {
            0 -> {
                val processor = receiver as DataProcessor
                val task = firstArg as DataPacket
                val bluetooth_error = secondArg as BluetoothError

                // The packet's session may be null and is then skipped, but the processor's search
                // state is told of the error in every case.
                val session = task.session

                session?.onError(bluetooth_error)

                // The search state is cast on every call, so a processor whose searchState is not
                // an AudioSearchState fails here even after the session was notified.
                val callback = processor.searchState as AudioSearchState
                callback.onError(bluetooth_error)
            }
            1 -> {
                val pigeonApi = receiver as n_2
                val result = firstArg as p
                val isForceRefresh = secondArg as Boolean?

                val firebaseAuth = ChannelHandler.getCurrentUser(pigeonApi)

                // With no current user, the result gets the no-user error and FirebaseAuth is
                // never touched.
                if (firebaseAuth == null) {
                    result.a(CommandTable.noUserError())
                } else {
                    try {
                        // The FirebaseAuth instance is chosen by the user's app name, so users of
                        // a secondary Firebase app are handled by that app's instance.
                        val signInTask = FirebaseAuth.getInstance(FirebaseAppInstance.getInstance((firebaseAuth as AuthUserImpl).appName)).i(firebaseAuth, isForceRefresh!!)
                        // Tasks.await blocks this thread until the task finishes and throws if
                        // called on the main thread, so this action must run on a background
                        // thread.
                        val signInResult = Tasks.await(signInTask)

                        val pigeonUser = DigestUtils.convert(signInResult as AuthTaskResult)

                        result.c(pigeonUser)
                    } catch (exception: Exception) {
                        // Any failure, including a failed or interrupted await, is converted by
                        // CommandTable and reported through the same result object.
                        val pigeonException = CommandTable.toError(exception)
                        result.a(pigeonException)
                    }
                }
            }
            2 -> {
                val rNFirebaseAppCheckPlugin = receiver as AppCheckPlugin
                val args = firstArg as Map<String, Any?>
                val tcs = secondArg as TaskCompletionSource<String>

                try {
                    val appName = args["appName"] as String
                    val providerFactory = AppCheckPlugin.getAppCheck(args)
                    val methodCallHandler = a_2(providerFactory, 3)
                    val eventChannelNamePrefix = "plugins.flutter.io/firebase_app_check/token/"
                    // For example, an appName of "secondary" gives the channel
                    // "plugins.flutter.io/firebase_app_check/token/secondary".
                    val eventChannelName = eventChannelNamePrefix + appName
                    val eventChannel = EventChannel(rNFirebaseAppCheckPlugin.messenger, eventChannelName)
                    eventChannel.setStreamHandler(methodCallHandler)
                    // The handler is kept in the plugin's streamHandlers map under its channel, so
                    // it stays reachable from the plugin after this runnable ends.
                    rNFirebaseAppCheckPlugin.streamHandlers[eventChannel] = methodCallHandler
                    // The completion source gets the channel name only after the stream handler is
                    // attached. A missing appName entry makes the earlier cast throw and completes
                    // it with that exception instead.
                    tcs.setResult(eventChannelName)
                } catch (e: Exception) {
                    tcs.setException(e)
                }
            }
            3 -> {
                val deviceSession = receiver as DeviceSession
                val task = firstArg as MessageTask
                val error = secondArg as BluetoothError

                val sendMessageTask = task

                val responseHandler = sendMessageTask.callback
                // callback is optional. The session listener is always told of the error
                // afterwards.
                responseHandler?.onError(sendMessageTask.device, error)
                // The session listener receives only the error, without the device.
                deviceSession.listener.onError(error)
            }
            4 -> {
                val webView = receiver as WebViewClientInstance
                val view = firstArg as WebView
                val request = secondArg as ClientCertRequest

                val api = webView.api
                // A fresh PigeonResultCallback is made for each call and receives the reply
                // through ReplyHandler.
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                // The message is sent only while this client is still registered in the instance
                // manager. Otherwise the callback is dropped and only an error is logged.
                if (!(registrar.b as InstanceManager).containsInstance(webView)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.a as BinaryMessenger
                    val codec = registrar.b()
                    // The client, the WebView and the certificate request travel together as one
                    // argument list on the named Pigeon channel.
                    MessageChannelSender(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec,
                        null
                    ).send(PigeonMessageArgs.of(webView, view, request), ReplyHandler(callback, 21))
                }
            }
            5 -> {
                val webView = receiver as WebViewClientInstance
                val view = firstArg as WebView
                val request = secondArg as WebResourceRequest

                val api = webView.api
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                // Same guard and send as action 4, but for requestLoading with a
                // WebResourceRequest.
                if (!(registrar.b as InstanceManager).containsInstance(webView)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.a as BinaryMessenger
                    val codec = registrar.b()
                    MessageChannelSender(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec,
                        null
                    ).send(PigeonMessageArgs.of(webView, view, request), ReplyHandler(callback, 22))
                }
            }
            6 -> {
                val functionsInstance = receiver as g0_2
                val tcs = firstArg as CoroutineResults
                val executor = secondArg as ThreadPoolExecutor

                try {
                    val fontRequest = MetadataBuilder.create(functionsInstance.b as Context)
                    // A null request means no emoji font provider was found. The exception thrown
                    // here is handled by the catch below like any other failure.
                    if (fontRequest == null) {
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    }

                    val loader = fontRequest.loader as FontLoaderTask
                    // The executor is set under the loader's own lock, so code that reads it under
                    // that lock sees the new value.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }

                    // The LoaderCallback wraps both the completion callback and the executor that
                    // the loader works with.
                    fontRequest.loader.load(LoaderCallback(tcs, executor))
                } catch (t: Throwable) {
                    // Any Throwable, including Errors, is reported to the callback, and the
                    // executor is shut down because no load will use it.
                    tcs.onFailed(t)
                    executor.shutdown()
                }
            }
            7 -> {
                val audioSearchState = receiver as AudioSearchState
                val file = firstArg as File
                val device = secondArg as BluetoothDevice

                try {
                    // The file is opened read-only and stored on the search state before
                    // startTransfer, so the transfer can read from it.
                    audioSearchState.randomAccessFile = RandomAccessFile(file, "r")
                    audioSearchState.startTransfer(device)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure, a BluetoothTask with action 3 is posted to the search state's
                    // handler instead of being run on this thread.
                    audioSearchState.handler.post(BluetoothTask(audioSearchState, 3))
                }
            }
            else -> {
                val authCallback = receiver as RcspAuth
                val device = firstArg as BluetoothDevice
                val authTask = secondArg as AuthTask
                // The callback, device and auth task are passed unchanged to RcspAuth's static a
                // method.
                RcspAuth.a(authCallback, device, authTask)
            }
        }
    }
}
