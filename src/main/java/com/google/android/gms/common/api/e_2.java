package com.google.android.gms.common.api;

/**
 * Marks the options a client passes to its API.
 */
public interface e_2 {
}
