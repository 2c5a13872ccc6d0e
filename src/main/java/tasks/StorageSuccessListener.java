package tasks;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

/**
 * The success step of a storage step: the awaited result becomes the step's result.
 */
public final class StorageSuccessListener implements SuccessContinuation<Object, Object> {
    public final StorageTaskHolder.Source source;

    public StorageSuccessListener(StorageTaskHolder.Source source) {
        this.source = source;
    }

    @Override
    public Task<Object> then(Object result) {
        source.result.setResult(result);
        return source.result.getTask();
    }
}
