package com.google.firebase.storage;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.fota.FotaUpdater;
import app.status.FotaUpdateStatus;
import bridge.PluginCallbacks;
import common.MessageFactory;

import integrity.IntegrityClient;

/**
 * Runnable whose work is chosen by a; built from a context and a task source, it creates the
 * attestation client and completes the source with it. Kind 28 hands a failed read of the
 * firmware file (c, an IOException) to its read callback (b) as error 16388; kind 14 a Lorvevel
 * update's new status (c) to the bridge's OTA listener of its updater (b).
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

    public i0_2(int a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        if (a == 14) {
            PluginCallbacks callback = ((FotaUpdater) this.b).getCallback();
            if (callback != null) {
                callback.onStatus((FotaUpdateStatus) this.c);
            }
            return;
        }
        if (a == 28) {
            ((reader.ReadCallback) this.b).onError(MessageFactory.fromCodeAndMessage(16388, String.valueOf(this.c)));
            return;
        }
        ((TaskCompletionSource) this.c).setResult(new IntegrityClient((Context) this.b));
    }
}
