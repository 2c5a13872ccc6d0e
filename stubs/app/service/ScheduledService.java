// Stand-in for Firebase App Check's default implementation, as its component factory builds it:
// the app, the heart-beat provider and its four executors.
package app.service;

import app.executor.FirebaseAppInstance;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Firebase App Check for one app, with the executors it runs its work on.
 */
public final class ScheduledService {
    public final FirebaseAppInstance app;
    public final Object heartBeatProvider;
    public final Executor lightweightExecutor;
    public final Executor uiExecutor;
    public final Executor backgroundExecutor;
    public final ScheduledExecutorService blockingExecutor;

    public ScheduledService(FirebaseAppInstance app, Object heartBeatProvider, Executor lightweightExecutor,
                            Executor uiExecutor, Executor backgroundExecutor, ScheduledExecutorService blockingExecutor) {
        this.app = app;
        this.heartBeatProvider = heartBeatProvider;
        this.lightweightExecutor = lightweightExecutor;
        this.uiExecutor = uiExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.blockingExecutor = blockingExecutor;
    }
}
