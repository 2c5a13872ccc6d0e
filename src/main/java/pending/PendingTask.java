package pending;

/**
 * Work queued to run later on a handler (SwitchRunnable kind 24).
 */
public interface PendingTask {
    void execute();
}
