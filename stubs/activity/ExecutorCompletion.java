package activity;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for androidx.activity's completion of a reported state (an AAR-only library): complete
 * marks it done once and runs the callbacks waiting for it.
 */
public class ExecutorCompletion {
    public final List<Runnable> callbacks = new ArrayList<>();
    public boolean completed;

    public static void complete(ExecutorCompletion task) {
        List<Runnable> waiting;
        synchronized (task) {
            if (task.completed) {
                return;
            }
            task.completed = true;
            waiting = new ArrayList<>(task.callbacks);
            task.callbacks.clear();
        }
        for (Runnable callback : waiting) {
            callback.run();
        }
    }
}
