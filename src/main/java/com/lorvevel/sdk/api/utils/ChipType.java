package com.lorvevel.sdk.api.utils;

/**
 * The headset chip family, read from the chip name; it picks the device, EQ and update controls.
 */
public enum ChipType {
    AB155x,
    AB1562,
    AB1562E,
    AB1565_DUAL,
    AB1565_DUAL_V3,
    AB1568,
    AB1568_DUAL,
    AB1568_DUAL_V3,
    AB1568_V3,
    AB157x,
    AB157x_DUAL,
    AB158x,
    AB158x_DUAL,
    AB159x,
    UNKNOWN;

    public String getName() {
        return name();
    }
}
