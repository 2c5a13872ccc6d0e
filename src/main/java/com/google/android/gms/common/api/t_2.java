package com.google.android.gms.common.api;

/**
 * The result of a Play services call.
 */
public interface t_2 {
}
