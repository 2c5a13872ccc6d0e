package app.firebase.task;

import app.executor.FirebaseAppInstance;
import app.executor.FirebaseAppOptions;
import app.firebase.FirebaseAppRegistry;
import app.firebase.FirebaseOptionsSpec;
import app.firebase.FirebaseResultData;

import com.google.android.gms.tasks.TaskCompletionSource;

/*
 * Stand-in for the firebase_core plugin's step that describes an initialized app: completes task
 * with the app's name and options (and the appSetting the registry kept for that name).
 */
public final class FirebaseTaskRunnable implements Runnable {
    private final FirebaseAppRegistry registry;
    private final FirebaseAppInstance app;
    private final TaskCompletionSource<FirebaseResultData> task;

    public FirebaseTaskRunnable(FirebaseAppRegistry registry, FirebaseAppInstance app,
            TaskCompletionSource<FirebaseResultData> task) {
        this.registry = registry;
        this.app = app;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            FirebaseAppOptions o = app.options;
            FirebaseOptionsSpec options = new FirebaseOptionsSpec(o.apiKey, o.applicationId, o.databaseUrl,
                o.trackingId, o.gcmSenderId, o.projectId, o.storageBucket,
                FirebaseAppRegistry.FIREBASE_LOGGER.get(app.name));
            task.setResult(new FirebaseResultData(app.name, options));
        } catch (Exception e) {
            task.setException(e);
        }
    }
}
