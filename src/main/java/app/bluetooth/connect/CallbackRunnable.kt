/*
 * A Runnable that carries a target and three untyped parameters, with `id` picking one of five
 * jobs to run. Id 0 counts and retries a BLE GATT attempt, giving up after a fixed limit. Id 1
 * builds Firebase options and initializes an app. It then hands follow-up work to the Flutter
 * plugin's cached thread pool and blocks until that work finishes, completing the caller's
 * TaskCompletionSource with the result or the exception. Ids 2, 3, 4 and every other value forward
 * a WebViewClient event to Flutter over a Pigeon message channel, but only while the client is
 * still in the instance manager.
 */
package app.bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import results.PigeonResultCallback
import channel.MessageChannelSender
import app.executor.FirebaseAppInstance
import app.executor.FirebaseAppOptions
import app.firebase.FirebaseAppRegistry
import app.firebase.FirebaseOptionsSpec
import app.firebase.FirebaseResultData
import app.firebase.task.FirebaseTaskRunnable
import params.PigeonMessageArgs
import webview.InstanceManager
import webview.ReplyHandler as WebViewCallbackHandler
import webview.WebViewClientInstance
import com.google.android.gms.common.internal.e0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import ga.f_2
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.util.UUID
import unnamed.LogHelper

/**
 * Each branch casts target and param1–param3 to the types it needs, so `id` and the argument types
 * must agree or run throws ClassCastException.
 */
