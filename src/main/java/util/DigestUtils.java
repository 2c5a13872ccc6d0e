package util;

import account.AuthTaskResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an ID token result into the map the engine side reads: the token, its timestamps in
 * milliseconds, the sign-in provider and all claims.
 */
public final class DigestUtils {
    private DigestUtils() {
    }

    public static Map<String, Object> convert(AuthTaskResult result) {
        Map<String, Object> claims = result.claims;
        Map<String, Object> out = new HashMap<>();
        out.put("token", result.token);
        out.put("expirationTimestamp", millis(claims.get("exp")));
        out.put("authTimestamp", millis(claims.get("auth_time")));
        out.put("issuedAtTimestamp", millis(claims.get("iat")));
        Object firebase = claims.get("firebase");
        out.put("signInProvider", firebase instanceof Map ? ((Map<?, ?>) firebase).get("sign_in_provider") : null);
        out.put("claims", claims);
        return out;
    }

    private static Long millis(Object seconds) {
        return seconds instanceof Number ? ((Number) seconds).longValue() * 1000L : null;
    }
}
