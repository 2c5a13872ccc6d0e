package androidx.lifecycle;

import extras.MutableExtras;

/**
 * Builds the view model of a class.
 */
public interface y0_2 {
    v0_2 b(Class modelClass, MutableExtras creationExtras);
}
