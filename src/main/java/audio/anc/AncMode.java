/*
 * Enumerates three ANC modes, each pairing a fixed integer value from 0 to 2 with a name string.
 */
package audio.anc;

public enum AncMode {
    Background(0, "Background"), Active(1, "Active"), Adaptive(2, "Adaptive");
    private int mValue;
    private String mName;
    AncMode(int mValue, String name) {
        this.mValue = mValue;
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
