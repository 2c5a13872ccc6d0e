package com.google.firebase.storage;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

import integrity.IntegrityClient;

/**
 * Runnable whose work is chosen by a; built from a context and a task source, it creates the
 * attestation client and completes the source with it.
 */
public final class i0_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public i0_2(Context context, TaskCompletionSource source) {
        this.a = 0;
        this.b = context;
        this.c = source;
    }

    @Override
    public void run() {
        ((TaskCompletionSource) this.c).setResult(new IntegrityClient((Context) this.b));
    }
}
