package q1;

import java.lang.reflect.Method;

/**
 * A registered window layout listener: removing it calls the remove method (a) of the component
 * (b) with the same proxy (c) that was added.
 */
public final class e_2 {
    public final Method a;
    public final Object b;
    public final Object c;

    public e_2(Method a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public void a() throws ReflectiveOperationException {
        a.invoke(b, c);
    }
}
