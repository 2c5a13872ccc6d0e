package response;

import voice.RawPayload;

/**
 * Reply payload with one value; the kind tells the command it belongs to.
 */
public class TypedValue extends RawPayload {
    public final int kind;
    public int value;

    public TypedValue(int kind) {
        super(0);
        this.kind = kind;
    }

    public TypedValue(int value, int kind) {
        this(kind);
        this.value = value;
    }
}
