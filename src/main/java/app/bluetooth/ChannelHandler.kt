/*
 * Keeps one untyped target object per instance, chosen by the constructor and the kind number, and
 * each method casts target to the type it needs. With a map target, the methods keyed by Bluetooth
 * address (putDevice, getDeviceEntry, mergeDeviceInfo, updateTargetInfo, removeDevice) read and
 * write DeviceState entries. Other methods use target as a connection manager, a listener manager,
 * a layout manager, a class loader or a state holder. onMethodCall picks a branch by kind and
 * answers Flutter channel calls through the handler stored in the channel's b field. A method
 * whose cast does not fit the current target throws, so each instance serves only the methods that
 * match how it was built.
 */
package app.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.g0_2

import b2.m_2

import com.google.firebase.auth.FirebaseAuth

import app.executor.FirebaseAppInstance
import phoneauth.AuthUser
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.bluetooth.utils.JL_Log

import app.bluetooth.model.DeviceState
import app.host.HostStateListener
import response.ChipInfo
import voice.BaseCommand
import voice.BluetoothError

import app.bluetooth.control.t_2

import f0.c1_2

import app.bluetooth.connect.p

import fa.a0
import fa.v_2

import app.compat.o0_2
import app.compat.u_2

import ga.o_2

import app.audio.ChipVendor
import app.audio.DeviceInfo
import app.audio.EdrConnector
import app.audio.q_2
import app.connection.ConnectionState

import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.firebase.auth.n_2
import io.flutter.plugins.firebase.auth.r_2
import io.flutter.plugins.firebase.auth.s_2

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.Collections

import m.z

import m0.a1_2
import m0.q0_2
import m0.s0_2
import m0.z0_2

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pa.w

import app.lorvevel.control.v0_2

import app.state.f0_2
import app.state.j0_2

/**
 * Implements many callback interfaces at once; which overrides do useful work depends on what
 * target holds for this instance.
 */
