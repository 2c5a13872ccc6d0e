package app.audio

/* A search listener that picks a device once the profiles are ready and fails when the search stops. */
interface DeviceSearchCallback : ScanResultListener {
    fun handleDeviceSelection(selectedDevice: AudioDeviceSearchPresenter)

    fun onFailure(presenter: AudioDeviceSearchPresenter)

    override fun onProfilesReady(presenter: AudioDeviceSearchPresenter) = handleDeviceSelection(presenter)

    override fun onSearchStopped(presenter: AudioDeviceSearchPresenter) = onFailure(presenter)
}
