package com.lorvevel.sdk.api.utils;

/**
 * Link a device prefers when it is not classic SPP: BLE or LE Audio.
 */
public enum ConnectionProtocol {
    PROTOCOL_BLE,
    PROTOCOL_LEA
}
