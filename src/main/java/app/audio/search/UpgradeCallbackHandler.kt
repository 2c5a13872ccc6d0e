/*
 * Turns OTA callbacks into status and progress on the owning OtaTask, posting progress to the main
 * thread through ProgressNotifier. Cancel and error also finish the task, and reconnect requests
 * are ignored.
 */
package app.audio.search

import android.os.Handler
import android.os.Looper
import app.status.FotaUpdateStatus
import ota.OtaCallback
import voice.BluetoothError

class UpgradeCallbackHandler(val owner: OtaTask) : OtaCallback {
    override fun onStart() {
        owner.setStatus(FotaUpdateStatus.STARTED)
    }

    override fun onNeedReconnect(reconnectAddress: String, ready: Boolean) {
    }

    override fun onProgress(stage: Int, progress: Float) {
        // Truncates, so progress of 42.1 then 42.9 both become 42, and only the first one posts.
        val p = progress.toInt()
        if (owner.progress != p) {
            owner.progress = p
            Handler(Looper.getMainLooper()).post(
                ProgressNotifier(
                    owner,
                    p,
                    0
                )
            )
        }
    }

    override fun onReboot() {
        // Posts 100 whatever progress last reached, without updating owner.progress.
        Handler(Looper.getMainLooper()).post(
            ProgressNotifier(
                owner,
                100,
                0
            )
        )
        owner.setStatus(FotaUpdateStatus.REBOOT)
    }

    override fun onCancel() {
        owner.setStatus(FotaUpdateStatus.USER_CANCELLED)
        owner.finish()
    }

    override fun onError(error: BluetoothError) {
        owner.setStatus(FotaUpdateStatus.ERROR)
        owner.finish()
    }
}
