package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A value that active observers are told of on each change. c counts the active observers and d
 * marks that their count is being settled; f and g run when the count leaves and reaches zero.
 */
public class b0_2<T> {
    public int c;
    public boolean d;
    public final LinkedHashMap<c0_2, a0> e = new LinkedHashMap<>();
    public Object value;
    public int version = -1;

    public void f() {
    }

    public void g() {
    }

    /** Hands the value to the given wrapper's observer, or to every observer when it is null. */
    public final void c(a0 wrapper) {
        if (wrapper != null) {
            j(wrapper);
            return;
        }
        for (a0 each : new ArrayList<>(this.e.values())) {
            j(each);
        }
    }

    private void j(a0 wrapper) {
        if (!wrapper.b) {
            return;
        }
        if (!wrapper.e()) {
            wrapper.b(false);
            return;
        }
        if (wrapper.c >= this.version) {
            return;
        }
        wrapper.c = this.version;
        wrapper.a.a(this.value);
    }

    public void h(T newValue) {
        this.version++;
        this.value = newValue;
        c(null);
    }

    public void i(c0_2 observer) {
        a0 removed = this.e.remove(observer);
        if (removed == null) {
            return;
        }
        removed.c();
        removed.b(false);
    }
}
