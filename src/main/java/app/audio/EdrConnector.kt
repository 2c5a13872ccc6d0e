package app.audio

/* The phases of the classic-Bluetooth device search that LorvevelConnector steps through. */
enum class EdrConnector {
    NotReady,
    GetPairingDevice,
    GetAudioDevice,
    GetFirmwareVersion,
    Error,
    Success,
    NoDevice,
    Cancel
}
