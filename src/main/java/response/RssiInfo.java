/*
 * Payload carrying one RSSI; its raw-payload code is always 0.
 */
package response;

import voice.RawPayload;

/**
 * Payload with an RSSI.
 */
public class RssiInfo extends RawPayload {
    public int rssi;

    public RssiInfo(int rssi) {
        super(0);
        this.rssi = rssi;
    }
}
