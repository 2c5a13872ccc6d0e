/*
 * Carries each asynchronous read result into the next step of a device info and firmware upgrade
 * flow held by AudioSearchState. Each instance is bound to one step: stepId decides how onSuccess
 * casts the result and which manager method it calls, and onError uses the same step to choose an
 * error tag. Step 3 creates a step 4 callback for a file block read, so one step can chain into
 * the next. The steps share state through the manager: firmwareData, isUpgrading, retryTimer,
 * reconnectTask and the per-device info cached by commandSender.
 */
package app.bluetooth2

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.support.v4.media.session.n_2
import app.audio.search.AudioSearchState
import app.bluetooth.ChannelHandler
import common.MessageFactory
import cache.TypeAdapterCache
import command.ConnectionRequest
import firmware.response.DeviceInfo
import helpers.DigestUtils
import hex.HexFormatter
import logging.DeviceFormatter
import reader.ReadCallback
import upgrade.UpgradeOffsetInfo
import util.AudioLogger
import voice.BluetoothError
import java.util.Locale

/**
 * Steps 0 to 5 have their own branches, and any other stepId falls through to the progress and
 * reconnect branch in both methods.
 */
class UpgradeCallback(
    val manager: AudioSearchState,
    val device: BluetoothDevice,
    val stepId: Int
) : ReadCallback {
    /**
     * The payload type follows the step: a ByteArray for steps 0 and 4, DeviceInfo for 1 and 2,
     * UpgradeOffsetInfo for 3 and Int otherwise. A payload of another type makes the cast throw
     * ClassCastException.
     */
    override fun onSuccess(o: Any?) {
        when (stepId) {
            0 -> {
                // A null payload is accepted here: the logged length becomes 0 and firmwareData is
                // set to null before onFirmwareLoaded runs.
                val fileInfo = o as ByteArray?
                AudioLogger.debug(manager.tag, "ReadFileThread", "onSuccess, length = ${fileInfo?.size ?: 0}")
                manager.firmwareData = fileInfo
                manager.onFirmwareLoaded(device)
            }
            1 -> {
                val deviceInfo = o as DeviceInfo
                manager.commandSender.saveDeviceInfo(device, deviceInfo)
                // The extra request is only enqueued, so the rest of this step runs without
                // waiting for it.
                if (deviceInfo.needsQuery) {
                    manager.taskQueue.dispatcher.enqueue(
                        ConnectionRequest(),
                        n_2(7, ChannelHandler(this, 21), TypeAdapterCache(16))
                    )
                }

                // For a mandatory upgrade, the cached protocol version is raised to at least 530.
                // For example, 520 becomes 530 and 600 is left alone. Nothing is written if the
                // device has no cached info.
                if (deviceInfo.mandatoryUpgrade == 1) {
                    AudioLogger.verbose(manager.tag, "getDeviceInfoWithConnection", "sdkType : ${deviceInfo.sdkType}")
                    val deviceCommand = manager.commandSender
                    val targetDevice = device
                    if (deviceCommand.getProtocolVersion(targetDevice) < 530) {
                        val deviceExtra = deviceCommand.getDeviceInfo(targetDevice)
                        if (deviceExtra != null) {
                            deviceExtra.protocolVersion = 530
                            deviceCommand.saveDeviceInfo(targetDevice, deviceExtra)
                        }
                    }
                    // At sdkType 2 or above, high connection priority is requested on the
                    // connected GATT, but only when the connect permission check passes.
                    if (deviceInfo.sdkType >= 2) {
                        //boost connect priority
                        val deviceHandle = manager.connectionProvider.get()
                        val bleManager = deviceHandle.gattManager
                        val gatt: BluetoothGatt = bleManager.getConnectedBluetoothGatt(bleManager.connectedDevice)
                        if (DigestUtils.hasConnectPermission(manager.context)) {
                            val ret = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                            AudioLogger.verbose(manager.tag, "getDeviceInfoWithConnection", "requestConnectionPriority :: ret : $ret")
                        }
                    }
                } else {
                    // When no mandatory upgrade is needed, a running retry timer has its callback
                    // cleared and is then stopped.
                    val mRetryHandler = manager.retryTimer
                    if (mRetryHandler.isRunning()) {
                        mRetryHandler.setCallback(null)
                        mRetryHandler.stop()
                    }

                    // If the manager still marks an upgrade as running, it is finished here
                    // because the device reports no mandatory upgrade.
                    if (manager.isUpgrading) {
                        AudioLogger.info(
                            manager.tag,
                            "getDeviceInfoWithConnection",
                            "The device is functioning properly. However, the cache status is currently being upgraded, so the upgrade call is complete."
                        )
                        AudioSearchState.finishUpgrade(manager)
                    }

                }

                // Both branches reach this point. Reading the cache again picks up any protocol
                // version change saved above.
                manager.notifyDeviceState(device, 1)
                val deviceExtra = manager.commandSender.getDeviceInfo(device)
                if (deviceExtra != null) {
                    // The upgrade prompt is raised only when no upgrade is running and either
                    // mandatoryUpgrade or upgradeRequested equals 1.
                    if (!manager.isUpgrading && (deviceExtra.mandatoryUpgrade == 1 || deviceExtra.upgradeRequested == 1)) {
                        manager.deviceListener.onUpgradeRequired(device)
                    }
                }
            }
            2 -> {
                val deviceInfo = o as DeviceInfo
                manager.commandSender.saveDeviceInfo(device, deviceInfo)
                manager.onUpgradePrepared(device)
            }
            3 -> {
                val offsetInfo = o as UpgradeOffsetInfo
                val locale = Locale.ENGLISH
                AudioLogger.log(
                    3,
                    manager.tag,
                    "Step01.获取升级文件信息的偏移地址, $offsetInfo"
                )
                // Progress is reset to 0 before the offsets are checked, so it is reset even when
                // the step then fails.
                manager.setProgress(device, 0F)
                val offset = offsetInfo.offset
                val length = offsetInfo.length
                // If the upgrade was stopped, the result is dropped without sending or reading
                // anything.
                if (!manager.isUpgradeStopped("upgradeStep02")) {
                    // A negative offset or length, for example offset = -1, reports error 4097 and
                    // ends the step.
                    if (length < 0 || offset < 0) {
                        manager.callbackError(
                            "upgradeStep02",
                            MessageFactory.buildWithMessage(
                                4097,
                                "upgradeStep02: offset = $offset, len = $length"
                            )
                        )
                        return
                    }

                    // With offset and length both 0 there is no block to read, so a single byte
                    // holding checkType is sent instead. toByte keeps only the low 8 bits.
                    if (offset == 0 && length == 0) {
                        val protocolType = manager.upgradeConfig.checkType
                        val hexDigits = HexFormatter.hexDigits
                        val data = byteArrayOf(protocolType.toByte())
                        manager.sendUpgradeData(device, data)
                    } else {
                        // The block's bytes arrive in a new callback with stepId 4, which passes
                        // them straight to sendUpgradeData.
                        manager.readFileBlock(offset, length, UpgradeCallback(
                            manager = manager,
                            device = device,
                            stepId = 4
                        ))
                    }
                }
            }
            4 -> {
                val data = o as ByteArray
                manager.sendUpgradeData(device, data)
            }
            5 -> {
                // A result of 0 lets the upgrade continue. Any other value becomes an error passed
                // to onError.
                val e2 = o as Int
                val deviceCommand = manager.commandSender
                val locale = Locale.ENGLISH
                AudioLogger.log(
                    3,
                    manager.tag,
                    "Step2.发送升级文件校验信息，确认是否可以升级, 结果: $e2"
                )
                if (e2 == 0) {
                    val targetDevice = device
                    if (!manager.isUpgradeStopped("checkUpgradeEnvironment")) {
                        val deviceExtra = deviceCommand.getDeviceInfo(targetDevice)
                        AudioLogger.info(
                            manager.tag,
                            "checkUpgradeEnvironment",
                            "device : ${DeviceFormatter.format(manager.context, targetDevice)}, deviceInfo ：$deviceExtra"
                        )
                        // The checks run in order: missing info, then directUpgrade, then
                        // newProtocolUpgrade, then mandatoryUpgrade. A device with both
                        // directUpgrade and newProtocolUpgrade set therefore takes the direct
                        // path.
                        if (deviceExtra == null) {
                            manager.callbackError("checkUpgradeEnvironment", MessageFactory.build(4114))
                        } else if (deviceExtra.directUpgrade) {
                            val mRetryHandler = manager.retryTimer
                            if (mRetryHandler.isRunning()) {
                                mRetryHandler.setCallback(null)
                                mRetryHandler.stop()
                            }
                            manager.startUpgrade()
                        } else if (deviceExtra.newProtocolUpgrade) {
                            // This applies the same 530 floor as in step 1 before the new protocol
                            // upgrade starts.
                            if (deviceCommand.getProtocolVersion(targetDevice) < 530) {
                                val deviceExtra1 = deviceCommand.getDeviceInfo(targetDevice)
                                if (deviceExtra1 != null) {
                                    deviceExtra1.protocolVersion = 530
                                    deviceCommand.saveDeviceInfo(targetDevice, deviceExtra1)
                                }
                            }
                            manager.startNewProtocolUpgrade()
                        } else if (deviceExtra.mandatoryUpgrade == 1) {
                            manager.startUpgrade()
                        } else {
                            // When no flag applies, the device is switched into upgrade mode
                            // instead of starting the upgrade directly.
                            manager.enterUpgradeMode(targetDevice)
                        }
                    }
                } else {
                    // Results 1 to 7 map to fixed codes. For example, 3 gives 16396, while 9 gives
                    // 16385 carrying the raw value 9 as extra.
                    val bluetoothError = when (e2) {
                        1 -> MessageFactory.build(16386)
                        2 -> MessageFactory.buildWithMessage(16387, "Command E2, result = $e2")
                        3 -> MessageFactory.build(16396)
                        4 -> MessageFactory.build(16397)
                        5 -> MessageFactory.build(16398)
                        6 -> MessageFactory.build(16403)
                        7 -> MessageFactory.build(16404)
                        else -> MessageFactory.buildWithExtra(
                            16385,
                            e2,
                            "upgradeStep2 :: Unknown error : $e2"
                        )
                    }
                    // Through onError, a failed result of step 5 is reported under the tag
                    // "upgradeStep02".
                    onError(bluetoothError)
                }
            }
            else -> {
                val progress = o as Int
                // Pending handler messages with what = 4665 are removed as soon as this result
                // arrives.
                manager.handler.removeMessages(4665)
                val mRetryHandler = manager.retryTimer
                if (mRetryHandler.isRunning()) {
                    // The retry task is marked confirmed only when the value is exactly 1. Any
                    // other value clears the flag.
                    mRetryHandler.task?.confirmed = (progress == 1)
                }
                val deviceHandle = manager.reconnectTask
                // A pending reconnect task takes the value as its result before reconnectDevice is
                // called with it.
                if (deviceHandle != null) {
                    deviceHandle.result = progress
                    AudioSearchState.reconnectDevice(manager, device, manager.reconnectTask)
                }
            }
        }
    }

    /**
     * Every step reports through callbackError with its own tag, except step 1, which goes to
     * onDeviceInfoError. Steps 4 and 5 share the tag "upgradeStep02".
     */
    override fun onError(error: BluetoothError) {
        when (stepId) {
            0 -> {
                manager.callbackError("ReadFileThread", error)
            }
            1 -> {
                manager.onDeviceInfoError(device, error)
            }
            2 -> {
                manager.callbackError("upgradePrepare", error)
            }
            3 -> {
                manager.callbackError("upgradeStep01", error)
            }
            4 -> {
                manager.callbackError("upgradeStep02", error)
            }
            5 -> {
                manager.callbackError("upgradeStep02", error)
            }
            else -> {
                manager.callbackError("readyToReconnectDevice", error)
            }
        }
    }
}
