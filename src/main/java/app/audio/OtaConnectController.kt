/*
 * Connects and disconnects a Bluetooth device through the shared BluetoothRcspManager, and sets up
 * or tears down that manager. init runs release first, sets the app context and connect options,
 * registers connectListener and builds a search presenter that reports to stateListener. connect
 * stores the device, asks the dispatcher's device manager to connect it and queues
 * connectionListener; disconnect takes that listener out and drops the stored device. release
 * unhooks the manager's listeners, clears its queues and pending work, and nulls the singleton
 * fields.
 */
package app.audio

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.bluetooth.connect.CallbackDispatcher
import app.bluetooth.rcsp.BluetoothRcspManager
import app.bridge2.DelegatingHandler
import base.BaseController
import bridge.PluginCallbacks
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.JL_Log
import app.bluetooth.model.ConnectConfig
import app.connection.ConnectionState

class OtaConnectController : BaseController(), q_2 {
    /**
     * Added to the connection manager's notifier in init and removed from it in release; both
     * calls use this same instance, so replacing it would leave the old one registered.
     */
    val connectListener = CallbackDispatcher(this, 3)
    val eventListener = PluginCallbacks(this, 9)
    /**
     * Set as the search presenter's listener in init.
     */
    val stateListener = DelegatingHandler(this, 10)
    var device: BluetoothDevice? = null
    /* The search that connects device, set up by init. */
    var connectHandler: AudioDeviceSearchPresenter? = null
    /**
     * Held in the session registry queue between connect and disconnect; release clears that queue
     * outright.
     */
    val connectionListener = DeviceReconnectTask(this)
    /* Told of the connection states and the device info read. */
    var listener: m9.c_2? = null

    /* As the connection handler sees it: the device, the listener its device-info read answers to, and the disconnect. */
    override fun getB() = device

    override fun getE() = listener

    override fun J() = disconnect()

    /* Reads a device's firmware version: connects it, and the listener reads its info once connected. */
    fun execute(device: BluetoothDevice) = connect(device)

    fun connect(bluetoothDevice: BluetoothDevice) {
        device = bluetoothDevice
        val rcspManager = BluetoothRcspManager.getInstance()
        val dispatcher = rcspManager.dispatcher
        JL_Log.d("y", "---connect--- device : " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice))
        dispatcher.deviceManager.connect(bluetoothDevice)
        val queue = rcspManager.sessionRegistry.queue
        // The guard keeps repeated connect calls from queuing the same listener twice.
        if (!queue.contains(connectionListener)) {
            queue.add(connectionListener)
        }
        // Reports whichever device the manager currently has connected, which need not yet be
        // bluetoothDevice.
        rcspManager.updateDeviceState(rcspManager.getConnectedDevice())
    }

    fun disconnect() {
        val rcspManager = BluetoothRcspManager.getInstance()
        val queue = rcspManager.sessionRegistry.queue
        if (!queue.isEmpty()) {
            queue.remove(connectionListener)
        }
        // With no stored device, only the listener is unregistered and no disconnect is sent.
        val bluetoothDevice = device
        if (bluetoothDevice != null) {
            val dispatcher = BluetoothRcspManager.getInstance().dispatcher
            JL_Log.d("y", "---disconnect--- device : " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice))
            dispatcher.deviceManager.disconnect(bluetoothDevice)
        }
    }

    fun init(context: Context) {
        // Tearing down first means a second init sets up the manager with this context rather than
        // keeping the old one.
        release()
        val appContext = BluetoothRcspManager.appContext
        if ((appContext != null)
            && (BluetoothRcspManager.instance != null)
        ) {
            return
        }
        val connectConfig = ConnectConfig.create()
        // Context and options are set before getInstance is called, so they are in place when the
        // manager is fetched.
        BluetoothRcspManager.appContext = context
        connectConfig.timeout = 10000
        connectConfig.retryCount = 1
        BluetoothRcspManager.defaultOptions = connectConfig
        val rcspManager = BluetoothRcspManager.getInstance()
        val configNotifier = rcspManager.connectionManager
        // addIfAbsent keeps connectListener registered once, however often init runs.
        configNotifier.notifier.addIfAbsent(connectListener)
        val presenter = AudioDeviceSearchPresenter(context)
        connectHandler = presenter
        presenter.listener = stateListener
    }

    fun release() {
        val appContext = BluetoothRcspManager.appContext
        // Runs only when both the context and the instance are set, so release before init, or
        // twice in a row, does nothing.
        if ((appContext != null)
            && (BluetoothRcspManager.instance != null)
        ) {
            val rcspManager = BluetoothRcspManager.getInstance()
            val configNotifier = rcspManager.connectionManager
            configNotifier.notifier.removeItem(connectListener)
            val commandSender = rcspManager.dispatcher
            val forwarder = rcspManager.callbackForwarder
            commandSender.commandSender.removeItem(forwarder)
            val stateForwarder = rcspManager.stateForwarder
            rcspManager.eventBus.removeItem(stateForwarder)
            val listenerAdapter = rcspManager.listenerAdapter
            rcspManager.commandQueue.removeItem(listenerAdapter)
            rcspManager.deviceMap.clear()
            val defaultListener = rcspManager.eventAdapter
            rcspManager.commandQueue.removeItem(defaultListener)
            val connectionHandler = rcspManager.connectionCallback
            commandSender.commandSender.removeItem(connectionHandler)
            rcspManager.eventBus.clearPending()
            val eventCallback = rcspManager.eventCallback
            commandSender.commandSender.removeItem(eventCallback)
            rcspManager.commandQueue.clearPending()
            val callbackQueue = rcspManager.sessionRegistry
            val queue = callbackQueue.queue
            queue.clear()
            // Passing null removes every pending callback and message on the registry's handler,
            // not only those for this controller.
            callbackQueue.handler.removeCallbacksAndMessages(null)
            // Nulling both fields is what later release calls test in order to skip the teardown.
            BluetoothRcspManager.appContext = null
            BluetoothRcspManager.instance = null
            // The link's own state change is posted to the listeners just removed: the device
            // this manager connected is told disconnected here.
            if (device != null) {
                listener?.onStateChanged(ConnectionState.DISCONNECTED)
            }
        }
    }

    /* A raw command the headset sent in a custom command, handed to the listener as data. */
    fun onCommandData(data: ByteArray) {
        listener?.j(data)
    }
}
