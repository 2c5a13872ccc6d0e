package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility bridge of the engine's view (a): builds and sends the events of its virtual
 * nodes and performs actions on them.
 */
public class k_2 {
    public final View a;

    public k_2(View a) {
        this.a = a;
    }

    public AccessibilityEvent e(int virtualViewId, int eventType) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(a.getContext().getPackageName());
        event.setSource(a, virtualViewId);
        return event;
    }

    public void i(AccessibilityEvent event) {
        if (a.getParent() != null) {
            a.getParent().requestSendAccessibilityEvent(a, event);
        }
    }

    public void h(int virtualViewId, int eventType) {
        i(e(virtualViewId, eventType));
    }
}
