/*
 * Turns a pending Play services result into a Tasks outcome once its status arrives. The converter
 * stores the result in its one response object and returns it, so successes through the same
 * converter share that object.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.t_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes a task from a pending result: with the converted response on success, or with the
 * failing status.
 */
public final class z implements PendingResult.StatusListener {
    public final PendingResult pendingResult;
    public final TaskCompletionSource source;
    public final s_2 converter;

    public z(PendingResult pendingResult, TaskCompletionSource source, s_2 converter) {
        this.pendingResult = pendingResult;
        this.source = source;
        this.converter = converter;
    }

    @Override
    public void onComplete(int statusCode) {
        // Only 0 is success; any other code, say 7, fails the task with a message ending in status
        // 7, and the result is never read.
        if (statusCode == 0) {
            this.source.setResult(this.converter.a((t_2) this.pendingResult.getResult()));
        } else {
            this.source.setException(new IllegalStateException("Play services call failed with status " + statusCode));
        }
    }
}
