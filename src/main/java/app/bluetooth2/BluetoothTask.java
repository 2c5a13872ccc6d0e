/*
 * Runnable whose work is fixed by a constructor mode on a shared AudioSearchState. Modes 0, 1 and
 * 2 each empty the pendingCache items list. Any other mode reports a failure tagged
 * startReadFileThread, built from code 20484.
 */
package app.bluetooth2;

import java.util.ArrayList;

import app.audio.search.AudioSearchState;

import common.MessageFactory;

import voice.BluetoothError;

public final class BluetoothTask implements Runnable {
    public final int mode;
    public final AudioSearchState manager;

    public BluetoothTask(AudioSearchState audioSearchState, int mode) {
        this.mode = mode;
        this.manager = audioSearchState;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((ArrayList) this.manager.pendingCache.items).clear();
                return;
            case 1:
                ((ArrayList) this.manager.pendingCache.items).clear();
                return;
            case 2:
                ((ArrayList) this.manager.pendingCache.items).clear();
                return;
            default:
                BluetoothError error = MessageFactory.fromCode(20484);
                this.manager.onFailure("startReadFileThread", error);
                return;
        }
    }
}
