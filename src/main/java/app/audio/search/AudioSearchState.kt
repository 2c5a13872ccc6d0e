package app.audio.search

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.bluetooth.connect.BluetoothProfileListener
import app.bluetooth.connect.ScanCallbackForwarder
import app.bluetooth.connect.ScanMessageHandler
import app.bluetooth.control.DataProcessor
import app.bluetooth.control.DeviceReconnectTask
import app.bluetooth.control.MessageDispatcher
import app.bluetooth.control.ReconnectInfo
import app.bluetooth2.BluetoothEventReceiver
import app.bridge2.DelegatingHandler
import app.bluetooth2.BluetoothTask
import app.bluetooth2.ReadBlockTask
import app.bluetooth2.ScanBase
import app.bluetooth2.UpgradeCallback
import app.runner.OtaConfig
import bluetoothcontrol.PendingPackets
import command.ClassicConnector
import command.EnterUpdateModeCommand
import command.IndexCommand
import command.InquireCanUpdateCommand
import command.InquireUpdateCommand
import command.UpdateFileOffsetCommand
import command.UpdateResultCommand
import common.MessageFactory
import firmware.response.DeviceInfo
import firmware.response.EnterUpdateModeResponse
import firmware.response.FirmwareBlockResponse
import firmware.response.FirmwareUpdateStatusResponse
import firmware.response.InquireUpdateResponse
import firmware.response.UpdateFileOffsetResponse
import java.io.RandomAccessFile
import java.util.concurrent.ExecutorService
import java.util.function.Supplier
import logging.AudioLogger
import logging.DeviceFormatter
import packet.Ab155xDeviceControl
import param.DataParam
import param.FirmwareBlockParam
import param.IndexParam
import param.TargetInfoParam
import param.TwoIntParam
import reader.ReadCallback
import response.CanUpdateResponse
import response.IntValueResponse
import scan.ScanResult2
import upgrade.UpgradeOffsetInfo
import voice.BluetoothError

/**
 * The JieLi OTA engine. It reads the firmware file, asks the device for its target info and the
 * place of the file's check data (0xE1), has the device check it (0xE2), puts it in update mode
 * (0xE4/0xE3) and then answers the blocks the device asks for (0xE5) until it reports the result
 * (0xE6) and reboots (0xE7); a device that comes back in update mode is reconnected and the
 * update goes on. Status and progress go to the update callbacks in [callbacks]. The app side
 * gives the link: the connected device, the data writer and the connect calls.
 */
@SuppressLint("MissingPermission")
abstract class AudioSearchState(context: Context) : ScanBase(context) {

    /** The device the app is connected to, or null. */
    abstract fun findConnectedDevice(): BluetoothDevice?

    /** Writes raw bytes to the device; false when they could not be sent. */
    abstract fun sendDataToDevice(device: BluetoothDevice, data: ByteArray): Boolean

    abstract fun connectBluetoothDevice(device: BluetoothDevice)

    abstract fun disconnectBluetoothDevice(device: BluetoothDevice)

    abstract fun getConnectedBluetoothGatt(device: BluetoothDevice?): BluetoothGatt

    @JvmField
    val logTag: String = tag

    @JvmField
    val handler = Handler(Looper.getMainLooper(), MessageDispatcher(this, 6))

    private val scanHandler = Handler(Looper.getMainLooper(), ScanMessageHandler(this, 3))

    @JvmField
    val listener = dispatcher

    @JvmField
    val deviceListener = dispatcher

    @JvmField
    val callbacks = dispatcher

    val callbackManager get() = dispatcher

    var otaConfig: OtaConfig = OtaConfig.createDefault()

    /** The device-info store of the update: target info and protocol version per device. */
    val commandSender = DeviceInfoStore()

    /** The queue of the update's commands; its dispatcher is the engine itself. */
    val taskQueue = TaskQueue(this)

    val connectionProvider: Supplier<AudioSearchState> = Supplier { this }

