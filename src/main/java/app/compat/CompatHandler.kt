/*
 * Bundles several callback roles in one class, and the kind chosen at construction switches how
 * the shared methods behave. It turns string lists into Base64 text and back, adapts Google Play
 * Services task results for the Firebase Auth plugin, and reads package signatures. Static helpers
 * apply a flag to a WebView's settings through the AndroidX boundary interfaces and register
 * Flutter message channels for TOTP multi-factor secrets. Kind 12 wraps I/O failures in
 * RuntimeException, kind 10 rewrites failed tasks, and other kinds take the default branches.
 */
package app.compat

import adapter.SettingsAdapter
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import android.util.Log
import android.webkit.WebSettings
import auth.PluginException
import channel.MessageChannelSender
import collection.CapacityMap
import collection.ValueSet
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import discovery.DeviceCallback
import discovery.DiscoveryThread
import errors.ErrorHandler
import firmware.response.DeviceInfo
import io.flutter.plugins.firebase.auth.y_2
import messaging.BinaryCodec
import messaging.BinaryMessenger
import reader.ReadCallback
import resolver.CallbackError
import resolver.ErrorCallback
import serialization.ListObjectInputStream
import source.ByteSource
import text.MeasuredText
import voice.BaseCommand
import voice.BluetoothError
import webcompat.FeatureCheck
import webcompat.GlueCommunicator
import webcompat.NoOpSettings
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

// One class serves several callbacks; kind selects the behaviour of the shared methods.
open class CompatHandler(@JvmField val kind: Int) : ReadCallback, DeviceCallback, ErrorHandler, ErrorCallback, Continuation<Any?, Any?> {

    /**
     * The source argument is not stored; only kind is kept.
     */
    constructor(source: Any?, kind: Int) : this(kind)

    /**
     * Always builds a handler of kind 8; none of the arguments are stored.
     */
    constructor(source: ByteSource?, bytes: ByteArray?, parent: CompatHandler?) : this(8)

    constructor() : this(2) {
        CapacityMap(0)
        ValueSet()
    }

    override fun onStatusChanged(thread: DiscoveryThread?, flag: Boolean) {}

    override fun onError(error: BluetoothError) {
        "queryMandatoryUpdate >> onError >> code = ${error.code}"
    }

    override fun onBluetoothError(bluetoothDevice: BluetoothDevice, bluetoothError: BluetoothError) {
        throw NullPointerException()
    }

    override fun rethrowError(error: CallbackError): Any? {
        throw error
    }

    override fun onSuccess(result: Any?) {
        "queryMandatoryUpdate >> onSuccess >> deviceInfo = ${result as DeviceInfo?}"
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getPackageSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures; an unknown
        // package makes getPackageInfo throw the declared NameNotFoundException.
        val packageInfo = packageManager.getPackageInfo(packageName, 64)
        return packageInfo.signatures
    }

    override fun canHandle(thread: DiscoveryThread?): Boolean {
        return false
    }

    @Throws(IOException::class)
    open fun encodeStringList(list: List<*>): String {
        // Both branches write the whole list with Java serialization and encode it as Base64 with
        // DEFAULT flags (0), so long output contains line breaks. Kind 12 turns an IOException
        // into an unchecked RuntimeException, and other kinds let it reach the caller as declared.
        when (kind) {
            12 -> {
                try {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                    objectOutputStream.writeObject(list)
                    objectOutputStream.flush()
                    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                objectOutputStream.writeObject(list)
                objectOutputStream.flush()
                val encodeToString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0)
                return encodeToString
            }
        }
    }

    /**
     * Returns true only for MeasuredText instances, so null gives false.
     */
    open fun isSpannedText(charSequence: CharSequence?): Boolean {
        return charSequence is MeasuredText
    }

