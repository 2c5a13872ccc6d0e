package com.google.android.gms.common.api.internal;

/**
 * A headset's equaliser as the device reports it: mode b, whether the band count is dynamic c,
 * the gains d (byte[]) and the band frequencies e (int[]).
 */
public class v_2 {
    public int b;
    public boolean c;
    public Object d;
    public Object e;
}
