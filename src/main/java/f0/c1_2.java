package f0;

import android.view.WindowInsets;

/**
 * The window insets of a view, with a that tells whether a type of inset is visible.
 */
public final class c1_2 {
    public final Impl a;

    public c1_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    /**
     * Answers for the wrapped insets.
     */
    public static final class Impl {
        private final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public boolean s(int type) {
            return insets.isVisible(type);
        }
    }
}
