package executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Stand-in for androidx's serial executor state (an AAR-only library): the tasks queued for it,
 * the executor they run on one at a time, and whether one is running.
 */
public class SerialExecutorTask {
    public final Executor executor;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialExecutorTask(Executor executor) {
        this.executor = executor;
    }
}
