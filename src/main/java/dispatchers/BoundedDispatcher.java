package dispatchers;

import app.text.TaskWorker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Runs tasks on another dispatcher with at most parallelism of them at a time: a task is queued,
 * and a worker (TaskWorker kind 22) is started only while fewer than parallelism run; each worker
 * drains the queue.
 */
public final class BoundedDispatcher extends CoroutineDispatcher {
    public final CoroutineDispatcher dispatcher;
    public final int parallelism;
    private final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    private final AtomicInteger running = new AtomicInteger();

    public BoundedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        queue.offer(block);
        if (running.incrementAndGet() > parallelism) {
            running.decrementAndGet();
            return;
        }
        Runnable first = nextTask();
        if (first == null) {
            return;
        }
        dispatcher.dispatch(this, new TaskWorker(22, first, this));
    }

    /** The next queued task, or null once the queue is empty, which ends a worker. */
    public Runnable nextTask() {
        Runnable task = (Runnable) queue.poll();
        while (task == null) {
            running.decrementAndGet();
            if (queue.isEmpty()) {
                return null;
            }
            if (running.incrementAndGet() > parallelism) {
                running.decrementAndGet();
                return null;
            }
            task = (Runnable) queue.poll();
        }
        return task;
    }
}
