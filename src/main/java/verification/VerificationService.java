package verification;

import java.util.concurrent.Executor;

import app.executor.FirebaseAppInstance;

/**
 * The app-check service of one Firebase app: its app, the provider of its heartbeat dependency and
 * the executors its work runs on.
 */
public final class VerificationService {
    public final FirebaseAppInstance app;
    public final Object dependencyProvider;
    public final Executor uiExecutor;
    public final Executor liteExecutor;
    public final Executor backgroundExecutor;

    public VerificationService(FirebaseAppInstance app, Object dependencyProvider, Executor uiExecutor, Executor liteExecutor, Executor backgroundExecutor) {
        this.app = app;
        this.dependencyProvider = dependencyProvider;
        this.uiExecutor = uiExecutor;
        this.liteExecutor = liteExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }
}
