package app.bis;

/**
 * Work run against a stage of the 1568 MMI manager.
 */
public interface BisTask {
    void runTask(BisCommand command);
}
