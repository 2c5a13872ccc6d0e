package webview;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/*
 * Stand-in for the webview plugin's instance manager: the instances the engine side refers to by
 * identifier, held strongly until the engine side lets go and weakly until collected. A cleanup
 * runnable (set by the plugin) drains the collected ones every cleanupInterval ms. An instance
 * made here is given its identifier when it first travels to the engine side (identifierOf).
 */
public final class InstanceManager {
    /** Who is told of removed instances: api, the instance-manager API. */
    public static final class Listener {
        public final Object api;

        public Listener(Object api) {
            this.api = api;
        }
    }

    public boolean stopped;
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final HashMap<WeakKeyRef, Long> referenceIds = new HashMap<>();
    public final HashMap<Long, WeakKeyRef> weakInstances = new HashMap<>();
    public final HashMap<Long, Object> strongInstances = new HashMap<>();
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable cleanupRunnable;
    public long cleanupInterval = 3000L;

    public InstanceManager(Listener listener) {
        this.listener = listener;
    }

    public void addDartCreatedInstance(long identifier, Object instance) {
        if (weakInstances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier has already been added: " + identifier);
        }
        WeakKeyRef ref = new WeakKeyRef(instance, referenceQueue);
        weakInstances.put(identifier, ref);
        referenceIds.put(ref, identifier);
        strongInstances.put(identifier, instance);
    }

    public boolean containsInstance(Object instance) {
        for (WeakKeyRef ref : weakInstances.values()) {
            if (ref.get() == instance) {
                return true;
            }
        }
        return false;
    }

    private long nextHostIdentifier = 1L << 16;

    /* The identifier of an instance the manager holds; an instance it lacks is added first. */
    public long identifierOf(Object instance) {
        for (java.util.Map.Entry<Long, WeakKeyRef> entry : weakInstances.entrySet()) {
            if (entry.getValue().get() == instance) {
                return entry.getKey();
            }
        }
        long identifier = nextHostIdentifier++;
        addDartCreatedInstance(identifier, instance);
        return identifier;
    }
}
