/*
 * Runs tasks on a delegate executor with at most limit running at once. execute queues each task
 * under the lock, then startNext hands the oldest waiting task to the delegate while a slot is
 * free. Each wrapped task frees its slot and calls startNext again, so waiting tasks drain in
 * arrival order.
 */
package concurrency;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks on the delegate, at most limit of them at a time; the others wait in order.
 */
public class LimitedExecutor implements Executor {
    private final Executor delegate;
    private final int limit;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private int running;

    public LimitedExecutor(Executor delegate, int limit) {
        this.delegate = delegate;
        this.limit = limit;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            queue.add(task);
        }
        startNext();
    }

    private void startNext() {
        Runnable next;
        synchronized (this) {
            if (running >= limit || queue.isEmpty()) {
                return;
            }
            next = queue.poll();
            // The count is raised under the same lock as the poll, so two concurrent callers
            // cannot both pass the limit check for one slot.
            running++;
        }
        delegate.execute(() -> {
            try {
                next.run();
            } finally {
                // This runs in finally, so a task that throws still frees its slot.
                synchronized (LimitedExecutor.this) {
                    running--;
                }
                startNext();
            }
        });
    }
}
