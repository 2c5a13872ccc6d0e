/*
 * Ignores the class and extras and returns a new s0_2 on each call.
 */
package androidx.lifecycle;

import extras.MutableExtras;

public final class o0_2 implements y0_2 {
    @Override
    public final v0_2 b(Class modelClass, MutableExtras creationExtras) {
        return new s0_2();
    }
}
