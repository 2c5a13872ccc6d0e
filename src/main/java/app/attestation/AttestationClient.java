/*
 * Implements AttestProvider by keeping the app's API key and two executors, and by starting an
 * initialization job on a separate executor at construction. The job gets the app context and a
 * TaskCompletionSource whose task is kept as initTask. attest waits on that task and then runs
 * both AttestContinuation steps on ioExecutor, so no attestation call starts until initialization
 * has succeeded.
 */
package app.attestation;

import android.content.Context;

import app.executor.FirebaseAppInstance;

import availability.AvailabilityProvider;

import com.google.android.gms.common.internal.e0_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.i0_2;
import com.google.firebase.storage.r_2;

import java.util.concurrent.Executor;

import provider.AttestProvider;

import support.ProviderHelper;

public final class AttestationClient implements AttestProvider {
    public final Executor callbackExecutor;
    public final Executor ioExecutor;
    public final Task initTask;
    public final String apiKey;
    public final ProviderHelper helper;
    public final r_2 storage;

    public AttestationClient(FirebaseAppInstance firebaseApp, Executor ioExecutor, Executor initExecutor, Executor callbackExecutor) {
        r_2 client = new r_2(firebaseApp);
        // Reads the shared availability instance; the value is not used here
        Object sharedAvailability = AvailabilityProvider.instance;
        e0_2.f(initExecutor);
        firebaseApp.ensureValid();
        // The API key is read once here and is sent with every attestation call that step 0 makes.
        this.apiKey = firebaseApp.options.apiKey;
        this.ioExecutor = ioExecutor;
        this.callbackExecutor = callbackExecutor;
        firebaseApp.ensureValid();
        Context context = firebaseApp.context;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        // The constructor does not wait for this job; callers see its outcome only through
        // initTask.
        initExecutor.execute(new i0_2(context, taskCompletionSource));
        this.initTask = taskCompletionSource.getTask();
        this.storage = client;
        this.helper = new ProviderHelper();
    }

    @Override
    public final Task attest() {
        // Every call chains new continuations onto the same initTask, so initialization runs once
        // however often attest is called, and a failed init fails each later attest.
        return this.initTask.onSuccessTask(this.ioExecutor, new AttestContinuation(this, 0)).onSuccessTask(this.ioExecutor, new AttestContinuation(this, 1));
    }
}
