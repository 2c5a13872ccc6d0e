package app.restore;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * A component with a lifecycle and a registry of saved state.
 */
public interface StateRegistryOwner extends LifecycleOwner {
    SavedStateRegistry savedStateRegistry();
}
