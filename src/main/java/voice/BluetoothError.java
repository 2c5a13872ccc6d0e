package voice;

/**
 * An error of the RCSP layer: its type (1 adapter, 3 command, 5 scan, ...), code, message and the
 * opcode of the command it concerns.
 */
public final class BluetoothError {
    public int errorType;
    public final int code;
    public final String message;
    public int opCode;

    public BluetoothError(int errorType, int code, String message) {
        this.errorType = errorType;
        this.code = code;
        this.message = message;
    }

    public BluetoothError(int code, String message, int opCode) {
        this.code = code;
        this.message = message;
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        return "BluetoothError{type=" + errorType + ", code=" + code + ", message='" + message
                + "', opCode=" + opCode + '}';
    }
}