open class ChannelHandler :
    com.google.android.gms.common.internal.e_2, j8.h_2, ga.b_2, o_2, o0_2,
    m9.c_2, z, h9.b_2, s8.a_2, f.b_2 {

    /**
     * Fixed at construction; onMethodCall branches on it (6, 7, 8, or the text-input branch for
     * any other value), and the Int constructor uses it to pick target's container.
     */
    @JvmField
    val kind: Int

    /**
     * The one backing object shared by all methods, cast anew on each call; it is public and
     * mutable, so whatever is assigned later must match the casts of the methods still being
     * called.
     */
    @JvmField
    var target: Any? = null

    /**
     * flag is ignored and target stays null, so every method that casts target throws until
     * something assigns it.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Keeps target exactly as given, with no copy or check; the caller decides which methods this
     * instance can serve.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 15 gets a state holder seeded with a1_2.b, which updateState and getCurrentState
        // use; every other kind gets a synchronized HashMap, which the address-keyed device
        // methods need.
        when (kind) {
            15 -> target = nb.r_2(a1_2.b)
            else -> target = Collections.synchronizedMap(HashMap<String, Any?>())
        }
    }

    /**
     * Sets kind to 22 and stores the view wrapped in t0.g_2 as target.
     */
    constructor(view: TextView) {
        kind = 22
        target = t0.g_2(view)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ChannelHandler? = null

        // Registers the user host API handlers, or clears them when api is null.
        @JvmStatic
        fun registerUserHostApi(messenger: ga.f_2, api: ChannelHandler?) {
            // All fourteen user channels share this codec. Each registered handler is s_2(api, n)
            // with a distinct n from 0 to 13, and the numbers do not follow channel order, so each
            // number must stay paired with its channel name as written.
            val codec = r_2.f
            // The channel name is the key the Flutter side sends on; the two sides pair up only
            // while this string matches.
            val deleteChannel = v_2(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.delete",
                codec, null)
            if (api != null) {
                // The same api object backs every channel; only the number passed to s_2 tells the
                // handlers apart.
                deleteChannel.o(s_2(api, 0))
            } else {
                deleteChannel.o(null)
            }
            val getIdTokenChannel = v_2(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.getIdToken",
                codec, null)
            if (api != null) {
                getIdTokenChannel.o(s_2(api, 9))
            } else {
                getIdTokenChannel.o(null)
            }
            val linkWithCredentialChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.linkWithCredential", codec,
                null)
            if (api != null) {
                linkWithCredentialChannel.o(s_2(api, 10))
            } else {
                linkWithCredentialChannel.o(null)
            }
            val linkWithProviderChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.linkWithProvider", codec,
                null)
            if (api != null) {
                linkWithProviderChannel.o(s_2(api, 11))
            } else {
                linkWithProviderChannel.o(null)
            }
            val reauthenticateWithCredentialChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.reauthenticateWithCredential",
                codec, null)
            if (api != null) {
                reauthenticateWithCredentialChannel.o(s_2(api, 12))
            } else {
                reauthenticateWithCredentialChannel.o(null)
            }
            val reauthenticateWithProviderChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.reauthenticateWithProvider",
                codec, null)
            if (api != null) {
                reauthenticateWithProviderChannel.o(s_2(api, 13))
            } else {
                reauthenticateWithProviderChannel.o(null)
            }
            val reloadChannel = v_2(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.reload", codec,
                null)
            if (api != null) {
                reloadChannel.o(s_2(api, 1))
            } else {
                reloadChannel.o(null)
            }
            val sendEmailVerificationChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.sendEmailVerification", codec,
                null)
            if (api != null) {
                sendEmailVerificationChannel.o(s_2(api, 2))
            } else {
                sendEmailVerificationChannel.o(null)
            }
            val unlinkChannel = v_2(messenger, "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.unlink", codec,
                null)
            if (api != null) {
                unlinkChannel.o(s_2(api, 3))
            } else {
                unlinkChannel.o(null)
            }
            val updateEmailChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.updateEmail", codec, null)
            if (api != null) {
                updateEmailChannel.o(s_2(api, 4))
            } else {
                updateEmailChannel.o(null)
            }
            val updatePasswordChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.updatePassword", codec, null)
            if (api != null) {
                updatePasswordChannel.o(s_2(api, 5))
            } else {
                updatePasswordChannel.o(null)
            }
            val updatePhoneNumberChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.updatePhoneNumber", codec,
                null)
            if (api != null) {
                updatePhoneNumberChannel.o(s_2(api, 6))
            } else {
                updatePhoneNumberChannel.o(null)
            }
            val updateProfileChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.updateProfile", codec, null)
            if (api != null) {
                updateProfileChannel.o(s_2(api, 7))
            } else {
                updateProfileChannel.o(null)
            }
            val verifyBeforeUpdateEmailChannel = v_2(messenger,
                "dev.flutter.pigeon.firebase_auth_platform_interface.FirebaseAuthUserHostApi.verifyBeforeUpdateEmail",
                codec, null)
            if (api != null) {
                verifyBeforeUpdateEmailChannel.o(s_2(api, 8))
                // Returns early so that the final o(null) below runs only when api is null, which
                // gives this last block the same effect as the if/else of the others.
                return
            }
            verifyBeforeUpdateEmailChannel.o(null)
        }

        /**
         * Builds a one-element list holding a single parameter map with one band entry per
         * frequency. Band i pairs eqInfo.e[i] (an IntArray) with eqInfo.d[i] (a ByteArray), so d
         * must be at least as long as e or the loop throws ArrayIndexOutOfBoundsException.
         * Example: e = [100, 1000] and d = [3, -2] give bandCount 2 and two bands, frequency "100"
         * with gainValue "3" and frequency "1000" with gainValue "-2", each with bandType "2" and
         * qValue "0.5".
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun buildEqParams(handler: ChannelHandler, eqInfo: com.google.android.gms.common.api.internal.v_2): ArrayList<Any?> {
            val result = ArrayList<Any?>()
            // LinkedHashMap keeps keys in insertion order. categoryId, index, sampleRate and
            // bandCount are stored as Ints, while the gains and all band fields are stored as
            // Strings.
            val params: MutableMap<String, Any?> = LinkedHashMap()
            params["categoryId"] = 102
            val bandParams = ArrayList<Any?>()
            params["index"] = 0
            params["sampleRate"] = 0
            // A cast failure here (e not an IntArray) throws ClassCastException before any band is
            // built; an empty array gives bandCount 0 and an empty iirParams list.
            val freqs = eqInfo.e as IntArray
            params["bandCount"] = freqs.size
            params["leftGain"] = 0.toString()
            params["rightGain"] = 0.toString()
            val length = (eqInfo.e as IntArray).size
            for (i in 0 until length) {
                val bandParam: MutableMap<String, Any?> = LinkedHashMap()
                bandParam["bandType"] = 2.toString()
                bandParam["frequency"] = (eqInfo.e as IntArray)[i].toString()
                // The byte is signed, so a stored 0xFE becomes "-2", not "254".
                bandParam["gainValue"] = (eqInfo.d as ByteArray)[i].toString()
                bandParam["qValue"] = 0.5.toString()
                bandParams.add(bandParam)
            }
            params["iirParams"] = bandParams
            result.add(params)
            return result
        }

        /**
         * Looks up the FirebaseAuth instance of the app named app.a. When app.b is non-null it is
         * first passed to auth.f(...). The auth.f property is then returned, and it may be null.
         */
        @JvmStatic
        fun getCurrentUser(app: n_2): AuthUser? {
            val auth = FirebaseAuth.getInstance(FirebaseAppInstance.forName(app.a))
            val tenantId = app.b
            if (tenantId != null) {
                auth.f(tenantId)
            }
            return auth.f
        }

        /**
         * Double-checked locking: the first check skips the lock once an instance exists, and the
         * second, inside the lock, stops two threads that both saw null from each building one.
         * The instance is built with kind 0, so its target is the synchronized map the
         * device-state methods need.
         */
        @JvmStatic
        fun getInstance(): ChannelHandler {
            if (instance == null) {
                synchronized(ChannelHandler::class.java) {
                    if (instance == null) {
                        instance = ChannelHandler(0)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Logs, then calls onHostConnected on every listener in the manager's map while holding the
     * manager's monitor. Listeners run on the caller's thread and inside that lock, so a listener
     * that blocks holds up all others using the same lock.
     */
    fun notifyHostConnected() {
        val listenerManager = (target as p3.d_2).j
        listenerManager.b.d("HostStateListenerMgr", "function = onHostConnected()")
        synchronized(listenerManager) {
            // Iterating under the lock keeps changes guarded by the same monitor from altering the
            // map mid-loop; listeners are called in the map's own iteration order.
            for (entry in (listenerManager.c as Map<*, *>).entries) {
                (entry.value as HostStateListener).onHostConnected()
            }
        }
    }

    /**
     * Appends data to manager.g while holding g's own monitor, so other code locking g sees each
     * add whole. If add throws, the exception goes to manager.b.e and the bytes are dropped.
     */
    fun addData(data: ByteArray) {
        val manager: p3.b_2 = target as p3.d_2
        synchronized(manager.g) {
            try {
                manager.g.add(data)
            } catch (e: Exception) {
                manager.b.e(e)
                return
            }
        }
    }

    /**
     * Passes processor.a and key to processor.c.d.
     */
    fun onItemChanged(key: String) {
        val processor: b2.f_2 = target as m_2
        processor.c.d(processor.a, key)
        for (listener in (processor.d.c as Map<*, *>).values) {
        }
    }

    /**
     * Same logging, locking and order as notifyHostConnected, but calls onHostWaitingConnectable
     * on each listener.
     */
    fun notifyHostWaitingConnectable() {
        val listenerManager = (target as p3.d_2).j
        listenerManager.b.d("HostStateListenerMgr", "function = onHostWaitingConnectable()")
        synchronized(listenerManager) {
            for (entry in (listenerManager.c as Map<*, *>).entries) {
                (entry.value as HostStateListener).onHostWaitingConnectable()
            }
        }
    }

    /**
     * A null or empty address returns null without touching the map; otherwise the entry is
     * removed and returned, or null when none was stored. Unlike putDevice, it does not check the
     * address format first.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeDevice(address: String?): DeviceState? {
        if (!TextUtils.isEmpty(address)) {
            return (target as MutableMap<String?, Any?>).remove(address) as DeviceState?
        }
        return null
    }

    fun setPaymentRequestEnabled(enabled: Boolean) {
        (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    // Atomically merges newState into the current state.
    fun updateState(newState: z0_2) {
        // Compare-and-set retry loop: reads the raw value, computes the merged state, and tries
        // stateFlow.a(current, next); if another thread changed the value in between, the loop
        // starts again from a fresh read. ob.h_2.a marks "no value" and is treated as null during
        // the merge.
        val stateFlow = target as nb.r_2
        var current: Any?
        var next: Any?
        do {
            current = nb.r_2.e.get(stateFlow)
            next = ob.h_2.a
            if (current === next) {
                current = null
            }
            // Merge rule: an s0_2 state or the initial a1_2.b is replaced outright. An m0.d_2
            // state is replaced only when newState.a is strictly greater (state.a 3 and newState.a
            // 5 replace; 5 and 5 keep the old one). A q0_2 state is kept. Anything else, including
            // an empty value, throws i1.c_2.
            var state = current as z0_2?
            if (state !is s0_2 && state != a1_2.b) {
                if (state !is m0.d_2) {
                    if (state !is q0_2) {
                        throw i1.c_2()
                    }
                } else if (newState.a > state.a) {
                    state = newState
                }
            } else {
                state = newState
            }
            // Puts the sentinel back as the expected value, so the compare-and-set compares
            // against what is actually stored.
            if (current == null) {
                current = next
            }
            // When the merge keeps the old state, next is that same object and the compare-and-set
            // writes it back unchanged.
            if (state != null) {
                next = state
            }
        } while (!stateFlow.a(current, next))
    }

    /**
     * Loads the interface through target's class loader, so the proxy and the reflective lookups
     * in addConsumer all use the same Class object. Throws ClassNotFoundException when that loader
     * cannot find it.
     */
    @Throws(ClassNotFoundException::class)
    fun getConsumerClass(): Class<*> {
        return (target as ClassLoader).loadClass("java.util.function.Consumer")
    }

    fun mergeDeviceInfo(device: BluetoothDevice?, info: d8.c_2?) {
        // A null info returns at once and leaves any stored status untouched.
        var newInfo = info ?: return
        var status = getDeviceEntry(device)
        // A new status takes info as is; twsConnected becomes true only when both ids are positive
        // (leftId=0, rightId=5 gives false).
        if (status == null) {
            status = DeviceState()
            status.advInfo = newInfo
            status.twsConnected = newInfo.leftId > 0 && newInfo.rightId > 0
        } else {
            // For an existing status with advInfo, e, f, d, leftId, rightId, p, t and s are copied
            // only when the new value is non-negative and different, so a negative value means
            // "keep". For example, newInfo.e = -1 leaves current.e at 2, while 4 replaces it. r is
            // copied when non-null and different, m, o and q whenever they differ, and u and v
            // whenever non-null.
            val current = status.advInfo
            if (current != null) {
                if (newInfo.e >= 0 && newInfo.e != current.e) {
                    current.e = newInfo.e
                }
                if (newInfo.f >= 0 && newInfo.f != current.f) {
                    current.f = newInfo.f
                }
                if (newInfo.d >= 0 && newInfo.d != current.d) {
                    current.d = newInfo.d
                }
                if (newInfo.r != null && newInfo.r != current.r) {
                    current.r = newInfo.r
                }
                if (newInfo.leftId >= 0 && newInfo.leftId != current.leftId) {
                    current.leftId = newInfo.leftId
                }
                if (newInfo.rightId >= 0 && newInfo.rightId != current.rightId) {
                    current.rightId = newInfo.rightId
                }
                if (newInfo.p >= 0 && newInfo.p != current.p) {
                    current.p = newInfo.p
                }
                if (newInfo.m != current.m) {
                    current.m = newInfo.m
                }
                if (newInfo.o != current.o) {
                    current.o = newInfo.o
                }
                if (newInfo.q != current.q) {
                    current.q = newInfo.q
                }
                if (newInfo.t >= 0 && newInfo.t != current.t) {
                    current.t = newInfo.t
                }
                if (newInfo.s >= 0 && newInfo.s != current.s) {
                    current.s = newInfo.s
                }
                if (newInfo.u != null) {
                    current.u = newInfo.u
                }
                if (newInfo.v != null) {
                    current.v = newInfo.v
                }
                // The merged object is the existing advInfo, updated in place, so info itself is
                // not stored and anyone else holding current sees the changes.
                newInfo = current
            }
            // When the existing status had no advInfo, info is stored as is; twsConnected is
            // recomputed either way.
            status.advInfo = newInfo
            status.twsConnected = newInfo.leftId > 0 && newInfo.rightId > 0
        }
        // The in-place edits above happen even when putDevice then drops the store because of a
        // null device or an invalid address.
        putDevice(device, status)
    }

    fun updateRssi(device: BluetoothDevice?, value: Int) {
        var status = getDeviceEntry(device)
        // A missing status is created so that maxMtu is never lost, but it is kept only when putDevice
        // accepts the device.
        if (status == null) {
            status = DeviceState()
        }
        // Overwrites any earlier value; the status object is then put back under the device's
        // address.
        status.maxMtu = value
        putDevice(device, status)
    }

    /**
     * Stores status only when the device is non-null and its address passes
     * BluetoothAdapter.checkBluetoothAddress (upper-case colon form such as 00:11:22:AA:BB:CC);
     * otherwise the call does nothing. A null status is stored as a null value, which
     * getDeviceEntry reads back as no entry.
     */
    @Suppress("UNCHECKED_CAST")
    fun putDevice(device: BluetoothDevice?, status: DeviceState?) {
        if (device != null) {
            val address = device.address
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                (target as MutableMap<String, Any?>)[address] = status
            }
        }
    }

    fun updateTargetInfo(device: BluetoothDevice?, info: ChipInfo?) {
        var status = getDeviceEntry(device)
        val flagged: Boolean
        // mandatoryUpgrade is true only when the flag is exactly 1; a null info gives false.
        if (info != null) {
            flagged = info.mandatoryUpgradeFlag == 1
        } else {
            flagged = false
        }
        if (status == null) {
            // A missing status is created. An existing one keeps its other fields and has only
            // targetInfo and mandatoryUpgrade replaced, so a null info clears the stored
            // targetInfo.
            status = DeviceState()
        }
        val targetInfo: ChipInfo? = info
        status.targetInfo = targetInfo
        status.mandatoryUpgrade = flagged
        putDevice(device, status)
        // The history entry is refreshed even when putDevice dropped the status, and only when
        // both the history device and targetInfo exist.
        val historyManager = m8.g_2.f()
        // The history entry comes from the device as given, not from the map, so it is found even
        // when the address failed the check in putDevice.
        val historyDevice: HistoryBluetoothDevice? = historyManager.a(device)
        if (historyDevice != null && targetInfo != null) {
            // Copies chip type, vid, pid and uid from targetInfo onto the history device before it
            // is passed to historyManager.l.
            historyDevice.setChipType(targetInfo.chipType).setVid(targetInfo.vid).setPid(targetInfo.pid).setUid(targetInfo.uid)
            historyManager.l(historyDevice)
        }
    }

    /**
     * Searches checker.e() for the manager's current device (manager.c) by address. On a match
     * where checker.f and h9.d_2.b both pass, manager.I is called. Otherwise, on API 33 and above,
     * manager.J is called when checker.g passes. A match that passes neither check is skipped and
     * the search goes on. If nothing matched, the listener gets ConnectionState.ERROR.
     */
    override fun a(checker: h9.d_2) {
        val manager = target as m9.f_2
        val devices = checker.e()
        var matched = false
        if (!devices.isEmpty()) {
            val connected = manager.c
            if (connected != null) {
                val size = devices.size
                var index = 0
                // index is raised before the checks, so the continue below moves on and cannot
                // repeat the same entry.
                while (index < size) {
                    val device = devices[index] as BluetoothDevice
                    index++
                    if (connected.address == device.address) {
                        if (checker.f(connected) && h9.d_2.b(connected)) {
                            manager.I(connected.name, connected.address)
                        } else {
                            if (Build.VERSION.SDK_INT < 33 || !checker.g(connected)) {
                                continue
                            }
                            manager.J(connected.name, connected.address)
                        }
                        matched = true
                        break
                    }
                }
            }
        }
        // Runs on every path, matched or not, and before the error is reported.
        checker.i()
        if (!matched) {
            val listener = manager.b
            if (listener != null) {
                listener.g(ConnectionState.ERROR)
            }
        }
    }

    override fun b(value: Int) {}

    /**
     * Handles accessibility messages made of a type string, an optional data map and, for node
     * actions, a top-level nodeId. When channel.d is null the reply is sent at once with nothing
     * done; unknown types are ignored but still get a null reply. For tooltip and announce, a
     * missing data map throws at data!! before any reply.
     */
    override fun c(message: Any?, reply: android.support.v4.media.session.n_2) {
        val channel = target as t_2
        if ((channel.d as w9.h_2?) == null) {
            reply.p(null)
            return
        }
        val map = message as HashMap<*, *>
        val type = map["type"] as String
        val data = map["data"] as HashMap<*, *>?
        when (type) {
            "tooltip" -> {
                val text = data!!["message"] as String?
                if (text != null) {
                    val bridge = (channel.d as w9.h_2).b as io.flutter.view.k_2
                    // On API 28 and above, tooltips produce no event at all; below it, bridge.e(0,
                    // 32) builds the event, the text is added, and bridge.i sends it.
                    if (Build.VERSION.SDK_INT < 28) {
                        val event: AccessibilityEvent = bridge.e(0, 32)
                        event.text.add(text)
                        bridge.i(event)
                    }
                }
            }
            "announce" -> {
                val text = data!!["message"] as String?
                if (text != null) {
                    val handler = channel.d as w9.h_2
                    // The warning is only logged; the announcement still goes out on every API
                    // level.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge",
                            "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)")
                    }
                    (handler.b as io.flutter.view.k_2).a.announceForAccessibility(text)
                }
            }
            "tap" -> {
                // tap, focus and longPress read nodeId from the message itself, not from data, and
                // differ only in the action number passed to h (1, 8 or 2); a null nodeId does
                // nothing.
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.d as w9.h_2
                    (handler.b as io.flutter.view.k_2).h(nodeId, 1)
                }
            }
            "focus" -> {
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.d as w9.h_2
                    (handler.b as io.flutter.view.k_2).h(nodeId, 8)
                }
            }
            "longPress" -> {
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.d as w9.h_2
                    (handler.b as io.flutter.view.k_2).h(nodeId, 2)
                }
            }
            else -> {}
        }
        reply.p(null)
    }

    override fun d(error: m9.b_2) {}

    @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
    override fun e(result: Any?) {
        // Turns the permission-to-granted map into parallel arrays: keys and values of one map
        // iterate in the same order, so grants[i] belongs to permissions[i]. true becomes 0 and
        // false becomes -1, and a non-Boolean value throws ClassCastException.
        val map = result as Map<*, *>
        val fragmentManager = target as j0_2
        val permissions = (map.keys as Set<String>).toTypedArray()
        val grants = ArrayList<Any?>(map.values)
        val grantResults = IntArray(grants.size)
        for (i in 0 until grants.size) {
            grantResults[i] = if (grants[i] as Boolean) 0 else -1
        }
        // Takes the oldest pending request from fragmentManager.E. With none pending it logs and
        // returns; a request whose fragment id fragmentManager.c.e cannot find only logs a
        // warning.
        val launchedInfo = fragmentManager.E.pollFirst() as f0_2?
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = launchedInfo.a
        if (fragmentManager.c.e(who) == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
        }
    }

    override fun f(error: BluetoothError) {
        // Logs the error under the upgrade manager's tag; nothing else is done with it.
        f9.c_2.e((target as app.bluetooth2.UpgradeCallback).manager.tag, "getDeviceInfoWithConnection#getDevMD5", "onError, $error")
    }

    override fun g(state: ConnectionState) {
        val manager = target as h9.j_2
        when (state) {
            // After a connect, device info is requested through one of two paths chosen by
            // deviceInfo.chipVendor; nothing is requested when the chosen manager or device is missing.
            ConnectionState.CONNECTED -> {
                val deviceInfo = manager.l as DeviceInfo?
                if (deviceInfo != null) {
                    if (deviceInfo.chipVendor == ChipVendor.Lorvevel) {
                        val btManager = manager.b as m9.f_2?
                        if (btManager != null) {
                            v0_2.z.e().getDeviceInfo(btManager.h)
                            return
                        }
                    } else {
                        val rcspManager = manager.j as q_2?
                        if (rcspManager != null) {
                            val device = rcspManager.b
                            if (device != null) {
                                val commandManager = h8.j_2.e()
                                val callback = rcspManager.e
                                commandManager.b(device, CommandBuilder.buildGetDeviceInfoCmd(-1),
                                    android.support.v4.media.session.n_2(26, callback, h8.b_2(commandManager)))
                            }
                        }
                    }
                }
            }
            // A disconnect only calls manager.f(), whatever the current step.
            ConnectionState.DISCONNECTED -> {
                manager.f()
                return
            }
            // If the current step (manager.d) is GetFirmwareVersion, c(null) and then f() are
            // called. Any other step is replaced by EdrConnector.Error before d() is called, so
            // the two error paths end in different calls.
            ConnectionState.ERROR -> {
                if ((manager.d as EdrConnector?) == EdrConnector.GetFirmwareVersion) {
                    manager.c(null)
                    manager.f()
                    return
                }
                manager.d = EdrConnector.Error
                manager.d()
                return
            }
            // CONNECTING and DISCONNECTING do nothing; together with the other branches, every
            // ConnectionState value is covered.
            ConnectionState.CONNECTING, ConnectionState.DISCONNECTING -> {}
            // A wrong-role connection only calls c(null) and does not change manager.d.
            ConnectionState.CONNECTED_WRONG_ROLE -> {
                manager.c(null)
                return
            }
        }
    }

    /**
     * Returns layoutManager.f minus layoutManager.t(); for example, f = 1080 and t() = 40 give
     * 1040.
     */
    override fun h(): Int {
        val layoutManager = target as g1.t_2
        return layoutManager.f - layoutManager.t()
    }

    /**
     * Logs and passes the device and error on to target's e; x sends its non-zero statuses through
     * here.
     */
    override fun i(device: BluetoothDevice?, error: BluetoothError) {
        JL_Log.w("Bluetooth_Rcsp", "-notifyDeviceCommunicationWay- onErrCode >>>>> $error")
        (target as p).e(device, error)
    }

    override fun j(data: ByteArray) {}

    /**
     * Subtracts the a.left value kept in the u_2 layout params and the left margin from view.left.
     * For example, left 100, a.left 8 and leftMargin 12 give 80. Layout params that are not u_2
     * throw ClassCastException.
     */
    override fun k(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as u_2
        return view.left - (view.layoutParams as u_2).a.left - layoutParams.leftMargin
    }

    override fun l(value: Int) {}

    /**
     * After manager.c(info), the branch depends on manager.l's chip vendor. For the vendor matched
     * in g, v0_2.z.g.b() runs and, when btManager.e holds an address, the entry that (lorvevel.g.d
     * as m3.a_2).c returns for it, if any, gets h("BTManager"). Any other vendor calls
     * rcspManager.J() when that manager exists.
     */
    override fun m(info: DeviceInfo) {
        val manager = target as h9.j_2
        manager.c(info)
        val deviceInfo = manager.l as DeviceInfo?
        if (deviceInfo != null) {
            if (deviceInfo.chipVendor == ChipVendor.Lorvevel) {
                val btManager = manager.b as m9.f_2?
                if (btManager != null) {
                    val lorvevel = v0_2.z
                    val lorvevelManager = lorvevel.g
                    lorvevelManager.b()
                    val address = btManager.e
                    if (address != null) {
                        (lorvevel.g.d as m3.a_2).c(address)?.h("BTManager")
                        return
                    }
                }
            } else {
                val rcspManager = manager.j as q_2?
                if (rcspManager != null) {
                    rcspManager.J()
                }
            }
        }
    }

    override fun n(position: Int, offset: Float) {}

    /**
     * Dispatches by kind: 6 handles the cursor channel, 7 platform views, 8 content sensitivity,
     * and any other kind text input. Each branch first checks that its handler in channel.b is
     * set; when it is not, the branch returns without calling result. Replies go through fa.q_2:
     * c(value) for success, a(null, "error", message) for failures and b() for unknown method
     * names.
     */
    override fun onMethodCall(call: ga.n_2, result: ga.p) {
        when (kind) {
            6 -> {
                val channel = target as w9.h_2
                if ((channel.b as w9.h_2?) != null) {
                    val method = call.a
                    // Only activateSystemCursor is handled here; other method names end the branch
                    // without calling result.
                    try {
                        if (method == "activateSystemCursor") {
                            val cursorKind = (call.b as HashMap<*, *>)["kind"] as String?
                            try {
                                (channel.b as w9.h_2).y(cursorKind)
                            } catch (e: Exception) {
                                // Failures in y become "Error when setting cursors"; the outer
                                // catch reports other failures, such as a non-map argument, as
                                // "Unhandled error".
                                val message = "Error when setting cursors: " + e.message
                                (result as fa.q_2).a(null, "error", message)
                                return
                            }
                            (result as fa.q_2).c(true)
                        }
                    } catch (e: Exception) {
                        val message = "Unhandled error: " + e.message
                        (result as fa.q_2).a(null, "error", message)
                    }
                }
                return
            }
            7 -> {
                val channel = target as android.support.v4.media.session.n_2
                val handler = channel.b as io.flutter.plugin.platform.o_2?
                if (handler != null) {
                    val method = call.a
                    val arguments = call.b
                    when (method) {
                        "create" -> {
                            // params is set only when the map has that key; the bytes are wrapped,
                            // not copied, and given to factory.a.b before factory.a creates the
                            // view.
                            val args = arguments as Map<*, *>
                            val params: ByteBuffer?
                            if (args.containsKey("params")) {
                                params = ByteBuffer.wrap(args["params"] as ByteArray)
                            } else {
                                params = null
                            }
                            try {
                                val id = args["id"] as Int
                                val viewType = args["viewType"] as String?
                                val direction = args["direction"] as Int
                                val controller = (channel.b as io.flutter.plugin.platform.o_2).b as io.flutter.plugin.platform.p
                                // An unregistered viewType or a null view throws
                                // IllegalStateException, which is sent back with its stack trace.
                                // A missing id or direction throws out of onMethodCall instead,
                                // because only IllegalStateException is caught.
                                val factory = (controller.a.b as HashMap<*, *>)[viewType] as w?
                                if (factory == null) {
                                    throw IllegalStateException("Trying to create a platform view of unregistered type: "
                                            + viewType)
                                }
                                val platformView: io.flutter.plugin.platform.h_2 =
                                    factory.a(if (params != null) factory.a.b(params) else null)
                                val view = platformView.view
                                if (view == null) {
                                    throw IllegalStateException("PlatformView#getView() returned null, but an Android view reference was expected.")
                                }
                                view.layoutDirection = direction
                                controller.n.put(id, platformView)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val stackTraceString = Log.getStackTraceString(e)
                                (result as fa.q_2).a(null, "error", stackTraceString)
                            }
                        }
                        "clearFocus" -> {
                            val id = arguments as Int
                            try {
                                (channel.b as io.flutter.plugin.platform.o_2).l(id)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val stackTraceString = Log.getStackTraceString(e)
                                (result as fa.q_2).a(null, "error", stackTraceString)
                            }
                        }
                        "touch" -> {
                            // Arguments are positional, sixteen entries: indices 9 and 10 must be
                            // Doubles and are narrowed to Float, and index 15 may be any Number
                            // and is widened to Long. A shorter list or a wrong type throws before
                            // the try is reached.
                            val args = arguments as List<*>
                            val touch = fa.m_2(args[0] as Int, args[1] as Number,
                                args[2] as Number, args[3] as Int, args[4] as Int,
                                args[5], args[6], args[7] as Int, args[8] as Int,
                                (args[9] as Double).toFloat(),
                                (args[10] as Double).toFloat(), args[11] as Int,
                                args[12] as Int, args[13] as Int, args[14] as Int,
                                (args[15] as Number).toLong())
                            try {
                                (channel.b as io.flutter.plugin.platform.o_2).k(touch)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val stackTraceString = Log.getStackTraceString(e)
                                (result as fa.q_2).a(null, "error", stackTraceString)
                            }
                        }
                        "setDirection" -> {
                            val args = arguments as Map<*, *>
                            val id = args["id"] as Int
                            val direction = args["direction"] as Int
                            try {
                                (channel.b as io.flutter.plugin.platform.o_2).e(id, direction)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val stackTraceString = Log.getStackTraceString(e)
                                (result as fa.q_2).a(null, "error", stackTraceString)
                            }
                        }
                        "isSurfaceControlEnabled" -> {
                            // Reports false when no FlutterJNI is attached instead of failing.
                            val jni: FlutterJNI? = (handler.b as io.flutter.plugin.platform.p).e
                            val enabled = if (jni != null) jni.IsSurfaceControlEnabled() else false
                            (result as fa.q_2).c(enabled)
                        }
                        "dispose" -> {
                            val id = (arguments as Map<*, *>)["id"] as Int
                            try {
                                (channel.b as io.flutter.plugin.platform.o_2).o(id)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val stackTraceString = Log.getStackTraceString(e)
                                (result as fa.q_2).a(null, "error", stackTraceString)
                            }
                        }
                        else -> (result as fa.q_2).b()
                    }
                }
                return
            }
            8 -> {
                val channel = target as w9.h_2
                val sensitiveContent = channel.b as ka.a_2?
                if (sensitiveContent != null) {
                    when (call.a) {
                        "SensitiveContent.getContentSensitivity" -> try {
                            val sensitivity = sensitiveContent.a()
                            val index = when (sensitivity) {
                                0 -> 0
                                1 -> 1
                                2 -> 2
                                else -> 3
                            }
                            (result as fa.q_2).c(index)
                        } catch (e: IllegalStateException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        } catch (e: IllegalArgumentException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "SensitiveContent.setContentSensitivity" -> {
                            val index = call.b as Int
                            try {
                                val current = channel.b as ka.a_2
                                // Setting accepts only 0 to 2. Index 3, which get can return,
                                // raises IllegalArgumentException and is reported as an error
                                // reply.
                                val sensitivity = when (index) {
                                    0 -> 0
                                    1 -> 1
                                    2 -> 2
                                    else -> throw IllegalArgumentException("contentSensitivityIndex " + index +
                                            " not known to the SensitiveContentChannel.")
                                }
                                current.b(sensitivity)
                                (result as fa.q_2).c(null)
                            } catch (e: IllegalStateException) {
                                val message = e.message
                                (result as fa.q_2).a(null, "error", message)
                            } catch (e: IllegalArgumentException) {
                                val message = e.message
                                (result as fa.q_2).a(null, "error", message)
                            }
                        }
                        "SensitiveContent.isSupported" -> {
                            // Support depends on the API level alone (35 and above), not on the
                            // handler.
                            val supported = Build.VERSION.SDK_INT >= 35
                            (result as fa.q_2).c(supported)
                        }
                        else -> (result as fa.q_2).b()
                    }
                }
                return
            }
            else -> {
                val channel = target as android.support.v4.media.session.n_2
                val textInput = channel.b as g0_2?
                if (textInput != null) {
                    val method = call.a
                    val arguments = call.b
                    when (method) {
                        "TextInput.setPlatformViewClient" -> try {
                            // usesVirtualDisplay defaults to false when absent; a missing
                            // platformViewId throws JSONException, which is reported as an error.
                            val json = arguments as JSONObject
                            val platformViewId = json.getInt("platformViewId")
                            val usesVirtualDisplay = json.optBoolean("usesVirtualDisplay", false)
                            (channel.b as g0_2).v(platformViewId, usesVirtualDisplay)
                            (result as fa.q_2).c(null)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "TextInput.setEditingState" -> try {
                            // The JSON goes through fa.z.a and the result to textInput.r; JSON
                            // errors become error replies and leave the state unchanged.
                            textInput.r(fa.z.a(arguments as JSONObject))
                            (result as fa.q_2).c(null)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "TextInput.setClient" -> try {
                            // Expects a two-element array, client id first and configuration
                            // object second, which is passed through fa.w.a. A
                            // NoSuchFieldException from that step is reported like a JSON error.
                            val args = arguments as JSONArray
                            val clientId = args.getInt(0)
                            val configuration = args.getJSONObject(1)
                            (channel.b as g0_2).o(clientId, fa.w.a(configuration))
                            (result as fa.q_2).c(null)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        } catch (e: NoSuchFieldException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "TextInput.hide" -> {
                            // For a physical-display platform view only inputPlugin.d() runs and
                            // the keyboard is left as it is; otherwise the soft keyboard is also
                            // hidden using the view's window token.
                            val inputPlugin = textInput.b as io.flutter.plugin.editing.k_2
                            if ((inputPlugin.e.c as io.flutter.plugin.editing.j_2)
                                == io.flutter.plugin.editing.j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW) {
                                inputPlugin.d()
                            } else {
                                val view = inputPlugin.a
                                inputPlugin.d()
                                inputPlugin.b.hideSoftInputFromWindow(view.applicationWindowToken, 0)
                            }
                            (result as fa.q_2).c(null)
                        }
                        "TextInput.show" -> {
                            val inputPlugin = textInput.b as io.flutter.plugin.editing.k_2
                            val inputMethodManager: InputMethodManager = inputPlugin.b
                            val view = inputPlugin.a
                            val configuration: fa.w? = inputPlugin.f
                            // When the current configuration's g.a is a0.NONE, show behaves like
                            // hide; otherwise the view requests focus before showSoftInput is
                            // called.
                            if (configuration != null && configuration.g.a == a0.NONE) {
                                inputPlugin.d()
                                inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
                            } else {
                                view.requestFocus()
                                inputMethodManager.showSoftInput(view, 0)
                            }
                            (result as fa.q_2).c(null)
                        }
                        "TextInput.sendAppPrivateCommand" -> try {
                            val json = arguments as JSONObject
                            val action = json.getString("action")
                            val data = json.getString("data")
                            val bundle: Bundle?
                            if (data != null && !data.isEmpty()) {
                                bundle = Bundle()
                                bundle.putString("data", data)
                            } else {
                                bundle = null
                            }
                            val inputPlugin = (channel.b as g0_2).b as io.flutter.plugin.editing.k_2
                            inputPlugin.b.sendAppPrivateCommand(inputPlugin.a, action, bundle)
                            (result as fa.q_2).c(null)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "TextInput.setEditableSizeAndTransform" -> try {
                            val json = arguments as JSONObject
                            val width = json.getDouble("width")
                            val height = json.getDouble("height")
                            val transformArray = json.getJSONArray("transform")
                            // The transform must hold at least 16 numbers, read in order; fewer
                            // makes getDouble throw JSONException before p is called.
                            val transform = DoubleArray(16)
                            for (i in 0 until 16) {
                                transform[i] = transformArray.getDouble(i)
                            }
                            (channel.b as g0_2).p(width, height, transform)
                            (result as fa.q_2).c(null)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as fa.q_2).a(null, "error", message)
                        }
                        "TextInput.finishAutofillContext" -> {
                            // true commits the autofill session and false cancels it; without an
                            // AutofillManager nothing happens but the call still succeeds.
                            val shouldSave = arguments as Boolean
                            val autofillManager: AutofillManager? = (textInput.b as io.flutter.plugin.editing.k_2).c
                            if (autofillManager != null) {
                                if (shouldSave) {
                                    autofillManager.commit()
                                } else {
                                    autofillManager.cancel()
                                }
                            }
                            (result as fa.q_2).c(null)
                        }
                        "TextInput.clearClient" -> {
                            val inputPlugin = textInput.b as io.flutter.plugin.editing.k_2
                            val view = inputPlugin.a
                            val currentTarget = inputPlugin.e.c as io.flutter.plugin.editing.j_2
                            val virtualDisplay = io.flutter.plugin.editing.j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW
                            // Does nothing while the input target is a virtual-display platform
                            // view. Otherwise it calls inputPlugin.h.e and d(), clears f, g and m,
                            // and sets the target to NO_TARGET with id 0.
                            if (currentTarget != virtualDisplay) {
                                inputPlugin.h.e(inputPlugin)
                                inputPlugin.d()
                                inputPlugin.f = null
                                inputPlugin.g = null
                                val noTarget = io.flutter.plugin.editing.j_2.NO_TARGET
                                inputPlugin.e = c0.j_2(noTarget, 0)
                                if (noTarget == virtualDisplay) {
                                    inputPlugin.p = false
                                }
                                inputPlugin.m = null
                                // restartInput runs only when insets are available and
                                // insets.a.s(8) is false.
                                val insets: c1_2? = f0.a0.a(view)
                                if (insets != null && !insets.a.s(8)) {
                                    inputPlugin.b.restartInput(view)
                                }
                            }
                            (result as fa.q_2).c(null)
                        }
                        "TextInput.requestAutofill" -> {
                            val inputPlugin = textInput.b as io.flutter.plugin.editing.k_2
                            val view = inputPlugin.a
                            val autofillManager: AutofillManager? = inputPlugin.c
                            // Notifies autofill only when a manager and g are both present. The
                            // virtual id is the hash of the configuration's unique id, and m is
                            // copied and moved by the view's screen position; for example, m at
                            // (10, 20) in a view at screen (0, 100) gives (10, 120).
                            if (autofillManager != null && inputPlugin.g != null) {
                                val uniqueId = inputPlugin.f.j.b as String
                                val location = IntArray(2)
                                view.getLocationOnScreen(location)
                                val rect = Rect(inputPlugin.m)
                                rect.offset(location[0], location[1])
                                autofillManager.notifyViewEntered(view, uniqueId.hashCode(), rect)
                            }
                            (result as fa.q_2).c(null)
                        }
                        else -> (result as fa.q_2).b()
                    }
                }
                return
            }
        }
    }

    override fun onSuccess(result: Any?) {
        val md5 = result as String?
        // The MD5 read of the update's step 1 (UpgradeCallback): kept with the device's info.
        val task = target as app.bluetooth2.UpgradeCallback
        f9.c_2.e(task.manager.tag, "getDeviceInfoWithConnection#getDevMD5", "onSuccess, MD5 : $md5")
        // When getDeviceInfo returns null for this device, the MD5 is logged but not stored.
        task.manager.commandSender.getDeviceInfo(task.device)?.md5 = md5
    }

    // Registers a window layout listener through a dynamic proxy for java.util.function.Consumer.
    fun addConsumer(component: Any, consumedClass: kotlin.reflect.KClass<*>, activity: Activity, consumer: v1.b_2): q1.e_2 {
        // The same Consumer class, loaded through target, is used for the proxy and for both
        // reflective lookups, so the proxy fits the parameter type. The returned q1.e_2 holds the
        // remove method, the component and this exact proxy, and removal must pass that same proxy
        // instance.
        val handler = q1.d_2(consumedClass, consumer)
        val proxy = Proxy.newProxyInstance(target as ClassLoader, arrayOf(getConsumerClass()), handler)
        component.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, getConsumerClass())
            .invoke(component, activity, proxy)
        val removeMethod: Method = component.javaClass.getMethod("removeWindowLayoutInfoListener", getConsumerClass())
        return q1.e_2(removeMethod, component, proxy)
    }

    fun getCurrentState(): z0_2? {
        // Reads without locking or retrying; the no-value sentinel becomes null, as in
        // updateState.
        val stateFlow = target as nb.r_2
        val value = nb.r_2.e.get(stateFlow)
        return (if (value === ob.h_2.a) null else value) as z0_2?
    }

    override fun r(index: Int): View? {
        return (target as g1.t_2).o(index)
    }

    /**
     * Failure counterpart of a: checker.i() runs first, then the listener, if any, gets ERROR
     * without any device search.
     */
    override fun s(checker: h9.d_2) {
        val manager = target as m9.f_2
        checker.i()
        val listener = manager.b
        if (listener != null) {
            listener.g(ConnectionState.ERROR)
        }
    }

    override fun u(): Int {
        return (target as g1.t_2).s()
    }

    override fun v(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as u_2
        // Mirror of k: view.right plus the a.right value in the u_2 params plus rightMargin; for
        // example, 300 + 8 + 12 gives 320.
        return view.right + (view.layoutParams as u_2).a.right + layoutParams.rightMargin
    }

    /**
     * Returns null for a null device, an address that fails the check, a missing entry, or an
     * entry whose targetInfo is null.
     */
    fun getDeviceConfig(device: BluetoothDevice?): ChipInfo? {
        if (device != null) {
            val status = getDeviceEntry(device)
            if (status != null) {
                return status.targetInfo
            }
        }
        return null
    }

    override fun x(device: BluetoothDevice?, response: BaseCommand) {
        // Any non-zero status is reported through i() as error 12296 with opCode 11; a zero status
        // does nothing.
        if (response.status != 0) {
            JL_Log.i("Bluetooth_Rcsp", "-notifyDeviceCommunicationWay- status : " + response.status)
            // The BluetoothError is built with 3 and 12296 and then given opCode 11 before i()
            // logs it and passes it on.
            val error = BluetoothError(3, 12296, "response status = " + response.status)
            error.opCode = 11
            i(device, error)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getDeviceEntry(device: BluetoothDevice?): DeviceState? {
        if (device == null) {
            return null
        }
        val address = device.address
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            return (target as Map<String, Any?>)[address] as DeviceState?
        }
        return null
    }
}
