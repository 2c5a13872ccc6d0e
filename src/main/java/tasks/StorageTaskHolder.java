package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * A storage step that waits on another: source holds the task it waits on (taskSource), the
 * executor its success step runs on and the result of the whole step; the failure step
 * (storage.w kind 1) runs on failureExecutor and fails that result.
 */
public final class StorageTaskHolder {
    public static final class Source {
        public final TaskCompletionSource<Object> taskSource;
        public final Executor executor;
        public final TaskCompletionSource<Object> result = new TaskCompletionSource<>();

        public Source(TaskCompletionSource<Object> taskSource, Executor executor) {
            this.taskSource = taskSource;
            this.executor = executor;
        }
    }

    public final Source source;
    public final Executor failureExecutor;

    public StorageTaskHolder(Source source, Executor failureExecutor) {
        this.source = source;
        this.failureExecutor = failureExecutor;
    }
}
