/*
 * Requests DFU info from the SDK's FOTA control, for a single target on headsets and dual
 * otherwise. It stores the info on the updater and posts a follow-up runnable to the main thread.
 */
package app.fota

import android.os.Handler
import android.os.Looper
import app.lorvevel.control.SdkManager
import app.runner.DispatchRunnable
import app.status.FotaUpdateStatus
import com.lorvevel.sdk.api.ota.FotaInfo
import com.lorvevel.sdk.api.ota.FotaSettings
import com.lorvevel.sdk.api.utils.DeviceType

/**
 * Fetches the device's DFU info via the Lorvevel SDK and stores it on the updater.
 */
class RequestDfu(private val updater: FotaUpdater) {

    fun run() {
        // The status is set before the SDK call, so it reads REQUEST_DFU while the request runs.
        updater.setStatus(FotaUpdateStatus.REQUEST_DFU)

        val sdk = SdkManager.instance
        val fotaControl = sdk.fotaControl
        val deviceType = sdk.deviceType

        val dual = if (deviceType == DeviceType.HEADSET) {
            FotaSettings.FotaTargetEnum.Single
        } else {
            FotaSettings.FotaTargetEnum.Dual
        }

        val fotaInfo: FotaInfo? = fotaControl.requestDFUInfo(dual)
        // Info without a firmware version is ignored: nothing is stored or posted, and this method
        // leaves the status at REQUEST_DFU.
        if (fotaInfo != null && fotaInfo.fwVersion != null) {
            updater.fotaInfo = fotaInfo

            // These values are read but not used further.
            val firmwareVersion = fotaInfo.fwVersion
            val partnerFirmwareVersion = fotaInfo.partnerFwVersion
            val isReadyToUpdateFileSystem = fotaInfo.isReadyToUpdateFileSystem
            val flashSize = fotaInfo.flashSize

            Handler(Looper.getMainLooper()).post(DispatchRunnable(updater, 13))
        }
    }
}
