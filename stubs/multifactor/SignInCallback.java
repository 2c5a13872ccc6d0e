package multifactor;

import com.google.firebase.auth.FirebaseAuth;

/*
 * Stand-in for Firebase Auth's callback that signs the resolved user in to auth.
 */
public final class SignInCallback {
    public final FirebaseAuth auth;

    public SignInCallback(FirebaseAuth auth) {
        this.auth = auth;
    }
}
