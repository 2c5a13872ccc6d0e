package app.fota

import app.lorvevel.control.SdkManager
import com.lorvevel.sdk.api.ota.FotaInfo
import com.lorvevel.sdk.api.ota.FotaSettings
import com.lorvevel.sdk.api.utils.ChipType
import com.lorvevel.sdk.api.utils.DeviceType

/**
 * Configures the Lorvevel SDK's FOTA settings and starts transferring the
 * firmware to the device.
 *
 * Branches:
 *  - AB1568_V3 / AB158x / AB157x: one firmware path for both sides
 *      • AB158x_DUAL / AB157x_DUAL: TargetEnum.Dual
 *      • otherwise: Single for HEADSET, Dual for anything else
 *  - Other chips (any flash size): TargetEnum.Dual with left and right paths
 */
class StartTransfer(private val updater: FotaUpdater) {

    fun run() {
        val sdk = SdkManager.instance
        val deviceType = sdk.deviceType
        val chipType = sdk.chipType
        val fotaControl = sdk.fotaControl

        // Without DFU info from the request step, nothing is configured or transferred.
        val fotaInfo = updater.fotaInfo ?: return

        val fotaSettings = when (chipType) {
            ChipType.AB1568_V3, ChipType.AB158x, ChipType.AB157x -> {
                val target = when (chipType) {
                    ChipType.AB158x_DUAL, ChipType.AB157x_DUAL -> FotaSettings.FotaTargetEnum.Dual
                    else -> if (deviceType == DeviceType.HEADSET) {
                        FotaSettings.FotaTargetEnum.Single
                    } else {
                        FotaSettings.FotaTargetEnum.Dual
                    }
                }
                // The same firmware path fills both the main and the partner slot.
                FotaSettings(
                    FotaSettings.FotaTypeEnum.Typical,
                    target,
                    updater.leftFilePath,
                    updater.leftFilePath
                )
            }
            else -> {
                // These chips always target both sides and take the partner image from
                // rightFilePath.
                val target = FotaSettings.FotaTargetEnum.Dual
                val flashSize = fotaInfo.flashSize
                val fw1 = updater.leftFilePath
                if (flashSize == FotaInfo.FlashSizeEnum.FLASH_2M) {
                    FotaSettings(FotaSettings.FotaTypeEnum.Typical, target, fw1, updater.rightFilePath)
                } else {
                    FotaSettings(FotaSettings.FotaTypeEnum.Typical, target, fw1, updater.rightFilePath)
                }
            }
        }

        // The transfer runs in the foreground with a battery level threshold of 50. No extra
        // listener is passed to startDataTransfer.
        fotaSettings.setBackgroundFOTA(false)
        fotaSettings.setBatteryLevelThrd(50)
        fotaControl.startDataTransfer(fotaSettings, null)
    }
}
