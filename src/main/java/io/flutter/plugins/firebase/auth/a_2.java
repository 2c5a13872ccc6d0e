package io.flutter.plugins.firebase.auth;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Told when the signed-in user of an app changes.
 */
public interface a_2 {
    void a(FirebaseAuth auth);
}
