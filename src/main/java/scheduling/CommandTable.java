package scheduling;

import java.util.concurrent.Executor;

/**
 * The executors that storage tasks run on: commands, downloads, uploads, callbacks, and the main
 * executor.
 */
public final class CommandTable {
    public static Executor commandExecutor;
    public static Executor downloadExecutor;
    public static Executor uploadExecutor;
    public static Executor callbackExecutor;
    public static Executor mainExecutor;

    private CommandTable() {
    }
}
