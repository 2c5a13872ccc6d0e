package app.state;

import android.os.Bundle;

/**
 * A host of screens whose state can be saved: getSavedState returns it, runPending runs the
 * operations still queued.
 */
public interface SavedStateSource {
    Bundle getSavedState();

    boolean runPending(boolean force);
}
