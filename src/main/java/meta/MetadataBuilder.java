package meta;

/**
 * Base of the parameter objects a GATT task carries (connect, MTU, notification, write); kind
 * tells which.
 */
public class MetadataBuilder {
    public final int kind;

    public MetadataBuilder(int kind) {
        this.kind = kind;
    }
}
