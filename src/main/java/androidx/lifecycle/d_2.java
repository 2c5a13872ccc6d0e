/*
 * Builds, for an observer class, the event-to-method table b_2 that lifecycle dispatch reads, and
 * caches it per class in a of the shared instance c. a copies the superclass's table, building it
 * recursively when not cached, then adds the class's own annotated methods after checking their
 * parameters, and stores the result.
 */
package androidx.lifecycle;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds and caches, per observer class, its methods marked with OnLifecycleEvent, its superclass's
 * included.
 */
public final class d_2 {
    public static final d_2 c = new d_2();
    public final HashMap<Class, b_2> a = new HashMap<>();

    public b_2 a(Class klass, Method[] declaredMethods) {
        b_2 info = new b_2();
        Class superclass = klass.getSuperclass();
        // The caller may pass methods it already fetched; null, as in the recursive superclass
        // call, reads them here.
        Method[] methods = declaredMethods != null ? declaredMethods : klass.getDeclaredMethods();
        if (superclass != null) {
            b_2 superInfo = this.a.get(superclass);
            if (superInfo == null) {
                superInfo = a(superclass, null);
            }
            for (Map.Entry<n_2, List<Method>> entry : superInfo.a.entrySet()) {
                for (Method method : entry.getValue()) {
                    // An inherited method redeclared with the annotation in this class is skipped,
                    // so the subclass's entry replaces it.
                    if (isOverridden(methods, method)) {
                        continue;
                    }
                    info.add(entry.getKey(), method);
                }
            }
        }
        for (Method method : methods) {
            OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
            if (annotation == null) {
                continue;
            }
            Class[] params = method.getParameterTypes();
            if (params.length > 0 && !u_2.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("invalid parameter type. Must be one and instanceof LifecycleOwner");
            }
            n_2 event = n_2.valueOf(annotation.value().name());
            // Only an ON_ANY method may take a second, event argument; an ON_START method taking
            // (owner, event) fails here.
            if (params.length > 1 && (!n_2.class.isAssignableFrom(params[1]) || event != n_2.ON_ANY)) {
                throw new IllegalArgumentException("invalid parameter type. second arg must be an event and only ON_ANY takes it");
            }
            if (params.length > 2) {
                throw new IllegalArgumentException("cannot have more than 2 params");
            }
            method.setAccessible(true);
            info.add(event, method);
        }
        this.a.put(klass, info);
        return info;
    }

    private static boolean isOverridden(Method[] methods, Method superMethod) {
        // A private superclass method is never treated as overridden, so it stays even beside a
        // same-named method.
        if (Modifier.isPrivate(superMethod.getModifiers())) {
            return false;
        }
        for (Method m : methods) {
            if (m.getAnnotation(OnLifecycleEvent.class) != null && m.getName().equals(superMethod.getName())
                    && Arrays.equals(m.getParameterTypes(), superMethod.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }
}
