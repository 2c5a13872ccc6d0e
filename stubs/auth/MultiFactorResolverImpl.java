package auth;

import phoneauth.AuthUser;

/*
 * Stand-in for Firebase Auth's multi-factor resolver: the app, the pending session and the user
 * whose sign-in needs a second factor.
 */
public final class MultiFactorResolverImpl {
    /** The pending multi-factor session, by id. */
    public static final class Session {
        public final String sessionId;

        public Session(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public final String appName;
    public final Session session;
    public final AuthUser user;

    public MultiFactorResolverImpl(String appName, Session session, AuthUser user) {
        this.appName = appName;
        this.session = session;
        this.user = user;
    }
}
