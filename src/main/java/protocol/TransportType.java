package protocol;

/**
 * Framing of the bytes on the bus: Bypass passes chunks as they are, H4 reassembles length-prefixed
 * frames, Nmea splits text lines.
 */
public enum TransportType {
    Bypass,
    Ascii,
    H5,
    Nmea,
    H4
}
