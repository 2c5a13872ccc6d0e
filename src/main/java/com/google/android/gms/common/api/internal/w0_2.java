package com.google.android.gms.common.api.internal;

import com.jieli.audio.media_player.AudioFocusManager;

import connection.ConnectParam;

/**
 * Merged runnable; kind 1 hands a binding result (b) to its client's connection through the
 * callback a.
 */
public final class w0_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public w0_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((AudioFocusManager) a).dispatchEvent((ConnectParam) b);
                break;
            default:
                throw new IllegalStateException("w0_2 kind " + kind);
        }
    }
}
