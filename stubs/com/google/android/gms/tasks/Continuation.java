package com.google.android.gms.tasks;

/*
 * Stand-in for Google Play services' Continuation: work that runs once a task completes.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
