package androidx.lifecycle;

/**
 * The events a lifecycle sends; ON_ANY only keys observers that want every event.
 */
public enum n_2 {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY
}
