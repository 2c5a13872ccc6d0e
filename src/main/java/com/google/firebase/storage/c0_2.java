package com.google.firebase.storage;

/**
 * A storage task (upload, download, metadata), whose snapshots report its progress.
 */
public abstract class c0_2 {
    /** Does the task's work. */
    public abstract void k();

    /** Runs after the work, whether it ended or failed. */
    public abstract void a();
}
