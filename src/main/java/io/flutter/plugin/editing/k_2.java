package io.flutter.plugin.editing;

import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

/**
 * The text input plugin of the engine's view (a): the input method (b), autofill (c), the current
 * target (e), the client configuration (f) and editing state (g), the owner told of a cleared
 * client (h), the editable's rect (m) and whether a virtual display input was restarted (p).
 */
public class k_2 {
    public final View a;
    public final InputMethodManager b;
    public final AutofillManager c;
    public c0.j_2 e = new c0.j_2(j_2.NO_TARGET, 0);
    public fa.w f;
    public fa.z g;
    public final i_2 h;
    public Rect m;
    public boolean p;

    public k_2(View a, i_2 h) {
        this.a = a;
        this.b = (InputMethodManager) a.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        this.c = a.getContext().getSystemService(AutofillManager.class);
        this.h = h;
    }

    // Ends the autofill session of the current client.
    public void d() {
        if (c != null && f != null && f.j != null) {
            c.notifyViewExited(a, f.j.b.hashCode());
        }
    }
}
