package webview;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/*
 * Stand-in for the webview plugin's weak reference to an instance, queued once the instance is
 * collected.
 */
public final class WeakKeyRef extends WeakReference<Object> {
    public WeakKeyRef(Object instance, ReferenceQueue<Object> queue) {
        super(instance, queue);
    }
}
