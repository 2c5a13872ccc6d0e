package com.google.firebase.storage;

import android.net.Uri;

import app.executor.FirebaseAppInstance;

/**
 * A reference to an object in storage: its address a (gs://bucket/path) and the storage b it
 * belongs to.
 */
public final class s_2 {
    /** A storage instance of a Firebase app. */
    public static final class Storage {
        public final FirebaseAppInstance a;

        public Storage(FirebaseAppInstance app) {
            this.a = app;
        }
    }

    public final Uri a;
    public final Storage b;

    public s_2(Uri address, Storage storage) {
        this.a = address;
        this.b = storage;
    }

    public Uri b() {
        return this.a;
    }
}
