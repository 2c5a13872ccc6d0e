package app.bluetooth.dispatch;

/**
 * invoke takes an untyped receiver and implementations cast it, so the caller must pass the
 * matching callback type.
 */
public interface Invocation {
    void invoke(Object o);
}
