package com.google.firebase.storage;

/**
 * A snapshot of a storage task: the task and the failure it met, if any.
 */
public class b0_2 {
    public final c0_2 a;
    public final Exception b;

    public b0_2(c0_2 task, Exception error) {
        this.a = task;
        this.b = error;
    }
}
