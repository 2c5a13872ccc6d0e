package com.lorvevel.sdk.api.message;

/**
 * The audio features the device reports it supports, as its raw capability bytes.
 */
public class LorvevelFeatureCapabilities {
    public byte[] capabilities;

    public LorvevelFeatureCapabilities(byte[] capabilities) {
        this.capabilities = capabilities;
    }
}
