package io.flutter.plugins.firebase.storage;

import com.google.firebase.storage.b0_2;

/**
 * A storage task listener of the storage plugin: told each snapshot of the task it listens to.
 */
public interface s_2 {
    void a(b0_2 snapshot);
}
