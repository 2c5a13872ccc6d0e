package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.View;

import app.activity.WindowController;

/**
 * Waits for an activity's decor view to be attached, then tells the window extension about the
 * activity with its window token, once.
 */
public final class b0_2 implements View.OnAttachStateChangeListener {
    public final WindowController controller;
    public final Activity activity;

    public b0_2(WindowController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        this.controller.onListenerAdded(view.getWindowToken(), this.activity);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
