package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;

import tasks.StorageTaskHolder;

/**
 * Merged failure listener; kind 1 fails the result of a storage step (a, a StorageTaskHolder)
 * with the error.
 */
public final class w implements OnFailureListener {
    public final Object a;
    public final int kind;

    public w(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 1:
                ((StorageTaskHolder) a).source.result.setException(e);
                break;
            default:
                throw new IllegalStateException("w kind " + kind);
        }
    }
}
