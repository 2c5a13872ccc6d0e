package app.bridge2

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.PointerIcon
import android.view.View

import androidx.profileinstaller.ProfileInstallReceiver

import com.lorvevel.liblogger.LorvevelLogger
import com.jieli.bluetooth.utils.JL_Log

import app.compat.o0_2
import app.compat.u_2

import eqcallback.EqResultListener
import ga.l_2
import ga.n_2
import ga.o_2
import ga.p
import ga.w

import app.audio.OtaConnectController
import app.audio.AudioDeviceSearchPresenter
import app.audio.DeviceSearchCallback
import app.connection.ConnectionState
import app.eq.EqReplySender

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

import m.f1_2
import m.m_2

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

import v9.s_2

import app.state.f0_2
import app.state.j0_2
import app.state.t_2
import app.audio.search.AudioSearchState
import app.result.ActivityResult
import common.MessageFactory
import firmware.response.GetDevMD5Response
import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuInfo
import menu.MenuModel
import statemachine.BusStateMachine
import statemachine.DisconnectState

/**
 * Implements many unrelated callback interfaces at once, and most methods cast target to the one
 * type that method needs. A given instance therefore only works for the calls that match what its
 * constructor put in target; any other call fails with ClassCastException.
 */
class DelegatingHandler : com.dexterous.flutterlocalnotifications.f_2, e1.e_2, j8.h_2, o_2, o0_2,
    DeviceSearchCallback, BridgeHandler, f1_2, m_2, m0.c_2, o1.m_2, s8.a_2, f.b_2, ga.f_2, EqResultListener {

    /**
     * Depending on the constructor, this is a ConcurrentHashMap, the caller's object stored as-is,
     * or null. It is a var, so it can be replaced after construction.
     */
    @JvmField
    var target: Any? = null

    /**
     * Chosen at construction. Only the third constructor and onMethodCall branch on it.
     */
    @JvmField
    val kind: Int

    /**
     * The map built here is what disposeAll and notifyWaitingReady iterate, and both expect every
     * value to be a DisconnectState.
     */
    constructor(kind: Int) {
        this.kind = kind;

        // kind 20 keeps no target
        if (kind != 20) {
            this.target = ConcurrentHashMap<Any, Any>()
        }
    }

    /**
     * No type check is made here, so a mismatch only shows up when a method casts target.
     */
    constructor(obj: Any?, kind: Int) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * This constructor never assigns target, so it stays null. It builds a ga.q_2 on the given
     * target with the channel name "flutter/sensitivecontent" for kind 7, or "flutter/mousecursor"
     * for every other kind, and registers a handler with it.
     */
    constructor(target: x9.b_2, kind: Int){
        this.kind = kind
        when (kind) {
            7 -> {
                // Inside run, this is the m8.h_2 instance built around this handler with 8, so
                // that wrapper, not this handler, is what gets passed to b.
                m8.h_2(this, 8).run {
                    ga.q_2(
                        target,
                        "flutter/sensitivecontent",
                        w.a
                    ).b(this)
                }
            }

            else -> {
                m8.h_2(this, 6).run {
                    ga.q_2(
                        target,
                        "flutter/mousecursor",
                        w.a
                    ).b(this)
                }
            }
        }
    }

    /**
     * Both EqResultListener callbacks forward straight to the send methods below, so target must
     * be an EqReplySender for either to work.
     */
    override fun onEqResult(categoryId: Int, result: Boolean) = sendEqSettingReply(categoryId, result)

    override fun onAllEqData(eqDataList: List<*>?, result: Boolean) = sendAllEqData(eqDataList, result)

    /**
     * Builds the message as a nested map. For example, categoryId 3 with result true sends method
     * replyEqSetting and payload {result=true, categoryId=3}.
     */
    fun sendEqSettingReply( categoryId: Int,  result: Boolean) {
        var eSink = target as EqReplySender
        eSink.send(
            mapOf(
                Pair("method", "replyEqSetting" ),
                Pair("payload", mapOf(
                    Pair("result", result ),
                    Pair("categoryId", categoryId ),
                )
                )
            )
        )
    }

    /**
     * Calls onDisconnected(null) on each stored state. Iterating a ConcurrentHashMap does not
     * throw on concurrent changes, and the lock on this keeps the loop from interleaving with
     * notifyWaitingReady. An empty map does nothing.
     */
    fun disposeAll() {
        synchronized(this) {
            val iterator = (target as ConcurrentHashMap<*, *>).entries.iterator()
            while (iterator.hasNext()) {
                (iterator.next().value as DisconnectState).onDisconnected(null)
            }

        }
    }

    /**
     * For each stored state, this logs under that session's tag and then asks the session's event
     * handler to notify that the host is waiting and connectable.
     */
    fun notifyWaitingReady() {
        synchronized(this) {
            val iterator = (target as ConcurrentHashMap<*, *>).entries.iterator()
            while (iterator.hasNext()) {
                val callback = (iterator.next().value as DisconnectState)
                val lorvevelLogger: LorvevelLogger = BusStateMachine.logger
                val tag = callback.session.tag
                lorvevelLogger.d(tag, "function = onSppWaitingReady")
                callback.session.eventHandler.notifyHostWaitingConnectable()
            }
        }
    }

    /**
     * Calls s.i.f.g on the q6.i future, passing null and the exception wrapped in s.d_2. s.i.c
     * runs on the future only when g returns true.
     */
    fun completeExceptionally(th: Exception) {
        val future = this.target as q6.i
        if (s.i.f.g(future, null, s.d_2(th))) {
            s.i.c(future)
        }
    }

    /**
     * Connects only when the controller already holds a device and that device's address appears
     * among the search results. The device must also match the presenter and be supported. The
     * matching search entry, not connector.device, is what gets passed to connect.
     */
    override fun handleDeviceSelection(selectedDevice: AudioDeviceSearchPresenter) {
        val connector = target as OtaConnectController
        val audioDevices = selectedDevice.devices()
        val handled = if (!audioDevices.isEmpty()) {
            connector.device?.let { connectedDevice ->
                audioDevices.find {
                    connectedDevice.address == (it as BluetoothDevice).address && selectedDevice.matches(
                        connectedDevice
                    ) && AudioDeviceSearchPresenter.isSupported(connectedDevice)
                }?.let {
                    connector.connect(it as BluetoothDevice)
                    true
                }
            } ?: false
        } else {
            false
        }
        // The presenter is released on every path, and before any error is reported.
        selectedDevice.release()

        // ERROR is reported when the results are empty, when no device is held, or when no entry
        // passes all three checks.
        if (!handled) {
            connector.listener?.onStateChanged(ConnectionState.ERROR)
        }
    }

    /**
     * b and o forward to c and g with a null reply, while c and g pass their reply through
     * unchanged.
     */
    override fun b(messageHandlerName: String?, arguments: ga.d_2?) {
        (target as i9.d_2).c(messageHandlerName, arguments, null)
    }

    override fun c(messageHandlerName: String?, arguments: ga.d_2?, reply: sb.b_2?) {
        (target as i9.d_2).c(messageHandlerName, arguments, reply)
    }

    override fun d(): Array<String?>? {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * Takes the newest pending launch record from the end of E. If there is none, it logs and
     * drops the result. Otherwise it looks up the fragment by the record's who string and hands it
     * the request code, result code and data.
     */
    override fun e(receivedActivityResult: Any?) {
        val activityResult = receivedActivityResult as ActivityResult
        val resumed = (target as j0_2).E.pollLast() as f0_2?
        if (resumed == null) {
            Log.w(
                "FragmentManager",
                "No Activities were started for result for $this"
            )
            return
        }
        val targetWho = resumed.a
        val requestCode = resumed.b
        val f = (target as j0_2).c.e(targetWho) as t_2?
        if (f == null) {
            Log.w(
                "FragmentManager",
                "Activity result delivered for unknown Fragment $targetWho"
            )
        } else {
            f.t(requestCode, activityResult.resultCode, activityResult.data)
        }
    }

    /**
     * onSuccess also routes every non-zero result code here.
     */
    override fun f(error: voice.BluetoothError) {
        (target as AudioSearchState).callbackError("upgradeStep03", error)
    }

    override fun g(messageHandlerName: String?, buf: ByteBuffer?, reply: ga.e_2?) {
        (target as i9.d_2).g(messageHandlerName, buf, reply)
    }

    /**
     * The factory returns raw objects, so both getters wrap them into the boundary interface
     * through reflection.
     */
    override fun getStatics(): StaticsBoundaryInterface? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        )
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        )
    }

    /**
     * Returns g minus r() of the layout manager. For example, g 1080 and r() 40 give 1040.
     */
    override fun h(): Int {
        val layoutManager = target as g1.t_2
        return layoutManager.g - layoutManager.r()
    }

    override fun i(
        device: BluetoothDevice?,
        error: voice.BluetoothError?
    ) {
        // The error is only logged and is not passed on to anyone.
        JL_Log.w("Bluetooth_Rcsp", "GetDevMD5 has an error : $error")
    }

    /**
     * target must be a function of one m0.b_2 argument, and its return value is passed back
     * unchanged.
     */
    override fun j(br: m0.b_2?): Any? {
        return (target as (m0.b_2?) -> Any?).invoke(br);
    }

    /**
     * Subtracts the top of the layout params' rect a and the top margin from the child's top. For
     * example, top 100, a.top 8 and topMargin 12 give 80.
     */
    override fun k(child: View): Int {
        return child.top - (child.layoutParams as u_2).a.top - (child.layoutParams as u_2).topMargin
    }

    /**
     * Clears every pending message on the popup's handler, then finds the entry in m_3 whose b is
     * the given model. It posts a task for the entry after that one (null if it was last) to run
     * 200 ms from now. The model is the token, so n can cancel the task.
     */
    override fun l(delay: MenuModel?, item: MenuEntry?) {
        val popup = target as CascadingPopup
        var next: MenuInfo? = null
        popup.f.removeCallbacksAndMessages(null)
        val nextIndex =
            popup.m_3.indexOfFirst { (it as MenuInfo).b === delay } + 1
        // indexOfFirst gives -1 when the model is absent, so nextIndex is 0 and nothing is posted,
        // although the earlier clearing has already happened.
        if (nextIndex == 0) return
        next = if (nextIndex < popup.m_3.size) popup.m_3[nextIndex] as MenuInfo else null
        popup.f.postAtTime(
            com.google.firebase.storage.i(popup, next, item, delay, 1),
            delay,
            SystemClock.uptimeMillis() + 200
        )
    }

    override fun m(options: l_2?): sb.b_2? {
        return (target as i9.d_2).m(options)
    }

    /**
     * Removes only messages whose token is this model, such as the one l posted.
     */
    override fun n(delay: MenuModel?, item: MenuItem?) {
        (target as CascadingPopup).f.removeCallbacksAndMessages(delay)
    }

    override fun o(messageHandlerName: String?, `val`: ByteBuffer?) {
        (target as i9.d_2).g(messageHandlerName, `val`, null)
    }

    /**
     * For kinds other than 4, target must be an n_2 whose field b holds the handler.
     */
    override fun onMethodCall(call: n_2, result: p) {
        when (kind) {
            4 -> {
                target as v6.d_2

            }

            else -> {
                var getMethodHandler = target as android.support.v4.media.session.n_2
                val handler = getMethodHandler.b as ja.a_2?
                if (handler != null) {
                    val m: String = call.a
                    val c: Any? = call.b
                    // processTextAction expects three arguments in order: string, string, boolean.
                    // The result is handed to the handler, which must complete it. An
                    // IllegalStateException becomes an error reply with code "error".
                    if (m == "ProcessText.processTextAction") {
                        try {
                            val data = c as ArrayList<*>
                            (getMethodHandler.b as ja.a_2?)!!.a(
                                data[0] as String,
                                data[1] as String,
                                data[2] as Boolean,
                                result as fa.q_2
                            )
                            return
                        } catch (tr: IllegalStateException) {
                            (result as fa.q_2).a(null, "error", tr.message)
                            return
                        }
                    } else if (m == "ProcessText.queryTextActions") {
                        try {
                            (result as fa.q_2).c(handler.b())
                            return
                        } catch (tr: IllegalStateException) {
                            (result as fa.q_2).a(null, "error", tr.message)
                            return
                        }
                    } else {
                        (result as fa.q_2).b()
                        return
                    }
                } else {
                    return
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        val result = result as Int
        val upgrader = target as AudioSearchState

        // The code is logged under the upgrader's tag before branching, so both outcomes leave a
        // trace.
        f9.c_2.b(3, upgrader.tag,
            "Step3.请求进入升级模式, 结果码: $result")

        // Only result code 0 moves on to startUpgrade(). Any other code goes to f with error code 16385,
        // tagged there as "upgradeStep03".
        if (result == 0) {
            upgrader.startUpgrade();
            return;
        }
        // For example, result 2 produces the message "Device is not allowed to enter the upgrade
        // mode : 2".
        f(MessageFactory.fromCodeAndMessage(16385, "Device is not allowed to enter the upgrade mode : $result"))
    }

    override fun p() {
        Log.d(
            "ProfileInstaller",
            "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
        )
    }

    /**
     * Turns the code into a name for logging. Codes not listed, such as 9, log with no name.
     */
    override fun q(code: Int, details: Any?) {
        var diagnosticCode = ""
        when (code) {
            3 -> diagnosticCode =
                "RESULT_UNSUPPORTED_ART_VERSION"

            4 -> diagnosticCode = "RESULT_NOT_WRITABLE"
            5 -> diagnosticCode =
                "RESULT_DESIRED_FORMAT_UNSUPPORTED"

            6 -> diagnosticCode =
                "RESULT_BASELINE_PROFILE_NOT_FOUND"

            1 -> diagnosticCode =
                "RESULT_INSTALL_SUCCESS"

            2 -> diagnosticCode =
                "RESULT_ALREADY_INSTALLED"

            7 -> diagnosticCode =
                "RESULT_IO_EXCEPTION"

            8 -> diagnosticCode =
                "RESULT_PARSE_EXCEPTION"

            11 -> diagnosticCode =
                "RESULT_DELETE_SKIP_FILE_SUCCESS"

            10 -> diagnosticCode =
                "RESULT_INSTALL_SKIP_FILE_SUCCESS"
        }
        // Codes 6, 7 and 8 log at error level with details cast to Throwable, so details must be a
        // Throwable or null. All other codes log at debug level and ignore details.
        if (code == 8 || code == 7 || code == 6
        ) {
            Log.e("ProfileInstaller", diagnosticCode, details as Throwable?)
        } else {
            Log.d("ProfileInstaller", diagnosticCode)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun r(i: Int): View? {
        return (target as g1.t_2).o(i)
    }

    /**
     * Unlike handleDeviceSelection, this always releases the presenter and reports ERROR, with no
     * connect attempt.
     */
    override fun onFailure(presenter: AudioDeviceSearchPresenter) {
        val connector = target as OtaConnectController
        presenter.release()
        connector.listener?.onStateChanged(ConnectionState.ERROR)
    }

    override fun t(z: Boolean) {
        (target as p).c(java.lang.Boolean.valueOf(z))
    }

    override fun u(): Int {
        return (target as g1.t_2).u()
    }

    /**
     * Unlike k, this adds: the child's bottom plus a.bottom plus the bottom margin. For example,
     * 300 + 8 + 12 gives 320.
     */
    override fun v(child: View): Int {
        return (child.layoutParams as u_2).a.bottom + child.bottom + (child.layoutParams as u_2).bottomMargin
    }

    /**
     * Sends a with a null first argument, the code permissionRequestInProgress and a fixed
     * message.
     */
    override fun w() {
        (target as p).a(
            null,
            "permissionRequestInProgress",
            "Another permission request is already in progress"
        )
    }

    /**
     * A null response does nothing. A non-zero status is logged and ends the call. With status 0,
     * the MD5 is stored only if the payload is non-null.
     */
    override fun x(
        device: BluetoothDevice?,
        response: voice.BaseCommand?
    ) {

        var error = response

        if (error != null) {
            if (error.status != 0) {
                JL_Log.d("Bluetooth_Rcsp", "getDeviceMD5 failed. bad status : " + error.status)
                return
            }
            // Assumes the response is an i7.g_2 whose g field holds a GetDevMD5Response.
            val md5Info = (error as i7.g_2).g as GetDevMD5Response?
            if (md5Info != null) {
                JL_Log.i("Bluetooth_Rcsp", "getDeviceMD5 ok, MD5 : " + md5Info.md5)
                val manages: r8.f_2 = target as r8.f_2
                val md5 = md5Info.md5
                // If the device has no option record yet, a new v8.c_2 is created. The MD5 is set
                // on it, and the record is written back through i, so the lookup and the write
                // both go through manages.c.
                var deviceOption = manages.c.c(device)
                if (deviceOption == null) {
                    deviceOption = v8.c_2()
                }
                deviceOption.d = md5
                manages.c.i(device, deviceOption)
            }
        }
    }

    /**
     * target's c field must be an ia.b_2 that is also an s_2, since its context is needed to load
     * the icon.
     */
    fun setPointerIconByName(name: String?) {
        var mouseCursor = target as android.support.v4.media.session.n_2
        val delegate: ia.b_2 = mouseCursor.c as ia.b_2
        val defaultValue = 1000
        // Table of cursor kinds to system pointer icon types, built on first use
        if (android.support.v4.media.session.n_2.e == null) {
            val cursors = ia.a_2(0)
            cursors.put("alias", 1010)
            cursors.put("allScroll", 1013)
            cursors.put("basic", defaultValue)
            cursors.put("cell", 1006)
            cursors.put("click", 1002)
            cursors.put("contextMenu", 1001)
            cursors.put("copy", 1011)
            cursors.put("forbidden", 1012)
            cursors.put("grab", 1020)
            cursors.put("grabbing", 1021)
            cursors.put("help", 1003)
            cursors.put("move", 1013)
            cursors.put("none", 0)
            cursors.put("noDrop", 1012)
            cursors.put("precise", 1007)
            cursors.put("text", 1008)
            cursors.put("resizeColumn", 1014)
            cursors.put("resizeDown", 1015)
            cursors.put("resizeUpLeft", 1016)
            cursors.put("resizeDownRight", 1017)
            cursors.put("resizeLeft", 1014)
            cursors.put("resizeLeftRight", 1014)
            cursors.put("resizeRight", 1014)
            cursors.put("resizeRow", 1015)
            cursors.put("resizeUp", 1015)
            cursors.put("resizeUpDown", 1015)
            cursors.put("resizeUpLeft", 1017)
            cursors.put("resizeUpRight", 1016)
            cursors.put("resizeUpLeftDownRight", 1017)
            cursors.put("resizeUpRightDownLeft", 1016)
            cursors.put("verticalText", 1009)
            cursors.put("wait", 1004)
            cursors.put("zoomIn", 1018)
            cursors.put("zoomOut", 1019)
            android.support.v4.media.session.n_2.e = cursors
        }
        // Unknown or null names fall back to 1000, the same value as basic. For example, "move"
        // gives 1013, the same as allScroll.
        val shape = android.support.v4.media.session.n_2.e.getOrDefault(
            name,
            defaultValue
        ) as Int
        delegate.setPointerIcon(
            PointerIcon.getSystemIcon(
                (delegate as s_2).getContext(),
                shape
            )
        )
    }

    /**
     * The linked map keeps result first. eqDataList is added only when the list is non-null, so a
     * null list sends a payload with result alone.
     */
    fun sendAllEqData(res: List<*>?, result: Boolean) {
        var eSink = target as EqReplySender
        val payload = linkedMapOf<String, Any?>(
            Pair("result", result),
        )
        if (res != null) {
            payload["eqDataList"] = res
        }
        eSink.send(
            mapOf(
                Pair("method", "replyAllEqData" ),
                Pair("payload", payload)
            )
        )
    }

    companion object {

        /**
         * A shared static slot, marked volatile so a write on one thread is seen by reads on other
         * threads. Nothing in this class assigns it.
         */
        @JvmField
        @Volatile
        var instance: DelegatingHandler? = null;
    }
}
