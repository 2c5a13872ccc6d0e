package androidx.lifecycle;

/**
 * A view model: state kept for a screen across its recreation.
 */
public abstract class v0_2 {
}
