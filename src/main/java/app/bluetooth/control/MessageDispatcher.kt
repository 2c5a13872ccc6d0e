/*
 * Routes Handler messages, mostly timeouts and retries, to one of several Bluetooth connection
 * owners, chosen by the integer kind given at construction. Each branch casts owner to the type
 * its kind expects, reads msg.what and acts on that owner's state: reconnect scanning and
 * connecting, GATT connect and discovery timeouts, EDR and SPP connect timeouts, RCSP connect, MTU
 * and SPP-change timeouts, authentication resends, and audio search and OTA events. Several
 * branches post messages back to the owner's handler, so this callback drives self-repeating loops
 * such as a reconnect step retried every 3000 ms and an auth resend every 2000 ms. A kind that
 * does not match the owner's real type fails with ClassCastException at the cast.
 */
package app.bluetooth.control

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import app.audio.search.AudioSearchState
import app.bluetooth.connect.BleGattManager
import app.bluetooth.connect.BluetoothDeviceState
import app.bluetooth.connect.RcspConnectionManager
import app.bluetooth.connect.SppConnectManager
import common.MessageFactory
import logging.AudioLogger
import logging.DeviceFormatter
import com.jieli.bluetooth.impl.RcspAuth
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommonUtil
import com.jieli.bluetooth.utils.JL_Log
import java.util.Calendar

/**
 * Handler callback shared by several connection managers: [kind] tells which type
 * [owner] has and which messages of it are handled in [handleMessage].
 */
class MessageDispatcher(val owner: Any, val kind: Int) : Handler.Callback {

