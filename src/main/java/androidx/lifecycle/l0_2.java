/*
 * Supplies a saved-state Bundle from one of two sources chosen by type. Type 0 delegates to m0_2.a
 * on the provider. Any other value asks a SavedStateSource for its saved state.
 */
package androidx.lifecycle;

import android.os.Bundle;

import app.state.SavedStateSource;

public final class l0_2 implements h1.d_2 {
    public final int a;
    public final Object b;

    public l0_2(Object provider, int type) {
        this.a = type;
        this.b = provider;
    }

    @Override
    public final Bundle a() {
        switch (a){
            case 0 : {
                return m0_2.a((m0_2) b);
            }
            default : {
                return ((SavedStateSource) b).getSavedState();
            }
        }
    }
}
