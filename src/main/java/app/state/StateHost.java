package app.state;

/**
 * A host whose saved state is applied later: while state is set, ensureState() applies it to the
 * host (the posted job of DispatchRunnable kind 2).
 */
public abstract class StateHost {
    public Object state;

    public abstract void ensureState();
}
