package io.flutter.plugins.firebase.auth;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Told when the ID token of an app's signed-in user changes.
 */
public interface s0_2 {
    void a(FirebaseAuth auth);
}
