package app.codes;

import java.util.Set;

import collections.SetUtils;

public abstract class IdConstants {
    /**
     * Holds exactly the two ids 7 and 20, built once at class load.
     */
    public static final Set ids = SetUtils.setOf(new Integer[]{7,20});
}
