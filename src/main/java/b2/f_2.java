package b2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A keyed store that reports each changed key to its observer (c) under its name (a); d holds
 * the listeners of the store.
 */
public class f_2 {
    public final String a;
    public final c_2 c;
    public final d_2 d = new d_2();

    public f_2(String a, c_2 c) {
        this.a = a;
        this.c = c;
    }

    /**
     * Observer of changed keys.
     */
    public interface c_2 {
        void d(String name, String key);
    }

    /**
     * The registered listeners by key.
     */
    public static class d_2 {
        public final Map<String, Object> c = new LinkedHashMap<>();
    }
}
