package com.lorvevel.sdk.api.utils;

/**
 * Kind of device, read from the chip at connect time.
 */
public enum DeviceType {
    EARBUDS,
    HEADSET,
    SPEAKER,
    DONGLE,
    UNKNOWN;

    public String getName() {
        return name();
    }
}
