package phoneauth;

/*
 * Stand-in for Firebase Auth's FirebaseUser: a signed-in user, by id. Sign-in is not rebuilt, so
 * no user is ever signed in here.
 */
public abstract class AuthUser {
    public abstract String getUid();
}
