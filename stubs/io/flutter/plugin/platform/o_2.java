package io.flutter.plugin.platform;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/*
 * Stand-in for the UI engine's platform-view registry that the plugin binding carries (the engine
 * is not rebuilt): the platform views channel hands its calls to it, and it acts on the views that
 * its controller (b) holds by id.
 */
public class o_2 {
    public final p b = new p();

    private View view(int id) {
        h_2 platformView = b.n.get(id);
        if (platformView == null || platformView.getView() == null) {
            throw new IllegalStateException("Unknown platform view id: " + id);
        }
        return platformView.getView();
    }

    public void l(int id) {
        view(id).clearFocus();
    }

    public void e(int id, int direction) {
        view(id).setLayoutDirection(direction);
    }

    public void o(int id) {
        view(id);
        b.n.remove(id);
    }

    // Delivers a touch at the first pointer's coordinates (x and y are entries 7 and 8 of its list).
    public void k(fa.m_2 touch) {
        View target = view(touch.a);
        float x = 0;
        float y = 0;
        if (touch.g instanceof List && !((List<?>) touch.g).isEmpty()) {
            List<?> coords = (List<?>) ((List<?>) touch.g).get(0);
            x = ((Number) coords.get(7)).floatValue();
            y = ((Number) coords.get(8)).floatValue();
        }
        MotionEvent event = MotionEvent.obtain(touch.b.longValue(), touch.c.longValue(), touch.d, x, y, touch.h);
        target.dispatchTouchEvent(event);
        event.recycle();
    }
}
