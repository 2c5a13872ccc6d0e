package com.google.firebase.storage;

import auth.TokenProvider;

/**
 * A storage task as its event channel reads it: l the reference it works on, q and r the sign-in
 * and app check token providers its requests carry.
 */
public final class m0_2 {
    public final s_2 l;
    public final TokenProvider q;
    public final TokenProvider r;

    public m0_2(s_2 reference, TokenProvider authProvider, TokenProvider appCheckProvider) {
        this.l = reference;
        this.q = authProvider;
        this.r = appCheckProvider;
    }
}
