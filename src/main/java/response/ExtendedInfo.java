package response;

/**
 * Reply payload of a device search: the value followed by op, timeout, EDR status and reverse.
 */
public class ExtendedInfo extends TypedValue {
    public int op;
    public int timeout;
    public int edrStatus;
    public int reverse;

    public ExtendedInfo(int value, int kind) {
        super(value, kind);
    }
}
