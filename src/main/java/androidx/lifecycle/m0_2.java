package androidx.lifecycle;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.Map;

/**
 * Provides the handles' saved state: the state restored earlier and not yet claimed (a), then the
 * current state of each handle in the view model (b).
 */
public final class m0_2 {
    public Bundle a;
    public final s0_2 b;
    public SavedStateRegistry registry;
    public boolean restored;

    public m0_2(s0_2 viewModel) {
        this.b = viewModel;
    }

    public static Bundle a(m0_2 provider) {
        Bundle out = new Bundle();
        if (provider.a != null) {
            out.putAll(provider.a);
        }
        for (Map.Entry<String, Bundle> entry : provider.b.a.entrySet()) {
            out.putBundle(entry.getKey(), entry.getValue());
        }
        // Once saved, the restored state is part of the output and is not kept again.
        provider.a = null;
        return out;
    }

    /** Claims, once, the state that the registry restored for the handles. */
    public void performRestore() {
        if (this.restored) {
            return;
        }
        Bundle state = this.registry.consumeRestoredStateForKey(LegacySavedStateHandleController.KEY);
        Bundle merged = new Bundle();
        if (this.a != null) {
            merged.putAll(this.a);
        }
        if (state != null) {
            merged.putAll(state);
        }
        this.a = merged;
        this.restored = true;
    }
}
