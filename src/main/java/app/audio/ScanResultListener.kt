package app.audio

/* Told by AudioDeviceSearchPresenter when its profile proxies are ready, or when the search stopped. */
interface ScanResultListener {
    fun onProfilesReady(presenter: AudioDeviceSearchPresenter)

    fun onSearchStopped(presenter: AudioDeviceSearchPresenter)
}
