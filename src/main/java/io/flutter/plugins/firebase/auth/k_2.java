package io.flutter.plugins.firebase.auth;

import java.util.HashMap;

/**
 * The auth plugin's objects that the engine side refers to by id: multi-factor resolvers (c),
 * multi-factor assertions (d) and TOTP secrets by their key (e).
 */
public final class k_2 {
    public static final HashMap<String, Object> c = new HashMap<>();
    public static final HashMap<String, Object> d = new HashMap<>();
    public static final HashMap<String, Object> e = new HashMap<>();

    private k_2() {
    }
}
