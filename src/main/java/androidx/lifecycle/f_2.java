/*
 * Handles lifecycle events in one of three modes picked by a. Mode 0 wraps a resume observer: on
 * ON_RESUME it posts a delayed reposter to a main-looper handler and calls the lifecycle's b with
 * that observer, then passes every event to an optional delegate. Mode 1 acts only on ON_START,
 * calling the lifecycle's b with itself and then starting the pending start. Any other mode uses
 * the per-class handler info built by the one-argument constructor, which sets mode 2.
 */
package androidx.lifecycle;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public final class f_2 implements s_2 {
    public final int a;
    public final Object b;
    public final Object c;

    public f_2(t_2 observer) {
        this.a = 2;
        this.b = observer;
        d_2 holder = d_2.c;
        Class observerClass = observer.getClass();
        b_2 info = (b_2) holder.a.get(observerClass);
        // Reuses the info cached in the holder's map for this class, building it through holder.a
        // only on a miss.
        this.c = info == null ? holder.a(observerClass, null) : info;
    }

    public f_2(int a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void a(u_2 owner, n_2 event) {
        switch (this.a) {
            case 0 : {
                r0.ResumeObserver resumeObserver = (r0.ResumeObserver) this.b;
                switch (event){
                    case ON_RESUME  : {
                        Handler handler;
                        // API 28 and above get the handler from r0.b_2.a; older versions construct
                        // a plain Handler on the main looper.
                        if (Build.VERSION.SDK_INT >= 28) {
                            handler = r0.b_2.a(Looper.getMainLooper());
                        } else {
                            handler = new Handler(Looper.getMainLooper());
                        }
                        r0.ReposterRunnable reposter = new r0.ReposterRunnable();
                        // The reposter runs 500 ms after ON_RESUME.
                        handler.postDelayed(reposter, 500L);
                        resumeObserver.lifecycle.b(resumeObserver);
                        break;
                    }
                    case ON_ANY  : {
                        // ON_ANY serves as a key for handler lists in the default mode; arriving
                        // here as a real event is an error.
                        throw new IllegalArgumentException("ON_ANY must not been send by anybody");
                    }
                    default : {
                        break;
                    }
                }

                // The delegate sees every event, including ON_RESUME after the handling above, and
                // may be null.
                s_2 delegate = (s_2) this.c;
                if (delegate != null) {
                    delegate.a(owner, event);
                }
                break;
            }
            case 1 : {
                // Every event other than ON_START is ignored in this mode.
                if (event == n_2.ON_START) {
                    p lifecycle = (p) this.b;
                    lifecycle.b(this);
                    ((startup.PendingStart) this.c).start();
                }
                break;
            }
            default : {
                b_2 registry = (b_2) this.c;
                t_2 wrapped = (t_2) this.b;
                HashMap callbacks = registry.a;
                List handlers = (List) callbacks.get(event);
                // Handlers registered for the exact event run first, then those registered under
                // ON_ANY, all for the same event.
                b_2.a(handlers, owner, event, wrapped);
                handlers = (List) callbacks.get(n_2.ON_ANY);
                b_2.a(handlers, owner, event, wrapped);
                break;
            }
        }
    }
}
