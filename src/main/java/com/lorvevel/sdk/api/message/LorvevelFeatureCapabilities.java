package com.lorvevel.sdk.api.message;

/**
 * The audio features the device reports it supports: the capability answer after its 8-byte
 * header, [echo][status][feature bits...]. Bit 0 of the first feature byte is ANC sync mode.
 */
public class LorvevelFeatureCapabilities {
    private static final int FEATURES = 2;

    public byte[] capabilities;

    public LorvevelFeatureCapabilities(byte[] capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isAncSyncModeSupport() {
        return capabilities.length > FEATURES && (capabilities[FEATURES] & 0x01) != 0;
    }
}