    /**
     * Reverses encodeStringList by decoding Base64 with the same flags and reading one object
     * through ListObjectInputStream. A decoded object that is not a List raises
     * ClassCastException.
     */
    fun decodeStringList(listString: String): List<*>? {
        when (kind) {
            // Kind 12 returns the deserialized list as it is, and null is allowed here.
            // IOException and ClassNotFoundException are wrapped in RuntimeException.
            12 -> {
                try {
                    return ListObjectInputStream(ByteArrayInputStream(Base64.decode(listString, 0))).readObject() as List<*>?
                } catch (e: IOException) {
                    throw RuntimeException(e)
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                // Other kinds copy only the String elements into a new list, so ["a", 1, null]
                // comes back as ["a"]. A null object fails the non-null cast, and checked
                // exceptions propagate to the caller.
                val byteArrayInputStream = ByteArrayInputStream(Base64.decode(listString, 0))
                val readObject = ListObjectInputStream(byteArrayInputStream).readObject()
                val list = ArrayList<String>()
                for (obj in readObject as List<*>) {
                    if (obj is String) {
                        list.add(obj)
                    }
                }
                return list
            }
        }
    }

    companion object {
        @JvmField
        var instance: CompatHandler? = null

        @JvmStatic
        fun applyWebSettingsFlag(settings: WebSettings, flag: Boolean) {
            // The feature check runs before any conversion, so an unsupported WebView is reported
            // as UnsupportedOperationException rather than as a cast failure.
            if (!FeatureCheck.settingsFeature.isSupported()) {
                throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
            }
            val adapter: SettingsAdapter = try {
                val factory = GlueCommunicator.factory
                // Converts the framework WebSettings into the support-library boundary interface
                // through the glue factory's converter, then wraps it in a SettingsAdapter.
                SettingsAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface::class.java, (factory.converter as WebkitToCompatConverterBoundaryInterface).convertSettings(settings)), 18)
            } catch (e: ClassCastException) {
                // The cast failure is tolerated only on API 30 when the settings class is
                // android.webkit.WebSettingsWrapper. In that case the method logs the error and
                // uses NoOpSettings, which the log message describes as turning later calls into
                // no-ops; any other ClassCastException is rethrown.
                if (Build.VERSION.SDK_INT != 30 || "android.webkit.WebSettingsWrapper" != settings.javaClass.canonicalName) {
                    throw e
                }
                Log.e(
                    "WebSettingsCompat",
                    "Error converting WebSettings to Chrome implementation. All AndroidX method calls on this WebSettings instance will be no-op calls. See https://crbug.com/388824130 for more info.",
                    e
                )
                NoOpSettings(null, 18)
            }
            // Both the converted path and the tolerated fallback end here, so the caller sees no
            // exception in the fallback case.
            adapter.setPaymentEnabled(flag)
        }

        @JvmStatic
        fun setUpMultiFactorTotpHandlers(messenger: BinaryMessenger, handler: CompatHandler?) {
            val generateQrCodeUrl = MessageChannelSender(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorTotpSecretHostApi.generateQrCodeUrl", BinaryCodec(), null)
            // A null handler clears the handler on both channels. Otherwise each channel gets the
            // handler wrapped with its own index, 0 for generateQrCodeUrl and 1 for openInOtpApp.
            if (handler != null) {
                generateQrCodeUrl.setHandler(y_2(handler, 0))
            } else {
                generateQrCodeUrl.setHandler(null)
            }
            val openInOtpApp = MessageChannelSender(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.MultiFactorTotpSecretHostApi.openInOtpApp", BinaryCodec(), null)
            if (handler != null) {
                openInOtpApp.setHandler(y_2(handler, 1))
            } else {
                openInOtpApp.setHandler(null)
            }
        }
    }

    override fun onDeviceState(bluetoothDevice: BluetoothDevice, baseCommand: BaseCommand) {
        val commandCode = baseCommand.type
        if (commandCode == 3) {
            throw NullPointerException()
        }
        if (commandCode != 0) {
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    override fun then(task: Task<Any?>): Any? {
        // Other kinds turn a failure whose exception is a PluginException with code
        // ERROR_INTERNAL_SUCCESS_SIGN_OUT into a success with a null result, and return every
        // other task unchanged.
        when (kind) {
            // Kind 10 never passes the task through. Success becomes a task with a null result,
            // and failure becomes a failed task carrying a PluginException with code
            // INTERNAL_ERROR, whose message is built from the original exception's message, or
            // from an empty string when there is no exception.
            10 -> {
                val result: Task<Any?>
                if (task.isSuccessful) {
                    result = Tasks.forResult(null)
                } else {
                    val exception = task.exception
                    val message = if (exception != null) exception.message else ""
                    result = Tasks.forException(PluginException("INTERNAL_ERROR", zzac.zzb(message)))
                }
                return result
            }
            else -> return if (!task.isSuccessful && task.exception is PluginException
                && (task.exception as PluginException).code == "ERROR_INTERNAL_SUCCESS_SIGN_OUT"
            ) Tasks.forResult(null) else task
        }
    }
}
