package app.fota

import android.os.Handler
import android.os.Looper
import app.audio.search.ProgressNotifier
import app.audio.search.delayAndApplyFirmware
import app.status.FotaUpdateStatus
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl
import com.lorvevel.sdk.api.utils.FotaStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Progress and status callback from the Lorvevel FOTA SDK.
 *
 * Forwards every change to the [FotaUpdater].
 */
class FotaProgressListener(
    private val updater: FotaUpdater
) : LorvevelFOTAControl.LorvevelFOTAStatusListener {

    override fun onFotaProgressChanged(percent: Int) {
        // Repeated percentages are dropped, so the main-thread notification and the UPDATING
        // status fire only on change.
        if (updater.progress != percent) {
            updater.progress = percent
            Handler(Looper.getMainLooper()).post(ProgressNotifier(updater, percent, 2))
            updater.setStatus(FotaUpdateStatus.UPDATING)
        }
    }

    override fun onFotaStatusChanged(status: FotaStatus) {
        // Matched by the ordinal of the SDK's FotaStatus value.
        when (status.ordinal) {
            33 -> updater.setStatus(FotaUpdateStatus.STARTED)

            34 -> {
                updater.setStatus(FotaUpdateStatus.REBOOT)
                // Unlike the terminal cases, REBOOT keeps the listener and applies the new
                // firmware from a coroutine on the IO dispatcher.
                CoroutineScope(Dispatchers.IO).launch { delayAndApplyFirmware() }
            }

            // Terminal outcomes unregister the progress listener after reporting.
            5 -> {
                updater.setStatus(FotaUpdateStatus.CANCELLED_BATTERY_LOW)
                updater.stopListening()
            }

            9 -> {
                updater.setStatus(FotaUpdateStatus.USER_CANCELLED)
                updater.stopListening()
            }

            0 -> {
                updater.setStatus(FotaUpdateStatus.SUCCESS)
                updater.stopListening()
            }

            36 -> updater.setStatus(FotaUpdateStatus.READY_TO_UPDATE_FILESYSTEM)
            35 -> updater.setStatus(FotaUpdateStatus.AUTO_REBOOT)

            else -> {
                updater.setStatus(FotaUpdateStatus.ERROR)
                updater.stopListening()
            }
        }
    }
}
