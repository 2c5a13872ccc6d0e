/*
 * Singleton marker meaning a lazy value has not been computed yet.
 */
package app.lazy;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE;

    static {
        UninitializedValue instance = new UninitializedValue();
        INSTANCE = instance;
    }
}
