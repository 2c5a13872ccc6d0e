package com.google.android.gms.common.api.internal;

/**
 * A handle result of a device, handed on through the device callbacks as it came.
 */
public class c1_2 {
}
