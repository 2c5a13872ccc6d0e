/*
 * Drives a headset connection and a device search through the SDK. connect builds a BLE or SPP
 * address from the device's preferred protocol and hands it to the connection manager; statuses
 * come back through notifyConnectionStatus, which passes each to every registered listener. The
 * search is a chain of phases advanced by nextPhase: bonded devices are read, an audio search
 * starts, then found devices are checked one at a time for their firmware version, and the
 * collected DeviceInfo entries are sent as maps to the result sink.
 */
package app.audio

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.g0_2
import app.lorvevel.control.FlowType as CommandType
import app.lorvevel.control.DeviceInfoListener
import app.lorvevel.control.FlowRequest
import app.lorvevel.control.SdkManager
import app.lorvevel.control.v0_2
import app.connection.ConnectionManager
import app.device.ConnectionListener
import app.lorvevel.mmi.HostEventDispatcher
import context.BaseContextHolder
import device.DeviceSession
import app.audio.ScanResultListener
import com.lorvevel.liblogger.LorvevelLogger
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.utils.LorvevelMessageID
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import com.lorvevel.sdk.api.utils.DeviceType
import link.BleAddress
import link.SppAddress
import java.util.concurrent.ConcurrentLinkedQueue

class LorvevelConnector(
    sdk: SdkManager,
    private val context: Context,
) : v0_2.Session {
    lateinit var sdkManager: SdkManager
    lateinit var connectionManager: ConnectionManager
    /**
     * phase has no initial value; nextPhase reads it first, so it must be set before the search
     * starts or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var phase: EdrConnector
    /**
     * Besides being a concurrent queue, the listener set is locked on itself while listeners are
     * added, notified or the link is dropped.
     */
    private val listeners = ConcurrentLinkedQueue<ConnectionListener>()
    @JvmField val logger = LorvevelLogger.getInstance()
    @JvmField var device: LorvevelDevice? = null
    /**
     * Holds the DeviceInfo of each device that answered as connected during the firmware step, in
     * the order they answered; notifyFoundDevice reports them in that order.
     */
    private var deviceInfoList = ArrayList<DeviceInfo?>()
    /**
     * During the firmware step, the position in foundDevices of the device being checked;
     * addDeviceInfo advances it.
     */
    private var deviceIndex = 1022
    var foundDevices: ArrayList<ScannedDevice>? = null
    private var selectedDevice: ScannedDevice? = null
    private var pairedDevices: List<BluetoothDevice>? = null
    private var audioDeviceSearch: AudioDeviceSearchPresenter? = null
    var audioDeviceObserver: g0_2? = null
    var deviceSession: DeviceSession? = null
    var firmwareVersionReader: OtaConnectController? = null
    var deviceSearchListener: ResultSink? = null
    var firmwareVersionListener: m9.c_2? = null
    /**
     * Posted by notifyOnMainThread so that each phase change runs the next phase on the main
     * thread.
     */
    private val pairingDeviceHandler = Runnable {
        nextPhase()
    }
    @JvmField val searchRequest = DeviceInfoListener(this, 4)
    /* The steps of the connect sequence (DeviceInfoListener.onRead picks the handler by step). */
    @JvmField val chipNameListener = DeviceInfoListener(this, 0)
    @JvmField val twsStatusListener = DeviceInfoListener(this, 1)
    @JvmField val deviceTypeListener = DeviceInfoListener(this, 2)
    @JvmField val deviceRoleListener = DeviceInfoListener(this, 3)
    @JvmField val nvdmVersionListener = DeviceInfoListener(this, 5)
    /* The last status told to the listeners; HostEventDispatcher kind 7 reads it. */
    @JvmField var currentStatus = 1022
    @JvmField val contextHolder = BaseContextHolder(context)

    init {
        sdkManager = sdk
        connectionManager = ConnectionManager(context, sdk.handler)
    }

    /**
     * Opens the link to a headset: the SDK manager learns this connector, the host of the address
     * gets this connector's state listener (HostEventDispatcher kind 7) and opens its bus. Once
     * the host is initialized, the chip name is queued and DeviceInfoListener runs the rest of the
     * sequence up to status 1012 (ready), or 1031-1033 (failed).
     */
    fun connect(target: LorvevelDevice) {
        logger.d("LorvevelConnector", "function = connect: " + target.targetAddr)
        device = target
        sdkManager.connector = this
        sdkManager.chipInitialized = false
        // BLE and LE Audio targets get a BLE address carrying the related device MAC; any other
        // protocol gets an SPP address.
        val link = if (target.preferredProtocol == ConnectionProtocol.PROTOCOL_BLE || target.preferredProtocol == ConnectionProtocol.PROTOCOL_LEA) {
            BleAddress(target.targetAddr).also { it.relatedAddress = target.relatedDeviceMAC }
        } else {
            SppAddress(target.targetAddr)
        }
        // The dispatcher of kind 7 carries this connector, so host events for the address are
        // routed back here.
        connectionManager.connect(link, HostEventDispatcher(this, 7))
    }

    fun nextPhase() {
        log("nextPhase >> current = $phase")
        when (phase) {
            // When there are no bonded devices, or the adapter or its bonded set cannot be read,
            // the phase jumps to Success so an empty result is reported.
            EdrConnector.NotReady -> {
                phase = EdrConnector.GetPairingDevice
                var bondedDevices: Set<BluetoothDevice>? = null
                try {
                    val bluetoothManager = context.getSystemService("bluetooth") as BluetoothManager
                    val adapter = bluetoothManager.adapter
                    if (adapter != null) {
                        bondedDevices = adapter.bondedDevices
                    }
                } catch (e: java.lang.Exception) {
                    log("exception = " + e.message)
                }
                if (bondedDevices != null) {
                    val devices = bondedDevices.toList()
                    pairedDevices = devices
                    if (devices.isNotEmpty()) {
                        pairedDevices?.let {
                            for (bondedDevice in it) {
                                log("name = " + bondedDevice.name + ", address = " + bondedDevice.address)
                            }
                        }
                    } else {
                        phase = EdrConnector.Success
                    }
                } else {
                    phase = EdrConnector.Success
                }
                // In both outcomes the next step runs on the main thread: GetPairingDevice starts
                // the audio search, Success reports the results.
                notifyOnMainThread()
            }

            EdrConnector.GetPairingDevice -> {
                phase = EdrConnector.GetAudioDevice
                // This branch does not call nextPhase again; the chain waits for an outside call
                // to run the GetAudioDevice branch.
                audioDeviceSearch = AudioDeviceSearchPresenter(context).apply {
                    searchCallback = audioDeviceObserver
                    startSearch()
                }
            }

            EdrConnector.GetAudioDevice -> {
                val listener = firmwareVersionListener
                log("phaseGetFirmwareVersion >> foundDevices.count = " + foundDevices?.size)
                phase = EdrConnector.GetFirmwareVersion
                // Reset to 0 so checkFirmwareVersion begins with the first found device.
                deviceIndex = 0

                // Both readers report to the same firmwareVersionListener; checkFirmwareVersion
                // picks one per device.
                deviceSession = DeviceSession().also {
                    it.init(context)
                    it.listener = listener
                }
                firmwareVersionReader = OtaConnectController().also {
                    it.init(context)
                    it.listener = listener
                }
                checkFirmwareVersion()
            }

            EdrConnector.GetFirmwareVersion -> {
                getNextDevice()
            }

            // Error and Cancel end the chain without sending any result.
            EdrConnector.Error -> {
                return
            }

            // Success and NoDevice both send whatever was collected, possibly an empty list.
            EdrConnector.Success -> {
                notifyFoundDevice()
            }

            EdrConnector.NoDevice -> {
                notifyFoundDevice()
            }

            EdrConnector.Cancel -> {
                return
            }
        }
    }

    fun notifyOnMainThread() {
        Handler(Looper.getMainLooper()).post(pairingDeviceHandler)
    }

    fun checkFirmwareVersion() {
        // Example: with three found devices, once addDeviceInfo has moved deviceIndex to 3,
        // getNextDevice returns null and the code below logs the results and ends in Success.
        val device = getNextDevice()
        if (device != null) {
            selectedDevice = device

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // A Lorvevel headset is read through its SDK's session, any other through the JieLi reader.
                val bluetoothDevice = device.bluetoothDevice
                if (AudioDeviceSearchPresenter.isLorvevelDevice(bluetoothDevice)) {
                    deviceSession?.I(bluetoothDevice.name, bluetoothDevice.address)
                } else {
                    firmwareVersionReader?.execute(bluetoothDevice)
                }
            }
            return
        }
        // The !! holds because addDeviceInfo only adds non-null entries.
        for (info in deviceInfoList) {
            log(
                "DeviceInfo = " + "result = " +
                        info!!.connected + ", name = " + info.name + ", address = " + info.mac + ", firmVersion = " + info.firmwareVersion + ", modelId = " + info.modelId + ", chipType = " + info.chipType + ", chipVenderType = " + info.chipVendor
            )
        }
        phase = EdrConnector.Success
        notifyOnMainThread()
    }

    fun getNextDevice(): ScannedDevice? {
        log("getNextDevice >> checkDeviceIndex = $deviceIndex, count = ${foundDevices?.size}")
        foundDevices?.let {
            // Returns null when foundDevices is unset or the index is past its end, which tells
            // checkFirmwareVersion that every device has been checked.
            if (it.size > deviceIndex) {
                return it[deviceIndex]
            }
        }

        return null
    }

    fun notifyConnectionStatus(status: Int) {
        logger.e("LorvevelConnector", "function = notifyConnectionStatus: $status")
        deviceIndex = status
        currentStatus = status

        // Listeners run on the calling thread while the queue lock is held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onConnectionStatusChanged(status)
            }
        }
    }

    fun addDeviceInfo(deviceInfo: DeviceInfo?) {
        log("finishFirmVersion >> deviceInfo = " + deviceInfo?.name)
        // Only connected devices are kept; an empty MAC is filled from the device being checked,
        // or stays empty when none is selected.
        if (deviceInfo != null && deviceInfo.connected) {
            if (deviceInfo.mac.isEmpty()) {
                deviceInfo.mac = selectedDevice?.bluetoothDevice?.address ?: ""
            }

            deviceInfoList.add(deviceInfo)
        }
        // The index moves on even for a null or unconnected result, so one failed device does not
        // stop the loop.
        deviceIndex++
    }

    fun notifyFoundDevice() {
        val returnList = ArrayList<Any>()
        // Each entry becomes a map with keys name, mac, version, model, chipType and
        // chipVenderType, the vendor reduced to its value.
        for (device in deviceInfoList) {
            val deviceMap = mutableMapOf<String, Any?>()
            deviceMap["name"] = device!!.name
            deviceMap["mac"] = device.mac
            deviceMap["version"] = device.firmwareVersion
            deviceMap["model"] = device.modelId
            deviceMap["chipType"] = device.chipType
            deviceMap["chipVenderType"] = device.chipVendor.value
            returnList.add(deviceMap)
        }
        log("notifyFoundDevice >> list = $returnList")

        // The list is sent once under method replyAndroidDeviceSearch and the sink is then closed;
        // with no sink set nothing is sent.
        deviceSearchListener?.let {
            val resultSink = it
            log("deviceSearchListener.onFoundDevice >> $returnList")
            val result = mutableMapOf<String, Any>()
            result["method"] = "replyAndroidDeviceSearch"
            result["payload"] = returnList
            resultSink.send(result)
            resultSink.close()
        }
    }

    fun registerConnectionListener(listener: ConnectionListener) {
        logger.d("LorvevelConnector", "function = registerConnectionListener()")

        synchronized(listeners) {
            // A listener registered twice keeps one entry, so it is told each status once.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun checkDeviceRole() {
        logger.e("LorvevelConnector", "function = checkDeviceRole")
        // The role request is sent only for BLE or LE Audio links to earbuds; device must already
        // be set by connect or the !! throws.
        if ((device!!.preferredProtocol == ConnectionProtocol.PROTOCOL_LEA || device!!.preferredProtocol == ConnectionProtocol.PROTOCOL_BLE)
            && sdkManager.deviceType == DeviceType.EARBUDS
        ) {
            logger.d("LorvevelConnector", "state = check device role")

            // The reply goes to searchRequest, the step-4 DeviceInfoListener.
            val flow = FlowRequest(
                CommandType.GET_DEVICE_ROLE,
                LorvevelMessageID.DEVICE_ROLE,
                searchRequest
            )
            SdkManager.instance.addFlow(flow)
        }
    }

    /* The partner bud has joined the agent: the role of the bud this link reaches is checked again. */
    fun onPartnerConnected() {
        checkDeviceRole()
    }

    fun onAwsConnected() {
        checkDeviceRole()
    }

    /* As the connection handler reads the SDK session: b stops it, d holds its hosts by address. */
    override fun b() = disconnect2()

    override fun getD(): Any = connectionManager

    fun disconnect2() {
        logger.d("LorvevelConnector", "function = disconnect()")
        // Status 1021 reaches every listener before the connection manager drops the link, and no
        // listener can be registered in between.
        synchronized(listeners) {

            if (device != null) {
                notifyConnectionStatus(1021)
                connectionManager.disconnect(device!!.targetAddr)
            } else {
                logger.d("LorvevelConnector", "state = mLorvevelDevice is null")
            }
        }
    }

    // Debug messages are built here but not written to any output.
    private fun log(msg: String) {
    }
}
