package startup;

/**
 * Work held back until a lifecycle reaches ON_START (f_2 kind 1 starts it).
 */
public interface PendingStart {
    void start();
}
