package io.flutter.plugins.firebase.auth;

import android.support.v4.media.session.n_2;

import java.util.Arrays;

import ga.b_2;

/**
 * The handler of one user host API channel: b is the index of the call that the channel carries,
 * a the API that serves it. The API given here has no user calls, so each message is answered
 * with the error reply of the channel's codec.
 */
public final class s_2 implements b_2 {
    public final Object a;
    public final int b;

    public s_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void c(Object message, n_2 reply) {
        reply.p(Arrays.asList("unimplemented", "User host API call " + b + " is not served by " + a, null));
    }
}
