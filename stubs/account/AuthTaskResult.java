package account;

import java.util.Map;

/*
 * Stand-in for Firebase Auth's ID token result: the token and the claims it carries (the
 * timestamps "exp", "auth_time" and "iat" in seconds, and the sign-in provider).
 */
public final class AuthTaskResult {
    public final String token;
    public final Map<String, Object> claims;

    public AuthTaskResult(String token, Map<String, Object> claims) {
        this.token = token;
        this.claims = claims;
    }
}
