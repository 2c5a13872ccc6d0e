package app.audio

/* Told by AudioDeviceSearchPresenter when its profile proxies are ready, or when the search stopped. */
interface ScanResultListener {
    fun onProfilesReady(presenter: AudioDeviceSearchPresenter)

    fun onSearchStopped(presenter: AudioDeviceSearchPresenter)

    /* The search timed out with its profiles ready, or without. */
    fun onSearchFinished(presenter: AudioDeviceSearchPresenter) = onProfilesReady(presenter)

    fun onSearchAborted(presenter: AudioDeviceSearchPresenter) = onSearchStopped(presenter)
}
