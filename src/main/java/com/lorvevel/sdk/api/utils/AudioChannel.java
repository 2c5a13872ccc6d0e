package com.lorvevel.sdk.api.utils;

/**
 * Which side of a stereo pair a device plays.
 */
public enum AudioChannel {
    STEREO_LEFT,
    STEREO_RIGHT
}
