package androidx.lifecycle;

import java.util.ArrayList;

/**
 * A lifecycle's registry: its current state in c and its observers.
 */
public class w extends p {
    public o_2 c = o_2.INITIALIZED;
    public final ArrayList<t_2> d = new ArrayList<>();

    @Override
    public void b(t_2 observer) {
        this.d.remove(observer);
    }
}
