package r0;

import androidx.lifecycle.p;
import androidx.lifecycle.t_2;

/**
 * Waits for the first resume of a lifecycle, then leaves it; f_2 kind 0 carries its events.
 */
public final class ResumeObserver implements t_2 {
    public final p lifecycle;

    public ResumeObserver(p lifecycle) {
        this.lifecycle = lifecycle;
    }
}
