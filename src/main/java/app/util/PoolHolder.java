/*
 * Holds one shared TypeAdapterCache, created with argument 3 when the class loads.
 */
package app.util;

import cache.TypeAdapterCache;

public abstract class PoolHolder {
    public static final TypeAdapterCache POOL = new TypeAdapterCache(3);
}
