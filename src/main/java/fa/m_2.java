package fa;

/**
 * A touch event for a platform view, as the channel sends it: view id, down time, event time,
 * action, pointer count, pointer properties and coordinates, meta and button state, precision,
 * device, edge flags, source, flags and motion event id.
 */
public final class m_2 {
    public final int a;
    public final Number b;
    public final Number c;
    public final int d;
    public final int e;
    public final Object f;
    public final Object g;
    public final int h;
    public final int i;
    public final float j;
    public final float k;
    public final int l;
    public final int m;
    public final int n;
    public final int o;
    public final long p;

    public m_2(int a, Number b, Number c, int d, int e, Object f, Object g, int h, int i, float j,
               float k, int l, int m, int n, int o, long p) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
    }
}
