package registry;

import java.util.Map;

/**
 * Named listeners of one source; kind 20 holds the SPP client's bus listeners.
 */
public final class ListenerRegistry {
    public final int kind;
    public Map map;

    public ListenerRegistry(int kind) {
        this.kind = kind;
    }
}
