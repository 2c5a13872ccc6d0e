package app.state;

import android.content.Intent;

/**
 * A fragment as an activity result reaches it: t is its result callback, which a fragment that
 * starts activities for a result overrides; the base takes no action.
 */
public class t_2 {
    public void t(int requestCode, int resultCode, Intent data) {
    }
}
