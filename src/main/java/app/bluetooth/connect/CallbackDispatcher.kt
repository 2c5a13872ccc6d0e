/*
 * Routes Bluetooth events from one callback interface to one of several owners, with the integer
 * kind choosing both the type that target is cast to and the branch that runs. For kind 0, target
 * is an RcspDispatcher: the code records connection state in its device store, releases browse
 * folder paths for the device, sends a system-info query on connect, and passes most other events
 * to its command sender. Kinds 1 and 2 read command replies to publish product and vendor ids, TWS
 * state and history data. Kind 3 maps connection statuses to OTA listener states, kind 4 feeds
 * received data into an AudioSearchState processor, and kind 5 asks an AudioFocusManager to
 * refresh Bluetooth. If kind does not match the real type of target, the cast throws
 * ClassCastException on the first event that reaches a branch.
 */
package app.bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.ParcelUuid
import androidx.lifecycle.g0_2
import callback.BluetoothCallback
import com.jieli.audio.media_player.AudioFocusManager
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.bluetooth.utils.CommonUtil
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.bluetooth.utils.TwsUtil
import logging.AudioLogger
import logging.DeviceFormatter
import hex.HexFormatter
import app.bluetooth.ChannelHandler
import app.bluetooth.DeviceHistoryManager
import response.AttrResponse as SysInfoPayload
import app.audio.OtaConnectController
import packet.DataPacket
import command.AdvInfoPayload
import command.DeviceInfoPayload
import command.RequestAdvOpParam
import app.command.NotifyParamCmd
import app.command.QueryPhoneBtInfoCmd
import app.bluetooth.control.DataTask
import voice.BaseCommand
import voice.BluetoothError
import app.bluetooth.rcsp.BluetoothRcspManager
import app.bluetooth.rcsp.RcspManagerBase
import device.command.SimpleCommand as DeviceInfoCmd
import device.command.Command7 as SysInfoCmd
import app.audio.search.AudioSearchState
import app.bluetooth.browse.BluetoothSessionManager
import app.bluetooth.model.ConnectConfig
import app.bluetooth.model.ConnectOptions
import app.bluetooth.model.DeviceState
import model.DeviceStatus
import table.CommandTable
import app.protocol2.Packet
import app.protocol2.Packet196
import unnamed.LogHelper
import app.connection.ConnectionState
import java.util.Locale
import java.util.UUID

