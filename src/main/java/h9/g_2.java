package h9;

/**
 * The phases of a headset search.
 */
public enum g_2 {
    NotReady,
    GetPairingDevice,
    GetAudioDevice,
    GetFirmwareVersion,
    Error,
    Success,
    NoDevice,
    Cancel
}