    val gattManager get() = this

    val connectedDevice: BluetoothDevice? get() = findConnectedDevice()

    @JvmField
    val reconnectTask = DeviceReconnectTask(this.context, this)

    @JvmField
    val retryTimer = RetryTimer()

    @JvmField
    val pendingCache = PendingPackets()

    /** The address the update reconnects to and its mapped key, while a reconnect is flagged. */
    @JvmField
    val progressState = ProgressState()

    /** Set while the update waits for its device to drop and come back: the link it had. */
    @JvmField
    var deviceHandle: ReconnectInfo? = null

    @JvmField
    var dataProcessor: DataProcessor? = null

    @JvmField
    var firmwareData: ByteArray? = null

    @JvmField
    var randomAccessFile: RandomAccessFile? = null

    @JvmField
    var executor: ExecutorService? = null

    @JvmField
    var otaInProgress = false

    /** True from the moment the device is in update mode until the update ends. */
    @JvmField
    var isUpgrading = false

    val isOta get() = otaInProgress

    /** The check type sent when the device names no check data in the file (0xE1 reply 0/0). */
    val upgradeConfig get() = this

    @JvmField
    var checkType = 0

    private var stage = 0

    val currentPhase get() = this

    fun getPhase() = stage

    fun setPhase(value: Int) {
        stage = value
    }

    /** The device whose link events the engine follows. */
    @JvmField
    var activeDevice: BluetoothDevice? = null

    private var sentBytes = 0L

    // --- profiles and search

    @JvmField
    var a2dp: BluetoothA2dp? = null

    @JvmField
    var headset: BluetoothHeadset? = null

    @JvmField
    var scanType = 0

    @JvmField
    val foundDevices = ArrayList<BluetoothDevice>()

    @JvmField
    var discovering = false

    var isScanning = false
        private set

    val isDiscovering get() = discovering

    private val leScanCallback = ScanCallbackForwarder(this, 1)
    private val profileListener = BluetoothProfileListener(this, 2)
    private val profileReceiver = BluetoothEventReceiver(this, 0)
    private val discoveryReceiver = BluetoothEventReceiver(this, 1)

