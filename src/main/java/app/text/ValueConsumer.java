package app.text;

/**
 * Takes one value; TaskWorker kind 1 hands its target to it.
 */
public interface ValueConsumer {
    void accept(Object value);
}
