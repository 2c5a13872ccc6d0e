/*
 * Runs on the manager's handler after a focus change to pass that change on to the manager's item
 * set. Every branch copies items into a new HashSet, so items must be the HashSet made by the
 * no-argument constructor. With an empty set the task returns without effect.
 */
package com.jieli.audio.media_player;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.FcmRegistrar;

// Notifies the focus listeners; action 0 = duck, 1 = gain, 2 = transient loss, other = loss.
public final class CheckEmptyTask implements Runnable {
    public final int action;
    public final AudioFocusManager owner;

    public CheckEmptyTask(AudioFocusManager ctx, int i) {
        this.action = i;
        this.owner = ctx;
    }

    @Override
    public final void run() {
        Iterator iterator;
        switch (this.action) {
            case 0:
                // Iterating a copy keeps the pass unaffected by additions to or removals from the
                // live set while it runs.
                iterator = new HashSet<>((HashSet) this.owner.items).iterator();
                if (iterator.hasNext()) {
                    throw FcmRegistrar.castFailure(iterator);
                }
                return;
            case 1:
                iterator = new HashSet<>((HashSet) this.owner.items).iterator();
                if (iterator.hasNext()) {
                    throw FcmRegistrar.castFailure(iterator);
                }
                return;
            case 2:
                iterator = new HashSet<>((HashSet) this.owner.items).iterator();
                if (iterator.hasNext()) {
                    throw FcmRegistrar.castFailure(iterator);
                }
                return;
            default:
                iterator = new HashSet<>((HashSet) this.owner.items).iterator();
                if (iterator.hasNext()) {
                    throw FcmRegistrar.castFailure(iterator);
                }
                return;
        }
    }
}
