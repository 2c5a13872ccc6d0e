package com.google.android.gms.common.internal;

/**
 * Marks a callback of a client connection; it declares no members of its own.
 */
public interface e_2 {
}
