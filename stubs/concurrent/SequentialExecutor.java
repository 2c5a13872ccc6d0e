package concurrent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;

/*
 * Stand-in for guava's SequentialExecutor (its fields are package-private there): the queue of
 * tasks that its worker (app.text.TaskWorker kind 24) runs one after another, the worker's state
 * and how often a worker took the queue over.
 */
public final class SequentialExecutor {
    public static final Logger log = Logger.getLogger(SequentialExecutor.class.getName());

    public final Deque<Runnable> queue = new ArrayDeque<>();
    public WorkerRunningState workerRunningState = WorkerRunningState.IDLE;
    public long workerRunCount;
}
