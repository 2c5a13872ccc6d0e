/*
 * Keeps, per lifecycle event, the observer methods to call for it: add files each method once
 * under its event, and the static a calls a list's methods reflectively on a target, passing as
 * many of owner and event as each method declares.
 */
package androidx.lifecycle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lifecycle methods of one observer class, by event: each method takes no argument, the
 * owner, or (for ON_ANY) the owner and the event.
 */
public final class b_2 {
    public final HashMap<n_2, List<Method>> a = new HashMap<>();

    public static void a(List handlers, u_2 owner, n_2 event, t_2 target) {
        if (handlers == null) {
            return;
        }
        // Walks the list from last to first, so methods d_2 adds for the class itself, which
        // follow its superclass's, run first.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            Method method = (Method) handlers.get(i);
            try {
                switch (method.getParameterTypes().length) {
                    case 0:
                        method.invoke(target);
                        break;
                    case 1:
                        method.invoke(target, owner);
                        break;
                    // Two or more parameters get both owner and event.
                    default:
                        method.invoke(target, owner, event);
                        break;
                }
            } catch (InvocationTargetException e) {
                // The observer method's own exception becomes the cause.
                throw new RuntimeException("Failed to call observer method", e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void add(n_2 event, Method method) {
        List<Method> list = this.a.get(event);
        if (list == null) {
            list = new ArrayList<>();
            this.a.put(event, list);
        }
        if (!list.contains(method)) {
            list.add(method);
        }
    }
}
