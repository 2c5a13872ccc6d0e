package androidx.lifecycle;

/*
 * Stand-in for androidx ProcessLifecycleOwner (served only as an AAR): the lifecycle of the whole
 * app, moved by its activities: a counts the started ones, b the resumed ones, c and d record
 * that ON_PAUSE and ON_STOP were sent, f is the registry.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final LifecycleRegistry f = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.f;
    }
}
