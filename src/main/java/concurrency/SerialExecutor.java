package concurrency;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the delegate one after another, in the order they came.
 */
public class SerialExecutor extends LimitedExecutor {
    public SerialExecutor(Executor delegate) {
        super(delegate, 1);
    }
}
