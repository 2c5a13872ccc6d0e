package com.google.firebase.storage;

/**
 * A storage task (upload, download, metadata), whose snapshots report its progress.
 */
public abstract class c0_2 {
}
