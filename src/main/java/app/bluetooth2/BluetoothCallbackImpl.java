/*
 * Implements BluetoothCallback by holding the AudioSearchState it was built with.
 */
package app.bluetooth2;

import app.audio.search.AudioSearchState;

public final class BluetoothCallbackImpl implements BluetoothCallback {
    public final AudioSearchState manager;

    public BluetoothCallbackImpl(AudioSearchState audioSearchState) {
        this.manager = audioSearchState;
    }
}
