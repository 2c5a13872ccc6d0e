package androidx.lifecycle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/*
 * Stand-in for androidx ViewModelStore (served only as an AAR): an owner's view models, by key.
 */
public class ViewModelStore {
    private final LinkedHashMap<String, v0_2> map = new LinkedHashMap<>();

    public Set<String> keys() {
        return new HashSet<>(map.keySet());
    }

    public v0_2 get(String key) {
        return map.get(key);
    }
}
