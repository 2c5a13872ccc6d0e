package auth;

import phoneauth.AuthUser;

/*
 * Stand-in for Firebase Auth's user implementation: a user of one Firebase app, by id.
 */
public final class AuthUserImpl extends AuthUser {
    public final String appName;
    public final String uid;

    public AuthUserImpl(String appName, String uid) {
        this.appName = appName;
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return this.uid;
    }
}
