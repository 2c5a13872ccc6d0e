package app.lazy;

import org.jetbrains.annotations.NotNull;

import common.CoroutineResults;

import wa.a_2;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    /**
     * Built once from values(), so getEntries returns the same object on every call.
     */
    private static final a_2 $ENTRIES = CoroutineResults.entriesOf(values());

    @NotNull
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
