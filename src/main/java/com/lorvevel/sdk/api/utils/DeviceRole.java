package com.lorvevel.sdk.api.utils;

/**
 * Role of a device in the pair, as the app sees it.
 */
public enum DeviceRole {
    MASTER,
    TWS_MASTER,
    TWS_SLAVE
}
