package io.flutter.plugins.firebase.auth;

/**
 * The app that an auth call is for: the app name (a) and the tenant id (b), or null.
 */
public final class n_2 {
    public final String a;
    public final String b;

    public n_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
