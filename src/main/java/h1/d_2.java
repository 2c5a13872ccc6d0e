package h1;

import android.os.Bundle;

/**
 * Supplies a component's state when it is saved.
 */
public interface d_2 {
    Bundle a();
}
