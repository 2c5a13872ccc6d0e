package androidx.lifecycle;

import androidx.savedstate.SavedStateRegistry;

/*
 * Stand-in for androidx LegacySavedStateHandleController (served only as an AAR): attaches a view
 * model's saved-state handles to the registry, so they are saved with the component.
 */
public final class LegacySavedStateHandleController {
    static final String KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider";

    private LegacySavedStateHandleController() {
    }

    public static void attachHandleIfNeeded(v0_2 viewModel, SavedStateRegistry registry, Lifecycle lifecycle) {
        if (viewModel instanceof s0_2 && !registry.providers.containsKey(KEY)) {
            m0_2 provider = new m0_2((s0_2) viewModel);
            provider.registry = registry;
            registry.providers.put(KEY, new l0_2(provider, 0));
        }
    }
}
