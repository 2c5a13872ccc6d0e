package app.audio.search

import app.fota.FotaUpdater

/**
 * Hands an update's progress in percent to the bridge's OTA listener, on the thread it is
 * posted to: kind 0 for a JieLi update ([OtaTask]), any other kind for a Lorvevel one
 * ([FotaUpdater]).
 */
class ProgressNotifier(private val updater: Any, private val percent: Int, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (updater as OtaTask).callback?.onProgress(percent)
            else -> (updater as FotaUpdater).callback?.onProgress(percent)
        }
    }
}
