package androidx.savedstate;

import android.os.Bundle;

import java.util.LinkedHashMap;

import h1.d_2;

/*
 * Stand-in for androidx SavedStateRegistry (served only as an AAR): the state restored for a
 * component, claimed key by key, and the providers that save its state again.
 */
public class SavedStateRegistry {
    private Bundle restored;
    public final LinkedHashMap<String, d_2> providers = new LinkedHashMap<>();
    public boolean restartScheduled;

    public SavedStateRegistry(Bundle restored) {
        this.restored = restored;
    }

    /** Returns the bundle saved under key and forgets it, so a second call gives null. */
    public Bundle consumeRestoredStateForKey(String key) {
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        if (restored.isEmpty()) {
            restored = null;
        }
        return state;
    }

    /** Asks that the saved-state handles be attached again when the component is recreated. */
    public void scheduleRestart() {
        restartScheduled = true;
    }
}
