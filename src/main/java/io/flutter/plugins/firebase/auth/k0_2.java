package io.flutter.plugins.firebase.auth;

/**
 * A phone second factor as the engine side sends it: verification id a and SMS code b.
 */
public final class k0_2 {
    public final String a;
    public final String b;

    public k0_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
