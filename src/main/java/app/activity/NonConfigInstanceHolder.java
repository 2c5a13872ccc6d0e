package app.activity;

import androidx.lifecycle.ViewModelStore;

/**
 * What an activity hands to its next instance across a configuration change: its view models.
 */
public final class NonConfigInstanceHolder {
    public ViewModelStore viewModelStore;
}
