/*
 * Exposes a mutable extras object through e().
 */
package androidx.lifecycle;

import extras.MutableExtras;

public interface i {
    MutableExtras e();
}
