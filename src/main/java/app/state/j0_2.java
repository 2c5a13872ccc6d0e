package app.state;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * A fragment manager as the permission result uses it: the pending requests (E) and the active
 * fragments by who (c).
 */
public class j0_2 {
    public final ArrayDeque<f0_2> E = new ArrayDeque<>();
    public final Fragments c = new Fragments();

    /**
     * The active fragments by who.
     */
    public static final class Fragments {
        public final HashMap<String, t_2> b = new HashMap<>();

        public t_2 e(String who) {
            return b.get(who);
        }
    }
}