    /**
     * Dispatches on kind first and msg.what second. The Boolean goes back to Handler: true marks
     * the message as consumed, and false lets the Handler's own handleMessage run as well.
     */
    @SuppressLint("MissingPermission")
    override fun handleMessage(msg: Message): Boolean {
        when (kind) {
            0 -> {
                // The reconnect branch uses three messages. 37973 is one reconnect step, 37974 is
                // logged as MSG_RECONNECT_DEVICE_TIMEOUT for the whole task, and 37975 is logged
                // as MSG_CONNECT_DEVICE_TIMEOUT for a single connect attempt.
                val reconnectTask = owner as DeviceReconnectTask
                when (msg.what) {
                    // Reconnect step: use an already connected device, otherwise scan for it.
                    37973 -> run doReconnectTask@{
                        // Without current info there is nothing to reconnect, so the task is
                        // stopped instead of rescheduled.
                        val info = reconnectTask.currentInfo()
                        if (info == null) {
                            AudioLogger.w("DeviceReConnectManager", "doReconnectTask", "reConnectDevMsg is null.")
                            reconnectTask.stopReconnectTask()
                            return@doReconnectTask
                        }
                        val adapter = BluetoothAdapter.getDefaultAdapter()
                        // A null adapter means the platform reports no Bluetooth adapter. In that
                        // case, or when the adapter is off, the step is retried after 3000 ms;
                        // removeMessages runs first so that at most one step stays queued.
                        if (adapter == null || !adapter.isEnabled) {
                            AudioLogger.w("DeviceReConnectManager", "doReconnectTask", "Bluetooth is close.")
                            reconnectTask.handler.removeMessages(37973)
                            reconnectTask.handler.sendEmptyMessageDelayed(37973, 3000L)
                            return@doReconnectTask
                        }
                        // State 2 is logged as connecting. The 30000 ms connect timeout is posted
                        // only when none is pending, so repeated steps keep the first deadline
                        // instead of pushing it back.
                        if (info.state == 2) {
                            AudioLogger.w("DeviceReConnectManager", "doReconnectTask", "Task is connecting. $info")
                            if (!reconnectTask.handler.hasMessages(37975)) {
                                reconnectTask.handler.sendEmptyMessageDelayed(37975, 30000L)
                            }
                            return@doReconnectTask
                        }
                        // When the search state already reports a connected device, the step ends
                        // without scanning, and nothing is rescheduled from here.
                        val isDevConnected = reconnectTask.audioSearchState.findConnectedDevice() != null
                        AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "$info, isDevConnected : $isDevConnected")
                        if (isDevConnected) {
                            val infoText = info.toString()
                            val connectedDevice = reconnectTask.audioSearchState.connectedDevice!!
                            AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "device is connected. $infoText, device = $connectedDevice")
                            return@doReconnectTask
                        }
                        val address = info.address
                        var device: BluetoothDevice? = null
                        // The address is matched against system-connected devices only when it is
                        // well formed. An invalid address leaves device null and falls through to
                        // scanning.
                        if (BluetoothAdapter.checkBluetoothAddress(address)) {
                            val connectedDevices = DeviceFormatter.getConnectedDevices(reconnectTask.context)
                            if (connectedDevices != null && !connectedDevices.isEmpty()) {
                                for (candidate in connectedDevices) {
                                    if (address == candidate.address) {
                                        device = candidate
                                        break
                                    }
                                }
                            }
                        }
                        AudioLogger.w("DeviceReConnectManager", "doReconnectTask", "connectedDevice : " + DeviceFormatter.describe(reconnectTask.context, device))
                        // A device that the system already lists as connected is handed straight
                        // to connectDevice, with no scan.
                        if (device != null) {
                            reconnectTask.connectDevice(device)
                            return@doReconnectTask
                        }
                        // Forced BLE rewrites the connect way to 0. Because forced BLE also skips
                        // the short-time branch below, this always ends in startBleScan.
                        if (info.isForceBle && info.connectWay != 0) {
                            info.connectWay = 0
                        }
                        val searchState = reconnectTask.audioSearchState
                        if (searchState.isScanning || searchState.isDiscovering) {
                            // A running scan is kept when it already covers the wanted connect way.
                            val scanType = reconnectTask.audioSearchState.scanType
                            // Scan type 2 is accepted for any way; otherwise the way and scan type
                            // must match, 1 with 1 or 0 with 0. For example, way 1 during a scan
                            // of type 0 gives false, so that scan is stopped and replaced.
                            var isScanOk = scanType == 2
                            if (!isScanOk) {
                                val way = info.connectWay
                                isScanOk = way == 1 && scanType == 1 || way == 0 && scanType == 0
                            }
                            AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "isScanOk : $isScanOk, scanType = $scanType")
                            if (isScanOk) {
                                return@doReconnectTask
                            }
                            // The mismatched scan is stopped, and then the handler's thread sleeps
                            // 100 ms before a new scan is started.
                            reconnectTask.stopScan()
                            SystemClock.sleep(100L)
                        }
                        // The remaining budget picks the branch: under 25000 ms, one scan covers
                        // the rest of the budget; otherwise the scan is capped at 20000 ms.
                        var leftTime = reconnectTask.getLeftTime()
                        AudioLogger.i("DeviceReConnectManager", "doReconnectTask", "leftTime \uff1a $leftTime, beginTaskTime : ${reconnectTask.beginTime}")
                        val result: Int
                        // Forced BLE never takes this branch. Way 1 maps to scan type 0 and any
                        // other way to 2, and 3000 ms are held back when that leaves a positive
                        // time. For example, leftTime 18000 gives a timeout of 15000, while
                        // leftTime 2000 stays 2000 because 2000 - 3000 is not positive.
                        if (leftTime < 25000L && !info.isForceBle) {
                            val way = if (info.connectWay == 1) 0 else 2
                            val shortened = leftTime - 3000L
                            if (shortened > 0L) {
                                leftTime = shortened
                            }
                            result = reconnectTask.audioSearchState.startDeviceScan(way, leftTime)
                            AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "startDeviceScan : $result, way = $way, timeout = $leftTime")
                        } else {
                            // For example, leftTime 40000 scans for 20000 ms, and a forced-BLE
                            // leftTime of 12000 scans for 12000 ms. Way 1 uses startDeviceScan(1,
                            // ...); any other way uses startBleScan.
                            val scanTime = Math.min(leftTime, 20000L)
                            if (info.connectWay == 1) {
                                result = reconnectTask.audioSearchState.startDeviceScan(1, scanTime)
                                AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "startDeviceScan : $result, scanTime = $scanTime")
                            } else {
                                result = reconnectTask.audioSearchState.startBleScan(scanTime)
                                AudioLogger.d("DeviceReConnectManager", "doReconnectTask", "startBLEScan : $result, scanTime = $scanTime")
                            }
                        }
                        // A non-zero result from either scan start counts as failure, and the step
                        // is retried after 3000 ms with the same single-pending guard. A zero
                        // result posts nothing from this step.
                        if (result != 0) {
                            reconnectTask.handler.removeMessages(37973)
                            reconnectTask.handler.sendEmptyMessageDelayed(37973, 3000L)
                        }
                    }
                    37974 -> {
                        AudioLogger.w("DeviceReConnectManager", "MSG_RECONNECT_DEVICE_TIMEOUT", "" + reconnectTask.reconnectInfo)
                        // On the overall deadline, the info goes back to state 0 and the task is
                        // stopped. Error 16401, carrying the info text, is dispatched only while
                        // OTA is active. With null info nothing happens, not even the stop.
                        val info = reconnectTask.reconnectInfo
                        if (info != null) {
                            info.state = 0
                            val error = MessageFactory.detailedMessageOf(16401, info.toString())
                            if (reconnectTask.audioSearchState.isOta) {
                                reconnectTask.audioSearchState.dispatchError(error)
                            }
                            reconnectTask.stopReconnectTask()
                        }
                    }
                    37975 -> {
                        AudioLogger.w("DeviceReConnectManager", "MSG_CONNECT_DEVICE_TIMEOUT", "" + reconnectTask.reconnectInfo)
                        // On a single-connect deadline, the info goes back to state 0 and the
                        // address is passed to the task's static timeout handler. This branch does
                        // not stop the task itself.
                        val info = reconnectTask.reconnectInfo
                        if (info != null) {
                            info.state = 0
                            DeviceReconnectTask.handleConnectTimeout(reconnectTask, info.address)
                        }
                    }
                }
            }
            1 -> {
                // Every message in the GATT branch ends with return false, including the early
                // return after discovery.
                val gattManager = owner as BleGattManager
                when (msg.what) {
                    13639 -> {
                        // pendingDevice wins over msg.obj whenever it is set, even if the message
                        // carries another device. State 2 is set only when the device is not
                        // BLE-connected by now, and pendingDevice is cleared in both cases.
                        val bluetoothDevice = if (gattManager.pendingDevice != null) gattManager.pendingDevice else if (msg.obj is BluetoothDevice) msg.obj as BluetoothDevice else null
                        if (bluetoothDevice != null) {
                            if (!BluetoothUtil.isBleConnected(gattManager.context, bluetoothDevice)) {
                                gattManager.setBleState(bluetoothDevice, 2)
                            }
                            gattManager.pendingDevice = null
                        }
                    }
                    13640 -> {
                        val obj = msg.obj
                        if (obj is BluetoothDevice) {
                            val bluetoothDevice2 = obj
                            val bluetoothGatt = gattManager.getGatt(bluetoothDevice2)
                            // Runs only when a gatt is held for the device and connect permission
                            // is granted. The device cache is refreshed before the gatt is closed,
                            // then state 0 is set and onGattReady receives that same gatt object.
                            // Without a gatt or permission, nothing changes.
                            if (bluetoothGatt != null && CommonUtil.checkHasConnectPermission(gattManager.context)) {
                                BluetoothUtil.refreshBleDeviceCache(bluetoothGatt)
                                bluetoothGatt.close()
                                gattManager.setBleState(bluetoothDevice2, 0)
                                gattManager.onGattReady(bluetoothDevice2, bluetoothGatt)
                            }
                        }
                    }
                    13641 -> {
                        val obj2 = msg.obj
                        if (obj2 is BluetoothDevice) {
                            val bluetoothDevice3 = obj2
                            val bluetoothGatt3 = gattManager.getGatt(bluetoothDevice3)
                            // This is a discovery timeout check. If services turned up anyway,
                            // they are processed as a discovery with status 0 and the handler
                            // returns at once.
                            if (bluetoothGatt3 != null) {
                                val services: List<BluetoothGattService>? = bluetoothGatt3.services
                                if (services != null && services.size > 0) {
                                    BleGattManager.handleServicesDiscovered(gattManager, bluetoothGatt3, 0)
                                    return false
                                }
                            }
                            JL_Log.d("Bluetooth_Rcsp", "discover services timeout.")
                            // With no gatt or an empty service list, onDiscoverTimeout runs first,
                            // and discoveringDevice is set to the device afterwards.
                            gattManager.onDiscoverTimeout(bluetoothDevice3)
                            gattManager.discoveringDevice = bluetoothDevice3
                        }
                    }
                    13642 -> {
                        val obj4 = msg.obj
                        if (obj4 is BluetoothDevice) {
                            gattManager.pendingDevice = null
                            // The state is reset only when the reported state is non-zero, so a
                            // device already at 0 gets no second update. pendingDevice is cleared
                            // either way.
                            if (gattManager.getConnectState(obj4) != 0) {
                                gattManager.setBleState(obj4 as BluetoothDevice?, 0)
                            }
                        }
                    }
                }
                return false
            }
            2 -> {
                // Handles only the message logged as MSG_CONNECT_EDR_TIMEOUT; any other message
                // just returns false.
                if (msg.what == 26145) {
                    val stateManager = owner as BluetoothDeviceState
                    JL_Log.i("Bluetooth_Rcsp", "MSG_CONNECT_EDR_TIMEOUT , connectingDevice : " + BluetoothUtil.printBtDeviceInfo(stateManager.connectingDevice))
                    val bluetoothDevice4 = stateManager.connectingDevice
                    if (bluetoothDevice4 != null) {
                        // A device already in state 2 keeps it; any other state is reset to 0.
                        // connectingDevice is cleared in both cases.
                        if (stateManager.getState(bluetoothDevice4) != 2) {
                            stateManager.setState(bluetoothDevice4, 0)
                        }
                        stateManager.connectingDevice = null
                    }
                }
                return false
            }
            3 -> {
                // For RCSP connection messages, the result falls through to return true unless
                // 4115 gets a non-device obj.
                val rcspConnection = owner as RcspConnectionManager
                when (msg.what) {
                    4112 -> {
                        val bluetoothDevice5 = msg.obj as BluetoothDevice?
                        if (bluetoothDevice5 != null) {
                            // Failure is reported only if the device is still not connected when
                            // the timeout fires. connectingDevice is cleared either way.
                            if (!rcspConnection.isDeviceConnected(bluetoothDevice5)) {
                                JL_Log.i("Bluetooth_Rcsp", "-MSG_CONNECT_DEVICE_TIMEOUT- connect timeout, mDevice : " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice5))
                                rcspConnection.onConnectFailed(bluetoothDevice5)
                            }
                            rcspConnection.connectingDevice = null
                        }
                    }
                    4113 -> {
                        val obj6 = msg.obj as BluetoothDevice?
                        JL_Log.i("Bluetooth_Rcsp", "-MSG_CHANGE_BLE_MTU_TIMEOUT- request mtu timeout, device : " + BluetoothUtil.printBtDeviceInfo(obj6))
                        // On the MTU timeout, needsMtuChange returning true sends the device
                        // through handleBleConnectedEvent; false reports a failed connection for
                        // it.
                        if (rcspConnection.bleConnector.needsMtuChange(obj6)) {
                            rcspConnection.handleBleConnectedEvent(obj6)
                        } else {
                            rcspConnection.onConnectFailed(obj6)
                        }
                    }
                    4114 -> {
                        val changeSppParam = rcspConnection.changeSppTask
                        if (changeSppParam != null) {
                            JL_Log.i("Bluetooth_Rcsp", "-MSG_CHANGE_SPP_TIMEOUT- change spp timeout, ChangeSppParam : $changeSppParam")
                            // Only the SPP state of field c decides the outcome. When c is not
                            // connected, failure is reported for field b; when it is connected,
                            // success is reported for c. Nothing happens when no change task is
                            // set.
                            if (!rcspConnection.sppConnector.isConnected(changeSppParam.c as BluetoothDevice)) {
                                rcspConnection.onConnectFailed(changeSppParam.b as BluetoothDevice)
                            } else {
                                rcspConnection.onConnectSuccess(changeSppParam.c as BluetoothDevice)
                            }
                        }
                    }
                    4115 -> {
                        val obj7 = msg.obj
                        // A message whose obj is not a BluetoothDevice returns false; otherwise
                        // connectBtDevice is called with it.
                        if (obj7 !is BluetoothDevice) {
                            return false
                        }
                        rcspConnection.connectBtDevice(obj7 as BluetoothDevice?)
                    }
                }
            }
            4 -> {
                if (msg.what == 41013) {
                    val sppConnectManager = owner as SppConnectManager
                    JL_Log.d("Bluetooth_Rcsp", "-MSG_CONNECT_SPP_TIMEOUT-  mConnectingSppDevice : " + BluetoothUtil.printBtDeviceInfo(sppConnectManager.connectingDevice))
                    val bluetoothDevice6 = sppConnectManager.connectingDevice
                    if (bluetoothDevice6 != null) {
                        // For the SPP connect timeout, a device that is still not connected is set
                        // to state 2, and connectingDevice is cleared in both cases.
                        if (!sppConnectManager.isConnected(bluetoothDevice6)) {
                            sppConnectManager.setState(bluetoothDevice6, 2)
                        }
                        sppConnectManager.connectingDevice = null
                    }
                }
                return false
            }
            5 -> {
                val rcspAuth = owner as RcspAuth
                when (msg.what) {
                    17 -> {
                        val obj8 = msg.obj as BluetoothDevice
                        // Auth tasks are looked up by device address; an unknown address returns
                        // false.
                        val authTask = rcspAuth.mAuthTaskMap.get(obj8.address)
                        if (authTask == null) {
                            return false
                        }
                        // Each task gets two resends. retryNum 0 and 1 trigger a resend and become
                        // 1 and 2; at 2 the next 17 fails the auth with 40977. Each resend cancels
                        // any queued 18 and reposts 17 after 2000 ms, so 17 alone carries the
                        // loop.
                        if (authTask.retryNum < 2) {
                            authTask.retryNum = authTask.retryNum + 1
                            rcspAuth.mRcspAuthOp.sendAuthData(authTask.device, authTask.randomData)
                            rcspAuth.mHandler.removeMessages(18)
                            rcspAuth.mHandler.sendMessageDelayed(rcspAuth.mHandler.obtainMessage(17, obj8), 2000L)
                        } else {
                            rcspAuth.onAuthFailed(obj8, 40977, "Auth device timeout.")
                        }
                    }
                    18 -> {
                        val obj9 = msg.obj as BluetoothDevice
                        val authTask2 = rcspAuth.mAuthTaskMap.get(obj9.address)
                        // Message 18 fails the auth only while a task exists and isAuthDevice is
                        // false, so a completed authentication ignores a late 18.
                        if (authTask2 != null && !authTask2.isAuthDevice) {
                            rcspAuth.onAuthFailed(obj9, 40977, "Auth device timeout.")
                        }
                    }
                }
            }
            6 -> {
                // For audio search messages the result falls through to return true, except when
                // 4674 gets a non-device obj.
                val audioSearchState = owner as AudioSearchState
                when (msg.what) {
                    4660 -> {
                        // A command-receive timeout is reported under RECEIVE_CMD_TIMEOUT with
                        // error 12299.
                        audioSearchState.sendError("RECEIVE_CMD_TIMEOUT", MessageFactory.messageOf(12299))
                    }
                    4661 -> {
                        val obj10 = msg.obj as BluetoothDevice?
                        AudioLogger.d(audioSearchState.tag, "MSG_CHANGE_BLE_MTU_TIMEOUT", "device : " + DeviceFormatter.describe(audioSearchState.context, obj10))
                        // On the MTU timeout, a connected device gets status 0 and any other gets
                        // setFailed with 2.
                        if (audioSearchState.checkDeviceConnected(obj10)) {
                            audioSearchState.setStatus(obj10, 0)
                        } else {
                            audioSearchState.setFailed(obj10, 2)
                        }
                    }
                    4664 -> {
                        val obj11 = msg.obj as BluetoothDevice?
                        AudioLogger.w(audioSearchState.tag, "MSG_WAIT_EDR_DISCONNECT", "sppDevice :" + DeviceFormatter.describe(audioSearchState.context, obj11))
                        audioSearchState.waitEdrDisconnect(obj11)
                    }
                    4665 -> {
                        AudioLogger.w(audioSearchState.tag, "MSG_WAIT_DEVICE_DISCONNECT", "---->")
                        val findConnectedDevice = audioSearchState.findConnectedDevice()
                        AudioSearchState.waitDisconnect(audioSearchState, findConnectedDevice, audioSearchState.deviceHandle)
                    }
                    4674 -> {
                        val obj12 = msg.obj
                        // A non-device obj returns false; otherwise the device's state is forced
                        // to 0 when the disconnect times out.
                        if (obj12 !is BluetoothDevice) {
                            return false
                        }
                        val bluetoothDevice7 = obj12 as BluetoothDevice?
                        AudioLogger.i(audioSearchState.tag, "MSG_DISCONNECT_DEVICE_TIMEOUT", "device : $bluetoothDevice7")
                        audioSearchState.updateDeviceState(bluetoothDevice7, 0)
                    }
                    4672 -> {
                        AudioLogger.i(audioSearchState.tag, "MSG_CALLBACK_OTA_FINISH", "---->")
                        AudioSearchState.finishOta(audioSearchState)
                    }
                    // An OTA reconnect timeout is reported with error 16401 under
                    // OTA_RECONNECT_DEVICE_TIMEOUT.
                    4673 -> audioSearchState.sendError("OTA_RECONNECT_DEVICE_TIMEOUT", MessageFactory.messageOf(16401))
                    4662 -> {
                        val audioSearchState2 = audioSearchState
                        val isOta = audioSearchState2.isOta
                        val findConnectedDevice2 = audioSearchState.findConnectedDevice()
                        val sameDevice = DeviceFormatter.isSameDevice(audioSearchState.findConnectedDevice(), findConnectedDevice2)
                        val isTaskRunning = audioSearchState.reconnectTask.isWaitingForUpdate()
                        val deviceHandle = audioSearchState.deviceHandle
                        AudioLogger.d(audioSearchState.tag, "MSG_OTA_RECONNECT_DEVICE", "device : " + DeviceFormatter.describe(audioSearchState.context, findConnectedDevice2) + ", isOTA = " + isOta + ", isWaitingForUpdate = " + isTaskRunning + ", isConnectedDevice = " + sameDevice + "\n " + deviceHandle)
                        // Acts only during OTA while the reconnect task reports
                        // isWaitingForUpdate; in any other case the message does nothing.
                        if (isOta && isTaskRunning) {
                            if (!sameDevice && deviceHandle != null) {
                                val currentInfo = audioSearchState.reconnectTask.currentInfo()
                                val address = currentInfo?.address
                                // isSpp is true only for a handle of type 1. The listener hears
                                // about it unless the callbackReconnectEvent callback is blocked.
                                val isSpp = if (deviceHandle.type == 1) true else false
                                if (!audioSearchState.isCallbackBlocked("callbackReconnectEvent")) {
                                    AudioLogger.log(3, audioSearchState.tag, "callbackReconnectEvent : $address, $isSpp")
                                    audioSearchState.listener.onReconnectResult(address, isSpp)
                                }
                                val startReconnectTask = audioSearchState.reconnectTask
                                val startReconnectTask2 = startReconnectTask.handler
                                // A task that is already running is not restarted, so its deadline
                                // is not extended. Starting one stamps beginTime, posts the 65000
                                // ms overall deadline 37974, and runs the first step 37973 at
                                // once.
                                if (!startReconnectTask.isRunning()) {
                                    AudioLogger.d("DeviceReConnectManager", "startReconnectTask", "start....")
                                    startReconnectTask.beginTime = Calendar.getInstance().getTimeInMillis()
                                    AudioLogger.d("DeviceReConnectManager", "startReconnectTask", "timeout = 65000")
                                    startReconnectTask2.sendEmptyMessageDelayed(37974, 65000L)
                                    startReconnectTask2.sendEmptyMessage(37973)
                                }
                                // Clearing the handle means a later OTA reconnect message falls to
                                // the else branch below until a handle is set again.
                                audioSearchState.deviceHandle = null
                            } else {
                                AudioLogger.w(audioSearchState.tag, "MSG_OTA_RECONNECT_DEVICE", "Is the implementation of getConnectedBtDevice() incorrect?")
                                // When the devices compare equal or no handle exists, the found
                                // device is set to state 1 instead of starting a reconnect.
                                audioSearchState.updateDeviceState(findConnectedDevice2, 1)
                            }
                        }
                    }
                }
            }
            else -> {
                // For any kind other than 0 to 6, owner must be the RcspAuth from the jl_bt_ota
                // package. The retry logic matches kind 5, but the resend delay comes from
                // DELAY_AUTH_WAITING_TIME and onAuthFailed takes no message text.
                val obsoleteRcspAuth = owner as com.jieli.jl_bt_ota.impl.RcspAuth
                when (msg.what) {
                    18 -> {
                        val obj14 = msg.obj as BluetoothDevice
                        val authTask3 = obsoleteRcspAuth.mAuthTaskMap.get(obj14.address)
                        if (authTask3 != null && !authTask3.isAuthDevice) {
                            obsoleteRcspAuth.onAuthFailed(obj14, 40977)
                        }
                    }
                    17 -> {
                        val obj15 = msg.obj as BluetoothDevice
                        val authTask4 = obsoleteRcspAuth.mAuthTaskMap.get(obj15.address)
                        if (authTask4 == null) {
                            return false
                        }
                        if (authTask4.retryNum < 2) {
                            authTask4.retryNum = authTask4.retryNum + 1
                            obsoleteRcspAuth.sendAuthDataToDevice(authTask4.device, authTask4.randomData)
                            obsoleteRcspAuth.mHandler.removeMessages(18)
                            obsoleteRcspAuth.mHandler.sendMessageDelayed(obsoleteRcspAuth.mHandler.obtainMessage(17, obj15), com.jieli.jl_bt_ota.impl.RcspAuth.DELAY_AUTH_WAITING_TIME)
                        } else {
                            obsoleteRcspAuth.onAuthFailed(obj15, 40977)
                        }
                    }
                }
            }
        }
        // Reached by kinds 0, 3, 5, 6 and the fallback unless they returned early, so their
        // messages count as handled. Kind 0 always ends here, because its early exits leave only
        // the labelled run block.
        return true
    }
}
