/*
 * Starts an OTA firmware upgrade for an OtaTask, alongside two small standalone helpers. startOta
 * refuses when no device is connected or an upgrade is already running. Otherwise it connects the
 * device, marks the upgrade in progress and makes a StateResetCallback around the task's callback
 * the only listener. It then checks the firmware file, signals start, and reads the file on a
 * single-thread executor, picking the reader by file size.
 */
package app.audio.search

import android.text.TextUtils
import app.lorvevel.control.SdkManager
import app.bluetooth.control.TaskRunnable
import app.bluetooth2.UpgradeCallback
import common.MessageFactory
import fileio.FileReadTask
import java.io.File
import java.util.concurrent.Executors
import logging.AudioLogger
import ota.OtaCallback
import ota.OtaManager
import peq.PeqSwitchMap

fun isNotPeqSwitch(value: Any): Boolean {
    return value !is PeqSwitchMap
}

fun delayAndApplyFirmware() {
    // Blocks the calling thread for one second before applying the firmware.
    Thread.sleep(1000)
    SdkManager.instance.getFotaControl().applyNewFirmware(50)
}

fun startOta(task: OtaTask) {
    (task.otaManager as OtaManager?)?.apply {
        setPhase(currentPhase.getPhase())

        val resetCallback = StateResetCallback(task.otaCallback as OtaCallback, this)

        val device = currentDevice()
        if (device == null) {
            AudioLogger.logMethod(tag, "startOTA", "Bluetooth device is disconnected.")
            resetCallback.onError(MessageFactory.createError(4114))
            return@apply
        }
        if (otaInProgress) {
            AudioLogger.logMethod(tag, "startOTA", "OTA in progress.")
            resetCallback.onError(MessageFactory.createError(16392))
            return@apply
        }

        mConnector.connect(device, true)
        otaInProgress = true

        callbacks.apply {
            // Clearing first leaves resetCallback as the sole listener, dropping any listeners
            // from an earlier upgrade.
            queue.clear()
            if (!queue.contains(resetCallback)) {
                queue.add(resetCallback)
            }
        }

        if (TextUtils.isEmpty(otaConfig.firmwareFilePath) || !File(otaConfig.firmwareFilePath).exists()) {
            reportError("startOTA", MessageFactory.createError(20485))
            return@apply
        }

        val filePath = otaConfig.firmwareFilePath as String

        if (currentDevice() == null) {
            reportError("startReadFileThread", MessageFactory.createError(4114))
            return@apply
        }

        AudioLogger.log(3, tag, "callbackStartOTA : ")
        callbacks.onStart()

        val file = File(filePath)
        // A directory at the path passes the earlier exists check but fails here, giving 20484
        // instead of 20485.
        if (!file.exists() || !file.isFile) {
            reportError("startReadFileThread", MessageFactory.createError(20484))
            return@apply
        }

        // Reuses a live executor, so reads from successive upgrades run one at a time.
        if (executor == null || executor!!.isShutdown()) {
            executor = Executors.newSingleThreadExecutor()
        }

        // Files up to 2 MB go to FileReadTask, larger ones to TaskRunnable
        if (file.length() <= 2097152L) {
            executor?.execute(
                FileReadTask(
                    filePath,
                    UpgradeCallback(this, device, 0)
                )
            )
        } else {
            executor?.execute(TaskRunnable(this, file, device, 7))
        }
    }
}
