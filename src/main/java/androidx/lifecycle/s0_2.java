package androidx.lifecycle;

import android.os.Bundle;

import java.util.LinkedHashMap;

/**
 * The view model that keeps the saved state of each handle, by key.
 */
public final class s0_2 extends v0_2 {
    public final LinkedHashMap<String, Bundle> a = new LinkedHashMap<>();
}
