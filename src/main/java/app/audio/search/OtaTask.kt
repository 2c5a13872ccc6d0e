package app.audio.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.status.FotaUpdateStatus
import bridge.PluginCallbacks

/**
 * One JieLi firmware update started by the plugin: the firmware file and version, the OTA
 * manager that runs it, and the status and progress it last reported to the bridge's OTA
 * listener.
 */
class OtaTask {
    var firmwarePath: String? = null
    var firmwareVersion: String? = null
    var message: String? = null
    var handler: Handler? = null
    var otaCallback: Any? = null
    var context: Context? = null
    var callback: PluginCallbacks? = null
    var otaManager: Any? = null
    var progress: Int = 0

    @JvmField
    var status: FotaUpdateStatus? = null

    /**
     * Only a new status is stored and handed to the listener, on the main thread.
     */
    fun setStatus(status: FotaUpdateStatus) {
        if (this.status != status) {
            this.status = status
            Handler(Looper.getMainLooper()).post { callback?.onStatus(status) }
        }
    }

    /**
     * The update is over: its manager is released and dropped, so a later cancel finds nothing
     * to stop.
     */
    fun finish() {
        val manager = otaManager as? AutoCloseable
        otaManager = null
        if (manager != null) {
            Handler(Looper.getMainLooper()).post { manager.close() }
        }
    }
}
