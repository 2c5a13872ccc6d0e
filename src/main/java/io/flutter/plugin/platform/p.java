package io.flutter.plugin.platform;

import android.util.SparseArray;

import java.util.HashMap;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * The platform views controller: the registry of view factories (a), the engine (e) and the
 * views by id (n).
 */
public class p {
    public final Registry a = new Registry();
    public FlutterJNI e;
    public final SparseArray<h_2> n = new SparseArray<>();

    /**
     * The view factories by view type.
     */
    public static final class Registry {
        public final HashMap<String, pa.w> b = new HashMap<>();
    }
}