class CallbackRunnable(
    @JvmField val target: Any?,
    @JvmField val param1: Any?,
    @JvmField val param2: Any?,
    @JvmField val param3: Any?,
    @JvmField val id: Int
) : Runnable {

    override fun run() {
        when (this.id) {
            0 -> {
                val connector = this.target as BleGattManager
                val device = this.param1 as BluetoothDevice
                val origServiceUuid = this.param2 as UUID
                val uuid = this.param3 as UUID
                // The count is raised before the limit check, so attempt runs only while the new
                // count is 1 to 4. Starting from 0, four runs call attempt; on the fifth run the
                // count goes from 4 to 5, is reset to 0, and failure is reported.
                connector.attemptCount++
                if (connector.attemptCount < 5) {
                    val success = connector.attempt(device, origServiceUuid, uuid)
                    // A false result reports failure at once but keeps attemptCount, so the next
                    // run goes on counting toward the limit. A true result returns without
                    // resetting it.
                    if (!success) {
                        connector.onAttemptFailed(device)
                        return
                    }
                    return
                }
                // The reset makes a later series of attempts start again from zero.
                connector.attemptCount = 0
                connector.onAttemptFailed(device)
            }
            1 -> {
                val registry = this.target as FirebaseAppRegistry
                val options = this.param1 as FirebaseOptionsSpec
                val applicationName = this.param2 as String
                // The caller's task is completed here, with a result on success or with the
                // exception from any step below.
                val task = this.param3 as TaskCompletionSource<FirebaseResultData>
                val logger = FirebaseAppRegistry.FIREBASE_LOGGER
                try {
                    val apiKey = options.apiKey
                    // Any exception from these checks or the later steps lands in the catch below
                    // and fails `task`.
                    e0_2.e(apiKey, "ApiKey must be set.")
                    val applicationId = options.applicationId
                    e0_2.e(applicationId, "ApplicationId must be set.")
                    // The constructor takes applicationId before apiKey, the reverse of the order
                    // in which they were read.
                    val FirebaseOptions = FirebaseAppOptions(
                        applicationId,
                        apiKey,
                        options.databaseUrl,
                        options.trackingId,
                        options.gcmSenderId,
                        options.projectId,
                        options.storageBucket
                    )
                    // Looper.prepare throws if the thread already has a Looper. That exception is
                    // ignored so a reused thread still continues.
                    try {
                        Looper.prepare()
                    } catch (e: Exception) {
                    }
                    // appSetting is stored under the application name only when present, and
                    // before the app is initialized.
                    val b64 = options.appSetting
                    if (b64 != null) {
                        FirebaseAppRegistry.FIREBASE_LOGGER.put(applicationName, b64)
                    }
                    val app = FirebaseAppInstance.initialize(registry.context, FirebaseOptions, applicationName)
                    val task2 = TaskCompletionSource<FirebaseResultData>()
                    // The follow-up work completes task2 on a pool thread. Tasks.await blocks this
                    // thread until then and throws if called on the main thread. A failed task2
                    // surfaces as an ExecutionException, which the catch passes on to `task`.
                    FlutterFirebasePlugin.cachedThreadPool.execute(FirebaseTaskRunnable(registry, app, task2))
                    val result = Tasks.await(task2.getTask())
                    task.setResult(result)
                } catch (e2: Exception) {
                    task.setException(e2)
                }
            }
            2 -> {
                val webViewClientInstance = this.target as WebViewClientInstance
                val webView = this.param1 as WebView
                val message = this.param2 as Message
                val message2 = this.param3 as Message
                val api = webViewClientInstance.api
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                // If this client is no longer in the InstanceManager, an error is reported and no
                // message is sent.
                if (!(registrar.b as InstanceManager).containsInstance(webViewClientInstance)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val messenger = registrar.a as f_2
                val codec = registrar.b()
                // A new sender is built for each event. The arguments go as client, WebView, then
                // the two Message objects, and the reply is handled by the WebViewCallbackHandler.
                val messageChannelSender = MessageChannelSender(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null)
                messageChannelSender.send(
                    PigeonMessageArgs.of(webViewClientInstance, webView, message, message2),
                    WebViewCallbackHandler(callback, 27)
                )
            }
            // Same sequence as id 2, for SSL errors. The SslErrorHandler is only forwarded; this
            // branch neither proceeds nor cancels it.
            3 -> {
                val webViewClientInstance = this.target as WebViewClientInstance
                val webView = this.param1 as WebView
                val sslErrorHandler = this.param2 as SslErrorHandler
                val sslError = this.param3 as SslError
                val api = webViewClientInstance.api
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                if (!(registrar.b as InstanceManager).containsInstance(webViewClientInstance)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val messenger = registrar.a as f_2
                val codec = registrar.b()
                val messageChannelSender = MessageChannelSender(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, null)
                messageChannelSender.send(
                    PigeonMessageArgs.of(webViewClientInstance, webView, sslErrorHandler, sslError),
                    WebViewCallbackHandler(callback, 28)
                )
            }
            // Same sequence as id 2, for failed resource requests, sending the request and its
            // WebResourceError.
            4 -> {
                val webViewClientInstance = this.target as WebViewClientInstance
                val webView = this.param1 as WebView
                val webResourceRequest = this.param2 as WebResourceRequest
                val webResourceError = this.param3 as WebResourceError
                val api = webViewClientInstance.api
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                if (!(registrar.b as InstanceManager).containsInstance(webViewClientInstance)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val messenger = registrar.a as f_2
                val codec = registrar.b()
                val messageChannelSender = MessageChannelSender(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null)
                messageChannelSender.send(
                    PigeonMessageArgs.of(webViewClientInstance, webView, webResourceRequest, webResourceError),
                    WebViewCallbackHandler(callback, 24)
                )
            }
            else -> {
                // Every id outside 0 to 4 lands here and is treated as an HTTP error, with param3
                // cast to WebResourceResponse.
                val webViewClientInstance = this.target as WebViewClientInstance
                val webView = this.param1 as WebView
                val webResourceRequest = this.param2 as WebResourceRequest
                val webResourceResponse = this.param3 as WebResourceResponse
                val api = webViewClientInstance.api
                val callback = PigeonResultCallback(5)
                val registrar = api.registrar
                if (!(registrar.b as InstanceManager).containsInstance(webViewClientInstance)) {
                    LogHelper.reportError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                        ""
                    )
                    return
                }
                val messenger = registrar.a as f_2
                val codec = registrar.b()
                val messageChannelSender = MessageChannelSender(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, null)
                messageChannelSender.send(
                    PigeonMessageArgs.of(webViewClientInstance, webView, webResourceRequest, webResourceResponse),
                    WebViewCallbackHandler(callback, 17)
                )
            }
        }
    }
}
