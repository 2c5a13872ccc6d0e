/*
 * Implemented by owners that expose their lifecycle object through h().
 */
package androidx.lifecycle;

public interface u_2 {
    w h();
}
