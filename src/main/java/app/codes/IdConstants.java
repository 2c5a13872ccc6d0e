/*
 * Exposes one shared, read-only set holding the integer ids 7 and 20.
 */
package app.codes;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class IdConstants {
    public static final Set ids = SetsKt.setOf(new Integer[]{7,20});
}
