/*
 * Holds a line range plus transfer progress; toString reports the range only for kind 4 and falls
 * back to the default object string for every other kind.
 */
package fota;

public final class LayoutState {

    public final int kind;

    @Override
    public String toString() {
        switch (kind) {
            case 4:
                return "LayoutState{mAvailable=0, mCurrentPosition=0, mItemDirection=0, mLayoutDirection=0, mStartLine=" + startLine + ", mEndLine=" + endLine + '}';
            default:
                return super.toString();
        }
    }

    public LayoutState(int startLine, int endLine, int kind) {
        this.kind = kind;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    /**
     * Leaves startLine, endLine, size and position at zero.
     */
    public LayoutState(int kind) {
        this.kind = kind;
    }

    public int startLine;
    public int endLine;
    /**
     * Kind 6: how far the AB155x transfer got (position) out of size.
     */
    public int size;
    public int position;
}