/**
 * Bluetooth callback shared by several owners; [kind] selects how [target] handles each event.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : BluetoothCallback {

    /**
     * Each kind reads status in its own way. In kind 0, statuses 1 and 4 count as connected and
     * start the system-info query, while every status, connected or not, is written to the device
     * store and passed to the command sender, unless the low-power early return fires first.
     */
    override fun onConnection(device: BluetoothDevice?, status: Int) {
        when (kind) {
            0 -> {
                JL_Log.w("y", "onConnection >> ${BluetoothUtil.printBtDeviceInfo(device)},status : $status")
                val d = target as RcspDispatcher
                val connector = d.connector
                if (status == 1 || status == 4) {
                    // A null device, or a device with no store entry, counts as not in low power
                    // mode, so the query path below still runs for it.
                    val isEnterLowPowerMode = if (device != null) {
                        d.deviceStore.getDeviceEntry(device)?.isLowPowerMode ?: false
                    } else {
                        false
                    }
                    LogHelper.logBoolean("-handleDeviceConnection- isEnterLowPowerMode : ", "y", isEnterLowPowerMode)
                    if (isEnterLowPowerMode) {
                        val cachedStatus = if (device != null) {
                            d.deviceStore.getDeviceEntry(device)?.connectionState ?: 0
                        } else {
                            0
                        }
                        // Already reported as connected, so the callback is not repeated
                        if (cachedStatus == 1) {
                            JL_Log.e(
                                "y",
                                String.format(
                                    Locale.getDefault(),
                                    "-handleDeviceConnection- device[%s] in low power mode, no need repeat callback connected status.",
                                    BluetoothUtil.printBtDeviceInfo(device),
                                ),
                            )
                            return
                        }
                    }
                    // The query is sent only when no device was connected last or this device is
                    // that device. Example: A was connected last and B connects with status 1, so
                    // no command is sent, but B's status is still stored below.
                    if (connector.getLastConnectedDevice() == null || connector.getLastConnectedDevice() == device) {
                        // The reply goes to the callback object built by g0_2 from this dispatcher
                        // and 3, and the timeout comes from the dispatcher's connection config.
                        val cmd = CommandBuilder.buildGetPublicSysInfoCmd(4)
                        d.sendCommandAsync(device, cmd, d.connectionConfig.timeout, g0_2(d, 3))
                    }
                }
                // This runs for every status, disconnects included, so the store keeps the latest
                // status reported for the device. A new DeviceState is created when there is none.
                var deviceInfo = d.deviceStore.getDeviceEntry(device)
                if (deviceInfo == null) {
                    deviceInfo = DeviceState().apply { this.connectionState = status }
                } else {
                    deviceInfo.connectionState = status
                }
                d.deviceStore.putDevice(device, deviceInfo)
                // Folder path cleanup runs for any status, and only when a session manager
                // instance exists.
                BluetoothSessionManager.getInstance()?.let { manager ->
                    JL_Log.w("sen", "onBluetoothConnectionChange ${BluetoothUtil.printBtDeviceInfo(device)}, status : $status")
                    val pathMap = manager.folderPaths
                    // Paths whose key ends with the device address belong to this device. The
                    // device must be non-null here whenever the map has entries, since !! throws
                    // on null.
                    for ((path, fut) in pathMap) {
                        if (path.endsWith(device!!.address)) {
                            var folderPath = fut ?: continue
                            // Walks the linked chain of folder paths and releases each node. The
                            // last node is also released, marked inactive and stored back under
                            // the same key, so after this the map entry points at the tail node,
                            // not the head.
                            while (folderPath.next != null) {
                                folderPath.release()
                                folderPath = folderPath.next!!
                            }
                            folderPath.release()
                            folderPath.isActive = false
                            pathMap[path] = folderPath
                        }
                    }
                }
                // The command sender sees the connection only after the store and folder paths
                // have been updated.
                d.commandSender.onConnection(device, status)
            }
            2 -> {
                // Statuses 1 and 4 (already connected) keep the entry. Every other status removes
                // it by address.
                if (status != 1 && status != 4 && device != null) {
                    (target as BluetoothRcspManager).deviceMap.remove(device.address)
                }
            }
            3 -> {
                val controller = target as OtaConnectController
                // Statuses outside 0 to 4 leave the upgrade state unchanged, as does a null
                // listener.
                when (status) {
                    0 -> controller.listener?.onStateChanged(ConnectionState.DISCONNECTED)
                    3 -> controller.listener?.onStateChanged(ConnectionState.CONNECTING)
                    1, 4 -> controller.listener?.onStateChanged(ConnectionState.CONNECTED)
                    2 -> controller.listener?.onStateChanged(ConnectionState.ERROR)
                }
            }
            4 -> {
                val state = target as AudioSearchState
                // Statuses 1 and 3 make the device active only when none is selected yet, so a
                // second device that connects does not replace the first.
                if ((status == 1 || status == 3) && state.activeDevice == null) {
                    state.selectDevice(device)
                }
                val current = state.activeDevice
                // While one device is active, events for other devices are ignored. With none
                // active, an event from any device is handled.
                if (current == null || BluetoothUtil.deviceEquals(device, current)) {
                    state.handleConnection(device, status)
                    // Statuses 0 and 2 clear the selection only if the active device, read again
                    // after handleConnection has run, still matches this device.
                    if (status == 0 || status == 2) {
                        if (BluetoothUtil.deviceEquals(device, state.activeDevice)) {
                            state.selectDevice(null)
                        }
                    }
                }
            }
            5 -> {
                val focusManager = target as AudioFocusManager
                // validateAddress is called only for a non-null device. The refresh with true
                // follows for any status, but only when resumeOnFocus is set.
                device?.let { focusManager.validateAddress(it.address) }
                JL_Log.i("c", "-onConnection- device ： $device, status : $status, isReconnectDevice = false")
                if (focusManager.resumeOnFocus) {
                    focusManager.refreshBluetooth(true)
                }
            }
            else -> Unit
        }
    }

    /**
     * Only kind 4 handles this data, and only from the device that isSameDevice matches to the
     * active one. Data from any other device is dropped without a log line.
     */
    override fun onReceiveSppData(device: BluetoothDevice?, data: ByteArray?) {
        if (kind == 4) {
            val state = target as AudioSearchState
            // The instance is fetched before the static comparison, and its return value is not
            // kept.
            DeviceHistoryManager.getInstance()
            if (DeviceHistoryManager.isSameDevice(state.activeDevice, device)) {
                AudioLogger.debug(
                    state.tag,
                    "onReceiveDeviceData",
                    "device : ${DeviceFormatter.format(state.context, device)}, recv data : ${HexFormatter.toHexString(data)}",
                )
                // The device is marked as received before the processor check, so this happens
                // even when there is no processor and the data goes nowhere.
                state.markReceived(device)
                if (state.dataProcessor != null) {
                    // The bytes are wrapped as a packet of type 1 and a DataTask is posted to the
                    // processor's handler, so processing runs on that handler's looper thread, not
                    // on the thread of this callback.
                    val deviceData = DataPacket().apply {
                        type = 1
                        this.device = device
                        this.data = data
                    }
                    val dataProcessor = state.dataProcessor!!
                    (dataProcessor.handler as Handler).post(DataTask(dataProcessor, deviceData, 1))
                    AudioLogger.debug(state.tag, "onReceiveDeviceData", "addRecvData : $deviceData")
                } else {
                    AudioLogger.error(state.tag, "onReceiveDeviceData", "No data processor.")
                }
            }
        }
    }

    /**
     * Only kind 0 reacts. It forwards only devices whose type is not DEVICE_TYPE_CLASSIC (LE, dual
     * or unknown), and only when the connect permission is granted; without the permission the
     * device is dropped.
     */
    override fun onDeviceFound(device: BluetoothDevice?) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        if (device != null && CommonUtil.checkHasConnectPermission(d.context)) {
            if (device.type != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                d.commandSender.onDeviceFound(device)
            }
        }
    }

    /**
     * Resets the session list to empty before telling the command sender, then sends the same
     * system-info query as onConnection, here without the last-connected-device check.
     * getInstance()!! throws when no session manager exists.
     */
    override fun onDeviceRcspInit(device: BluetoothDevice?) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        BluetoothSessionManager.getInstance()!!.setSessionList(ArrayList())
        d.commandSender.onDeviceRcspInit(device)
        val cmd = CommandBuilder.buildGetPublicSysInfoCmd(4)
        d.sendCommandAsync(device, cmd, d.connectionConfig.timeout, g0_2(d, 3))
    }

    /**
     * Kind 0 drops null devices. The ConnectOptions value is passed on as it is, null included.
     */
    override fun onDiscovery(device: BluetoothDevice?, status: ConnectOptions?) {
        when (kind) {
            0 -> {
                val d = target as RcspDispatcher
                if (device != null) {
                    d.commandSender.onDiscovery(device, status)
                }
            }
            5 -> {
                val focusManager = target as AudioFocusManager
                // Whether message code 39270 is pending on the manager's handler is read only for
                // the log. Apart from validateAddress, this branch changes nothing.
                val isReconnecting = (focusManager.handler as Handler).hasMessages(39270)
                device?.let { focusManager.validateAddress(it.address) }
                JL_Log.d("c", "-onDiscovery- device ： ${BluetoothUtil.printBtDeviceInfo(device)}, isReconnecting : $isReconnecting, isReconnectDevice = false")
            }
            else -> Unit
        }
    }

    override fun onDiscoveryStatus(isBle: Boolean, isStart: Boolean) {
        when (kind) {
            0 -> {
                val d = target as RcspDispatcher
                d.commandSender.onDiscoveryStatus(isBle, isStart)
            }
            5 -> {
                val focusManager = target as AudioFocusManager
                val handler = focusManager.handler as Handler
                JL_Log.i("c", "-onDiscoveryStatus- bStart ： $isStart, isReconnecting : ${handler.hasMessages(39270)}")
                // Refreshes with false only when a scan stops while message 39270 is still
                // pending. A scan that starts, or one that stops with no pending message, only
                // produces the log line.
                if (!isStart && handler.hasMessages(39270)) {
                    focusManager.refreshBluetooth(false)
                }
            }
            else -> Unit
        }
    }

    override fun onBLEStatus(status: Boolean, isEnabled: Boolean) {
        when (kind) {
            0 -> {
                // The first flag is logged as the enabled flag and the second as the BLE flag, and
                // both reach the command sender in that order.
                JL_Log.i("y", "-onAdapterStatus- bEnabled : $status ,bHasBle : $isEnabled")
                val d = target as RcspDispatcher
                d.commandSender.onBLEStatus(status, isEnabled)
            }
            5 -> {
                val focusManager = target as AudioFocusManager
                // The refresh with true needs all three: the first flag true, message 39270
                // pending on the handler, and resumeOnFocus set.
                if (status && (focusManager.handler as Handler).hasMessages(39270) && focusManager.resumeOnFocus) {
                    focusManager.refreshBluetooth(true)
                }
            }
            else -> Unit
        }
    }

    /**
     * This and the next few callbacks do nothing for kinds other than 0, and hand their arguments
     * to the command sender unchanged, null values included.
     */
    override fun onLevel(device: BluetoothDevice?, value: Int) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        d.commandSender.onLevel(device, value)
    }

    override fun onResultB(device: BluetoothDevice?, value: Int) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        d.commandSender.onResultB(device, value)
    }

    override fun onReceiveDeviceData(device: BluetoothDevice?, data: ByteArray?) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        d.commandSender.onReceiveDeviceData(device, data)
    }

    override fun onReceiveDeviceInfo(device: BluetoothDevice?, info: DeviceStatus?) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        d.commandSender.onReceiveDeviceInfo(device, info)
    }

    /**
     * Errors are passed on with no device attached, so the command sender cannot filter them by
     * device.
     */
    override fun onError(error: BluetoothError?) {
        if (kind != 0) return
        val d = target as RcspDispatcher
        d.commandSender.onError(error)
    }

    override fun onReceiveCommand(device: BluetoothDevice?, command: BaseCommand?) {
        when (kind) {
            1 -> {
                val manager = target as RcspManagerBase
                // Kind 1 needs a non-null command, since !! throws on null. Only opcode 7 with
                // status 0 that is listed in CommandTable goes on, and its pid and vid are posted
                // when the payload is not null.
                val cmdId = command!!.opCode
                if (CommandTable.getCommandMap().containsKey(cmdId)) {
                    if (cmdId == 7 && command.status == 0) {
                        ((command as SysInfoCmd).payload as SysInfoPayload?)?.let { info ->
                            manager.resultLiveData.postDeviceInfo(device, info.mPid, info.mVid)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    override fun onReceiveContent(device: BluetoothDevice?, value: Int) {
        if (kind == 0) {
            val d = target as RcspDispatcher
            d.commandSender.onReceiveContent(device, value)
        }
    }

    override fun onReceiveProfile(device: BluetoothDevice?, value: ConnectOptions?) {
        when (kind) {
            0 -> {
                val d = target as RcspDispatcher
                d.commandSender.onReceiveProfile(device, value)
            }
            else -> Unit
        }
    }

    override fun onReceiveBtVolume(device: BluetoothDevice?, volume: Int) {
        if (kind == 0) {
            val d = target as RcspDispatcher
            d.commandSender.onReceiveBtVolume(device, volume)
        }
    }

    override fun onReceiveDataFromDevice(device: BluetoothDevice?, data: ByteArray?) {
        when (kind) {
            0 -> {
                val d = target as RcspDispatcher
                d.commandSender.onReceiveDataFromDevice(device, data)
            }
            else -> Unit
        }
    }

    /**
     * Kind 0 passes the reply on. Kind 1 publishes ids from opcode 9. Kind 2 handles opcodes 49,
     * 194 and 196 and ignores all other opcodes.
     */
    override fun onTwsCmdResponse(device: BluetoothDevice?, command: BaseCommand?) {
        when (kind) {
            0 -> {
                val d = target as RcspDispatcher
                d.commandSender.onTwsCmdResponse(device, command)
            }
            1 -> {
                val manager = target as RcspManagerBase
                val cmdId = command!!.opCode
                if (CommandTable.getCommandMap().containsKey(cmdId)) {
                    // Opcode 9 reads its parameter as DeviceInfoPayload, so this path and opcode 7
                    // in onReceiveCommand both post pid and vid to the same result live data.
                    if (cmdId == 9) {
                        val payload = (command as DeviceInfoCmd).param as DeviceInfoPayload?
                        if (payload != null) {
                            manager.resultLiveData.postDeviceInfo(device, payload.mPid, payload.mVid)
                        }
                    }
                }
            }
            2 -> {
                val manager = target as BluetoothRcspManager
                val eventBus = manager.eventBus
                // A null device ends kind 2 before the opcode switch, but the command must still
                // be non-null for !! below.
                device ?: return
                when (command!!.opCode) {
                    // For opcode 49, the btInfo of a NotifyParamCmd parameter is stored on the
                    // device session when one exists, and is passed to the command queue even when
                    // there is no session.
                    49 -> {
                        val param = (command as QueryPhoneBtInfoCmd).param
                        if (param is NotifyParamCmd) {
                            val btInfo = param.btInfo
                            manager.getDeviceSession(device)?.apply { btInfoList = btInfo }
                            manager.commandQueue.onStatusC(device, btInfo)
                        }
                    }
                    // Opcode 194 takes an AdvInfoPayload parameter, reports it in broadcast form
                    // through onBondProfile, and then updates the channel handler's cached advInfo
                    // and the device history.
                    194 -> {
                        (command as Packet).param?.let { result ->
                            val t = TwsUtil.convertBroadcastFromAdvInfo(result as AdvInfoPayload)
                            eventBus.onBondProfile(device, t)
                            val newAdvInfo = TwsUtil.convertADVInfoFromBroadcast(result)
                            val oldInfo = ChannelHandler.getInstance().getDeviceEntry(device)?.advInfo
                            // TWS counts as connected when both the left and right ids are above
                            // zero. For example, leftId 3 with rightId 0 gives false.
                            val isTwsConnected = newAdvInfo.leftId > 0 && newAdvInfo.rightId > 0
                            if (oldInfo != null) {
                                val isTwsDeviceCacheInfo = oldInfo.leftId > 0 && oldInfo.rightId > 0
                                // The cache is merged only when the info differs, and
                                // onFlagChanged fires only when the connected flag flips, so
                                // repeated identical replies raise no events. Example: cached ids
                                // 3 and 0, new ids 3 and 5, so the flag goes from false to true
                                // and the event fires.
                                if (!TwsUtil.equalsADVInfo(oldInfo, newAdvInfo)) {
                                    ChannelHandler.getInstance().mergeDeviceInfo(device, TwsUtil.mergeADVInfo(oldInfo, newAdvInfo))
                                }
                                JL_Log.d("TwsOpImpl", "-handleTwsCmd- isTwsConnected : $isTwsConnected, cacheTwsConnected : $isTwsDeviceCacheInfo")
                                if (isTwsDeviceCacheInfo != isTwsConnected) {
                                    eventBus.onFlagChanged(device, isTwsConnected)
                                }
                            } else {
                                // With no cached info, the new info is stored and the flag is
                                // reported once, whatever its value.
                                ChannelHandler.getInstance().mergeDeviceInfo(device, newAdvInfo)
                                eventBus.onFlagChanged(device, isTwsConnected)
                            }
                            // History ids are updated from the payload on every 194 reply, but the
                            // list is saved only when the stored ADV version differs from
                            // majorVer.
                            val historyManager = DeviceHistoryManager.getInstance()
                            historyManager.updateDeviceIds(device, result.vendorId, result.uid, result.productId)
                            val advVersion = result.majorVer
                            JL_Log.d("g", "updateHistoryBtDeviceInfo: device:$device,  advVersion:$advVersion")
                            val history = historyManager.findHistoryDevice(device)
                            if (history != null) {
                                JL_Log.d("g", "updateHistoryBtDeviceInfo: history:$history")
                                if (advVersion != history.advVersion) {
                                    history.setAdvVersion(advVersion)
                                    historyManager.saveHistoryList(historyManager.getHistoryList())
                                }
                            }
                        }
                    }
                    // Opcode 196 reports the requested op through onLevel, then reuses the same
                    // command object as the reply, with status set to 0 and the parameter cleared,
                    // before it goes to the connection's handleCommand.
                    196 -> {
                        (command as Packet196).param?.let { result ->
                            val op = (result as RequestAdvOpParam).op
                            eventBus.onLevel(device, op)
                            // op must be read before param is set to null, because the parameter
                            // is gone after this line.
                            command.status = 0
                            command.param = null
                            manager.connection.handleCommand(device, command)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Only kind 4 acts on BLE data: notifications of the RCSP notify characteristic take the path
     * of SPP data. None of the other callbacks from here on act for any kind.
     */
    override fun onBondStatus(device: BluetoothDevice?, isEnabled: Int) {}

    /**
     * Empty body: block-size changes have no effect for any kind.
     */
    override fun onBleDataBlockChanged(device: BluetoothDevice?, status: Int, realBlockSize: Int) {}

    /**
     * Empty body: disconnects arriving here do nothing, and connection loss is handled only
     * through onConnection statuses.
     */
    override fun onDeviceDisconnected(device: BluetoothDevice?, status: Int) {}

    override fun onMtuChanged(device: BluetoothDevice?, mtu: Int) {}

    /**
     * The UUID is read from the default ConnectConfig on each call. For kind 4, a match goes
     * through the same active-device filter and processor path as SPP data.
     */
    override fun onBleDataReceived(device: BluetoothDevice?, serviceUuid: UUID?, characteristicUuid: UUID?, data: ByteArray?) {
        if (kind == 4 && characteristicUuid == ConnectConfig.getDefault().bleNotifyUuid) {
            onReceiveSppData(device, data)
        }
    }

    /**
     * Write results are ignored, so a failed status reaches no owner.
     */
    override fun onBleDataWritten(device: BluetoothDevice?, serviceUuid: UUID?, characteristicUuid: UUID?, data: ByteArray?, status: Int) {}

    override fun onUuidsFetched(device: BluetoothDevice?, uuids: Array<ParcelUuid>?) {}

    override fun onNotificationStateChanged(device: BluetoothDevice?, serviceUuid: UUID?, characteristicUuid: UUID?, enabled: Boolean) {}

    /**
     * These extra methods are not overrides and have empty bodies, so calling them has no effect
     * for any kind.
     */
    fun onProfileStateChanged(device: BluetoothDevice?, status: Int) {}

    fun onDeviceConnected(device: BluetoothDevice?) {}

    fun onBondStateChanged(device: BluetoothDevice?, status: Int) {}

    fun onAdapterStateChanged(isEnabled: Boolean, hasBle: Boolean) {}

    fun onConnectionStateChanged(device: BluetoothDevice?, status: Int) {}

    fun onSppStateChanged(device: BluetoothDevice?, status: Int) {}

    fun onCommandReceived(device: BluetoothDevice?, command: BaseCommand?) {}

    fun onDataReceived(device: BluetoothDevice?, data: ByteArray?) {}

    fun onResponseReceived(device: BluetoothDevice?, command: BaseCommand?) {}

    fun onDeviceStatusChanged(device: BluetoothDevice?, info: DeviceStatus?) {}

    fun onRawDataReceived(device: BluetoothDevice?, data: ByteArray?) {}

    /**
     * Device readiness is acted on only through the onDeviceRcspInit override above, not here.
     */
    fun onDeviceReady(device: BluetoothDevice?) {}

    fun onReceiveADVInfo(device: BluetoothDevice?, advInfo: ConnectOptions?) {}

    fun onScanStateChanged(isBle: Boolean, isStart: Boolean) {}

    fun onErrorReceived(error: BluetoothError?) {}

    fun onDeviceStateChanged(device: BluetoothDevice?, status: Int) {}

    fun onScanResult(device: BluetoothDevice?, options: ConnectOptions?) {}

    /**
     * Has no body. Only the onReceiveSppData override feeds the data processor.
     */
    fun onSppDataReceived(device: BluetoothDevice?, data: ByteArray?) {}
}
