package app.fota

import android.os.Handler
import android.os.Looper
import app.lorvevel.control.SdkManager
import app.status.FotaUpdateStatus
import bridge.PluginCallbacks
import com.lorvevel.sdk.api.ota.FotaInfo
import com.google.firebase.storage.i0_2

/**
 * State of the Lorvevel FOTA workflow.
 *
 * Holds the firmware paths, the DFU info, the last progress and status, and
 * the registered progress listener.
 */
class FotaUpdater {

    var leftFilePath: String? = null
    var rightFilePath: String? = null

    var fotaInfo: FotaInfo? = null
    var callback: PluginCallbacks? = null

    /** Last percent reported by FotaProgressListener; used to dedupe. */
    var progress: Int = 0

    /** Last status emitted; used to dedupe. */
    @JvmField
    var status: FotaUpdateStatus? = null

    var statusListener: FotaProgressListener? = null

    /**
     * Unregisters the progress listener from the SDK's FOTA control.
     */
    fun stopListening() {
        val sdk = SdkManager.instance
        // Does nothing when the SDK has no FOTA control, so this can be called before one exists.
        if (sdk.fotaControl != null) {
            sdk.fotaControl.unregisterOTAStatusListener(statusListener)
        }
    }

    /**
     * Only posts the new status when it differs from the current one.
     */
    fun setStatus(status: FotaUpdateStatus) {
        // Equal statuses are dropped, so repeated events, such as each progress tick setting
        // UPDATING, post only once.
        if (this.status != status) {
            this.status = status
            // Delivery runs on the main thread, whatever thread calls this.
            Handler(Looper.getMainLooper()).post(i0_2(14, this, status))
        }
    }
}
