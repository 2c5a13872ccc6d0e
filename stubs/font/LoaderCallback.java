package font;

import emoji.FontLoaderTask;
import emoji.MetadataRepo;

import java.util.concurrent.ThreadPoolExecutor;

/*
 * Stand-in for androidx emoji2's background-load callback (an AAR-only library): hands the outcome
 * of a font load on to the waiting callback, then shuts down the executor the load ran on.
 */
public final class LoaderCallback implements FontLoaderTask.LoaderCallback {
    private final FontLoaderTask.LoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public LoaderCallback(FontLoaderTask.LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(MetadataRepo metadataRepo) {
        try {
            callback.onLoaded(metadataRepo);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