    init {
        try {
            adapter?.getProfileProxy(this.context, profileListener, BluetoothProfile.A2DP)
            adapter?.getProfileProxy(this.context, profileListener, BluetoothProfile.HEADSET)
        } catch (e: SecurityException) {
            AudioLogger.w(tag, "init", "No Bluetooth permission for the A2DP and HFP proxies: $e")
        }
        val profileFilter = IntentFilter(BluetoothDevice.ACTION_UUID)
        profileFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        profileFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        registerReceiver(profileReceiver, profileFilter)
        val discoveryFilter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND)
        registerReceiver(discoveryReceiver, discoveryFilter)
        dispatcher.addListener(reconnectTask)
    }

    fun currentDevice(): BluetoothDevice? = findConnectedDevice()

    fun checkDeviceConnected(device: BluetoothDevice?): Boolean =
        device != null && DeviceFormatter.isSameDevice(device, findConnectedDevice())

    fun selectDevice(device: BluetoothDevice?) {
        activeDevice = device
    }

    /** The engine's data path to [device]: a data processor bound to it, started when [start]. */
    val mConnector get() = this

    fun connect(device: BluetoothDevice, start: Boolean) {
        selectDevice(device)
        var processor = dataProcessor
        if (processor == null && start) {
            processor = DataProcessor(this)
            dataProcessor = processor
        }
        processor?.device = device
    }

    fun markReceived(device: BluetoothDevice?) {
        if (isUpgrading) {
            handler.removeMessages(4660)
            handler.sendEmptyMessageDelayed(4660, receiveTimeout())
        }
    }

    private fun receiveTimeout(): Long = maxOf(otaConfig.timeout, 3000) * 10L

    // --- errors

    fun isCallbackBlocked(method: String): Boolean {
        if (!otaInProgress) {
            AudioLogger.w(tag, method, "OTA is not running.")
            return true
        }
        return false
    }

    fun isUpgradeStopped(method: String): Boolean = isCallbackBlocked(method)

    /** Ends the running update with [error]: the callbacks hear of it once. */
    fun callbackError(method: String, error: BluetoothError?) {
        AudioLogger.error(tag, method, "" + error)
        if (isCallbackBlocked(method)) {
            return
        }
        resetOta()
        callbacks.onError(error ?: MessageFactory.detailedMessageOf(4097, method))
    }

    fun reportError(method: String, error: BluetoothError) = callbackError(method, error)

    fun sendError(method: String, error: BluetoothError) = callbackError(method, error)

    fun onFailure(method: String, error: BluetoothError) = callbackError(method, error)

    fun dispatchError(error: BluetoothError) = callbackError("dispatchError", error)

    fun onError(error: BluetoothError) = callbackError("onError", error)

    fun onTimeout(requestId: Int, command: Ab155xDeviceControl?) {
        AudioLogger.w(tag, "onTimeout", "request $requestId : $command")
    }

    fun onDeviceInfoError(device: BluetoothDevice, error: BluetoothError) {
        if (otaInProgress) {
            callbackError("getDeviceInfoWithConnection", error)
        } else {
            AudioLogger.w(tag, "getDeviceInfoWithConnection", DeviceFormatter.describe(context, device) + " : " + error)
        }
    }

    // --- commands

    /** Sends an update command to [device]; the answer's result goes to [callback]. */
    fun enqueue(command: Ab155xDeviceControl, callback: ReadCallback?) {
        val device = activeDevice ?: findConnectedDevice()
        val processor = dataProcessor
        if (device == null || processor == null) {
            callback?.onError(MessageFactory.fromCode(4114))
            return
        }
        processor.sendCommand(device, command, otaConfig.timeout, callback)
    }

    /** An answer to a command of the engine: its status, then the value its step reads. */
    fun onCommandResponse(command: Ab155xDeviceControl, callback: ReadCallback?) {
        if (callback == null) {
            return
        }
        if (command.status != 0) {
            val error = MessageFactory.detailedMessageOf(12290, "${command.name} status = ${command.status}")
            error.opCode = command.opCode
            callback.onError(error)
            return
        }
        val value: Any? = when (val response = command.response) {
            is UpdateFileOffsetResponse -> UpgradeOffsetInfo(response.updateFileFlagOffset, response.updateFileFlagLen)
            is InquireUpdateResponse -> response.canUpdateFlag
            is EnterUpdateModeResponse -> response.canUpdateFlag
            is CanUpdateResponse -> response.kind
            is FirmwareUpdateStatusResponse -> response.result
            is IntValueResponse -> response.value
            else -> response
        }
        callback.onSuccess(value)
    }

    /**
     * A command the device sends during the update: block requests, the size notice, and the
     * reboot (0xE7) of a device that ends the update by itself; [wantsAnswer] when it asks for a
     * reply.
     */
    fun onDeviceCommand(device: BluetoothDevice, command: Ab155xDeviceControl, wantsAnswer: Boolean) {
        markReceived(device)
        when (val param = command.param) {
            is FirmwareBlockParam -> sendFirmwareBlock(device, command, param.offset, param.length)
            is TwoIntParam -> {
                if (param.first > 0) {
                    setProgress(device, param.second * 100f / param.first)
                }
                answer(device, command, wantsAnswer)
            }
            is IndexParam -> {
                answer(device, command, wantsAnswer)
                if (!isCallbackBlocked("deviceReboot")) {
                    setProgress(device, 100f)
                    reconnectDevice(this, device, null)
                }
            }
            else -> answer(device, command, wantsAnswer)
        }
    }

    private fun answer(device: BluetoothDevice, command: Ab155xDeviceControl, wantsAnswer: Boolean) {
        if (wantsAnswer) {
            command.status = 0
            dataProcessor?.reply(device, command)
        }
    }

    fun getDeviceInfo(device: BluetoothDevice, step: Int) {
        val command = ClassicConnector(TargetInfoParam(-1))
        enqueue(command, UpgradeCallback(this, device, step))
    }

    // --- the update steps

    fun onFirmwareLoaded(device: BluetoothDevice) {
        if (isUpgradeStopped("onFirmwareLoaded")) {
            return
        }
        getDeviceInfo(device, 2)
    }

    fun onUpgradePrepared(device: BluetoothDevice) {
        if (isUpgradeStopped("upgradePrepare")) {
            return
        }
        enqueue(UpdateFileOffsetCommand(), UpgradeCallback(this, device, 3))
    }

    fun setProgress(device: BluetoothDevice?, progress: Float) {
        if (!isCallbackBlocked("callbackProgress")) {
            callbacks.onProgress(getPhase(), progress.coerceIn(0f, 100f))
        }
    }

    /** Has the device check the update file's check data (0xE2); the result is step 5. */
    fun sendUpgradeData(device: BluetoothDevice, data: ByteArray) {
        enqueue(InquireUpdateCommand(DataParam(data, 2)), UpgradeCallback(this, device, 5))
    }

    fun readFileBlock(offset: Int, length: Int, callback: ReadCallback) {
        val data = firmwareData
        when {
            data != null -> {
                if (offset < 0 || length < 0 || offset > data.size) {
                    handler.post {
                        callback.onError(MessageFactory.fromCodeAndMessage(16388, "readBlockData :: offset = $offset, len = $length, file data length = ${data.size}."))
                    }
                } else {
                    // A block asked past the end of the file is cut at the end.
                    val block = data.copyOfRange(offset, minOf(data.size, offset + length))
                    handler.post { callback.onSuccess(block) }
                }
            }
            randomAccessFile != null -> executorOrNew().execute(ReadBlockTask(this, length, offset, callback))
            else -> handler.post { callback.onError(MessageFactory.fromCode(20484)) }
        }
    }

    private fun executorOrNew(): ExecutorService {
        var service = executor
        if (service == null || service.isShutdown) {
            service = java.util.concurrent.Executors.newSingleThreadExecutor()
            executor = service
        }
        return service!!
    }

    /** For a file too large to hold: the blocks are read from [randomAccessFile] as asked. */
    fun startTransfer(device: BluetoothDevice) {
        handler.post { onFirmwareLoaded(device) }
    }

    private fun firmwareSize(): Long = firmwareData?.size?.toLong() ?: (randomAccessFile?.length() ?: 0L)

    /** Puts the device in update mode (0xE3); DelegatingHandler's step-3 role takes the answer. */
    fun enterUpgradeMode(device: BluetoothDevice) {
        enqueue(EnterUpdateModeCommand(), DelegatingHandler(this, 3))
    }

    /** The device entered update mode. */
    fun onEnterUpdateMode() = startUpgrade()

    /** A device of the new protocol is first asked whether it can update now (0xE4). */
    fun startNewProtocolUpgrade() {
        val device = activeDevice ?: return callbackError("startNewProtocolUpgrade", MessageFactory.fromCode(4114))
        enqueue(InquireCanUpdateCommand(), object : ReadCallback {
            override fun onSuccess(result: Any?) {
                if (result == 0) {
                    enterUpgradeMode(device)
                } else {
                    callbackError("inquireCanUpdate", MessageFactory.detailedMessageOf(16390, "result = $result"))
                }
            }

            override fun onError(error: BluetoothError) {
                callbackError("inquireCanUpdate", error)
            }
        })
    }

    /** The device is in update mode: from now on it asks for blocks, within the receive timeout. */
    fun startUpgrade() {
        if (isUpgradeStopped("startUpgrade")) {
            return
        }
        isUpgrading = true
        sentBytes = 0
        handler.removeMessages(4660)
        handler.sendEmptyMessageDelayed(4660, receiveTimeout())
    }

    private fun sendFirmwareBlock(device: BluetoothDevice, command: Ab155xDeviceControl, offset: Int, length: Int) {
        if (offset == 0 && length == 0) {
            // The device has all it needs: its answer closes the transfer, then its result is asked.
            command.status = 0
            command.response = FirmwareBlockResponse(1)
            dataProcessor?.reply(device, command)
            queryUpdateResult(device)
            return
        }
        readFileBlock(offset, length, object : ReadCallback {
            override fun onSuccess(result: Any?) {
                val block = result as ByteArray
                val response = FirmwareBlockResponse(1)
                response.data = block
                response.paramData = block
                command.status = 0
                command.response = response
                dataProcessor?.reply(device, command)
                sentBytes += block.size
                val size = firmwareSize()
                if (size > 0) {
                    setProgress(device, sentBytes * 100f / size)
                }
            }

            override fun onError(error: BluetoothError) {
                command.status = 1
                dataProcessor?.reply(device, command)
                callbackError("readFileBlock", error)
            }
        })
    }

    private fun queryUpdateResult(device: BluetoothDevice) {
        handler.removeMessages(4660)
        enqueue(UpdateResultCommand(), object : ReadCallback {
            override fun onSuccess(result: Any?) {
                if (result == 0) {
                    setProgress(device, 100f)
                    handler.sendEmptyMessageDelayed(4665, receiveTimeout())
                    enqueue(IndexCommand(IndexParam(0, 0)), UpgradeCallback(this@AudioSearchState, device, 6))
                } else {
                    callbackError("queryUpdateResult", MessageFactory.detailedMessageOf(16391, "result = $result"))
                }
            }

            override fun onError(error: BluetoothError) {
                callbackError("queryUpdateResult", error)
            }
        })
    }

    // --- connection

    /** A device whose info was read; one that came back in update mode goes on with the update. */
    fun notifyDeviceState(device: BluetoothDevice, status: Int) {
        listener.onConnection(device, status)
        if (status == 1 && otaInProgress && isUpgrading && commandSender.getDeviceInfo(device)?.mandatoryUpgrade == 1) {
            isUpgrading = false
            onUpgradePrepared(device)
        }
    }

    /**
     * A link event of the device the engine follows: a drop while the update waits for it starts
     * the reconnect; the device coming back has its info read again, which continues the update.
     */
    fun handleConnection(device: BluetoothDevice?, status: Int) {
        AudioLogger.d(tag, "handleConnection", "device : " + DeviceFormatter.describe(context, device) + ", status : " + status)
        if (device == null) {
            return
        }
        if (status == 1 || status == 4) {
            handler.removeMessages(4674)
            if (otaInProgress && reconnectTask.isWaitingForUpdate()) {
                reconnectTask.stopReconnectTask()
                connect(device, true)
                getDeviceInfo(device, 1)
            } else if (!otaInProgress) {
                getDeviceInfo(device, 1)
            }
        } else if (status == 0 || status == 2) {
            if (otaInProgress && deviceHandle != null) {
                handler.removeMessages(4665)
                handler.sendEmptyMessage(4662)
            } else if (otaInProgress && !isUpgrading) {
                callbackError("handleConnection", MessageFactory.fromCode(4114))
            }
        }
    }

    fun updateDeviceState(device: BluetoothDevice?, status: Int) = handleConnection(device, status)

    fun setStatus(device: BluetoothDevice?, code: Int) = handleConnection(device, if (code == 0) 1 else 2)

    fun setFailed(device: BluetoothDevice?, status: Int) = handleConnection(device, status)

    fun notifyProfileState(device: BluetoothDevice, profile: Int, state: Int) {
        if (state == BluetoothProfile.STATE_DISCONNECTED && handler.hasMessages(4664)) {
            handler.removeMessages(4664)
            waitEdrDisconnect(device)
        }
    }

    /** The classic link of the rebooting device is gone (or its wait ended): reconnect it. */
    fun waitEdrDisconnect(device: BluetoothDevice?) {
        handler.removeMessages(4664)
        if (deviceHandle != null) {
            handler.sendEmptyMessage(4662)
        }
    }

    // --- search

    fun setDiscovering(value: Boolean) {
        discovering = value
        if (!value) {
            scanHandler.removeMessages(0x1234)
        }
    }

    /** Type 0 searches LE devices, 1 classic ones, 2 both, for [timeout] ms; 0 when it started. */
    fun startDeviceScan(type: Int, timeout: Long): Int {
        val adapter = adapter ?: return 4097
        if (!adapter.isEnabled) {
            return 4098
        }
        scanType = type
        foundDevices.clear()
        if (type != 0) {
            if (adapter.isDiscovering) {
                adapter.cancelDiscovery()
            }
            if (!adapter.startDiscovery()) {
                return 8193
            }
            setDiscovering(true)
            scanHandler.removeMessages(0x1234)
            scanHandler.sendEmptyMessageDelayed(0x1234, timeout)
        }
        if (type != 1) {
            val scanner = adapter.bluetoothLeScanner ?: return 8194
            scanner.startScan(leScanCallback)
            isScanning = true
            scanHandler.removeMessages(0x1235)
            scanHandler.sendEmptyMessageDelayed(0x1235, timeout)
        }
        return 0
    }

    fun startBleScan(timeout: Long): Int = startDeviceScan(0, timeout)

    fun stopBLEScan() {
        scanHandler.removeMessages(0x1235)
        if (isScanning) {
            isScanning = false
            adapter?.bluetoothLeScanner?.stopScan(leScanCallback)
        }
    }

    fun stopDeviceScan() {
        scanHandler.removeMessages(0x1234)
        if (adapter?.isDiscovering == true) {
            adapter.cancelDiscovery()
        }
        setDiscovering(false)
        stopBLEScan()
    }

    /** True when no search of that kind runs, so a late result is dropped. */
    fun shouldSkip(method: String, classic: Boolean): Boolean {
        val running = if (classic) discovering else isScanning
        if (!running) {
            AudioLogger.d(tag, method, "No search is running.")
        }
        return !running
    }

    fun handleFoundDevice(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?, connectable: Boolean) {
        if (device == null || !connectable || shouldSkip("handleFoundDevice", false) || foundDevices.contains(device)) {
            return
        }
        foundDevices.add(device)
        val result = ScanResult2()
        result.rssi = rssi
        listener.onDeviceFound(device, result)
    }

    // --- end of the update

    /** Stops the running update's timers and data path; the callbacks are not told. */
    fun resetOta() {
        otaInProgress = false
        isUpgrading = false
        deviceHandle = null
        retryTimer.stop()
        reconnectTask.stopReconnectTask()
        handler.removeCallbacksAndMessages(null)
        dataProcessor?.let { handler.post(BluetoothTask(this, 0)) }
        dataProcessor?.release()
        dataProcessor = null
        firmwareData = null
        try {
            randomAccessFile?.close()
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
        randomAccessFile = null
    }

    /** Stops the running update at the user's request. */
    fun cancelOta() {
        if (isCallbackBlocked("cancelOTA")) {
            return
        }
        resetOta()
        callbacks.onCancel()
    }

    override fun release() {
        resetOta()
        stopDeviceScan()
        dispatcher.removeListener(reconnectTask)
        unregisterReceiver(profileReceiver)
        unregisterReceiver(discoveryReceiver)
        a2dp?.let { adapter?.closeProfileProxy(BluetoothProfile.A2DP, it) }
        headset?.let { adapter?.closeProfileProxy(BluetoothProfile.HEADSET, it) }
        a2dp = null
        headset = null
        executor?.shutdownNow()
        super.release()
    }

    class TaskQueue(@JvmField val dispatcher: AudioSearchState)

    class ProgressState {
        @JvmField
        var isReconnecting = false

        @JvmField
        var address: String? = ""

        @JvmField
        var addressKey: String? = ""
    }

    /** Target info and protocol version the update keeps per device address. */
    class DeviceInfoStore {
        private val infos = HashMap<String, DeviceExtra>()

        /** New target info; the protocol version and MD5 kept for the device stay. */
        fun saveDeviceInfo(device: BluetoothDevice, info: DeviceInfo) {
            synchronized(infos) {
                val extra = DeviceExtra(info)
                val old = infos[device.address]
                extra.protocolVersion = old?.protocolVersion ?: 0
                extra.md5 = old?.md5
                infos[device.address] = extra
            }
        }

        fun saveDeviceInfo(device: BluetoothDevice, extra: DeviceExtra) {
            synchronized(infos) { infos[device.address] = extra }
        }

        fun getDeviceInfo(device: BluetoothDevice): DeviceExtra? = synchronized(infos) { infos[device.address] }

        fun getProtocolVersion(device: BluetoothDevice): Int = getDeviceInfo(device)?.protocolVersion ?: 0
    }

    /** A device's target info as the update reads it, with the protocol version it uses. */
    class DeviceExtra(@JvmField val info: DeviceInfo) {
        var protocolVersion = 0

        /** The firmware MD5 the device reported, when it was asked for. */
        var md5: String? = null

        val mandatoryUpgrade get() = info.mandatoryUpgrade
        val upgradeRequested get() = info.upgradeRequested
        val directUpgrade get() = info.directUpgrade
        val newProtocolUpgrade get() = info.newProtocolUpgrade

        override fun toString(): String = "DeviceExtra{protocolVersion=$protocolVersion, md5=$md5, info=$info}"
    }

    /** The retry of a reconnected device's info query: its task and the callback of its ticks. */
    inner class RetryTimer {
        var task: RetryTask? = null
            private set
        private var callback: Runnable? = null

        fun isRunning() = task != null

        fun setCallback(callback: Runnable?) {
            this.callback = callback
        }

        fun stop() {
            task = null
        }

        inner class RetryTask {
            /** Whether the device said it comes back after its reboot. */
            var confirmed = false
        }
    }

    companion object {
        /** The device came back with its update done. */
        @JvmStatic
        fun finishUpgrade(state: AudioSearchState) {
            state.handler.sendEmptyMessage(4672)
        }

        /** The update is over: the engine lets go of its link, receivers and profile proxies. */
        @JvmStatic
        fun finishOta(state: AudioSearchState) {
            if (state.isCallbackBlocked("callbackFinishOTA")) {
                return
            }
            state.release()
        }

        /**
         * The device answered the reboot command: it reboots, and when it comes back in update
         * mode ([DeviceReconnectTask.result] 1) the update waits for it to drop and reconnects it.
         */
        @JvmStatic
        fun reconnectDevice(state: AudioSearchState, device: BluetoothDevice, task: DeviceReconnectTask?) {
            state.callbacks.onReboot()
            if (task != null && task.result == 1) {
                val handle = ReconnectInfo(device.address, if (device.type == BluetoothDevice.DEVICE_TYPE_LE) 0 else 1, false)
                handle.type = handle.connectWay
                task.reconnectInfo = handle
                state.deviceHandle = handle
                state.handler.removeMessages(4665)
                state.handler.sendEmptyMessageDelayed(4665, 5000L)
            } else {
                state.handler.sendEmptyMessage(4672)
            }
        }

        /** The rebooting device did not drop by itself: the app closes its link. */
        @JvmStatic
        fun waitDisconnect(state: AudioSearchState, device: BluetoothDevice?, handle: ReconnectInfo?) {
            if (device != null && handle != null) {
                state.disconnectBluetoothDevice(device)
                state.handler.sendMessageDelayed(state.handler.obtainMessage(4674, device), 3000L)
            }
        }
    }
}
