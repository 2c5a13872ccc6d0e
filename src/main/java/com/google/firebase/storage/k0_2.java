package com.google.firebase.storage;

/**
 * A task's listeners of one kind, with f, the call that hands a snapshot to one listener.
 */
public final class k0_2 {
    public final j0_2 f;

    public k0_2(j0_2 onRaise) {
        this.f = onRaise;
    }
}
