package io.flutter.plugins.firebase.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands a finished task to an auth call's result (kind 20): its value, or its failure.
 */
public final class b_2 implements OnCompleteListener {
    public final p result;
    public final int kind;

    public b_2(p result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            this.result.c(task.getResult());
        } else {
            this.result.a(task.getException());
        }
    }
}
