package q1;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import kotlin.reflect.KClass;

/**
 * The proxy handler of a window layout listener: an accept call with a value of the consumed class
 * goes to the consumer; hashCode, equals and toString answer for the proxy itself.
 */
public final class d_2 implements InvocationHandler {
    public final KClass<?> a;
    public final v1.b_2 b;

    public d_2(KClass<?> a, v1.b_2 b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("accept") && args != null && args.length == 1
                && kotlin.jvm.JvmClassMappingKt.getJavaClass(a).isInstance(args[0])) {
            b.a(args[0]);
            return null;
        }
        if (name.equals("equals") && args != null && args.length == 1) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("toString")) {
            return "WindowLayoutInfoConsumer@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        throw new UnsupportedOperationException("Unexpected method call " + name);
    }
}
