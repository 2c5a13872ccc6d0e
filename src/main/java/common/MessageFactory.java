package common;

import voice.BluetoothError;

/**
 * Builds the OTA library's errors from an error code: the code's high nibble (0x1xxx, 0x4xxx,
 * 0x5xxx, ...) is the error type, and a message tells the code or the detail the caller gives.
 */
public final class MessageFactory {
    private MessageFactory() {
    }

    public static BluetoothError fromCode(int code) {
        return fromCodeAndMessage(code, String.format("Error code 0x%04X.", code));
    }

    public static BluetoothError fromCodeAndMessage(int code, String message) {
        return new BluetoothError(code >> 12, code, message);
    }

    public static BluetoothError messageOf(int code) {
        return fromCode(code);
    }

    public static BluetoothError detailedMessageOf(int code, String detail) {
        return fromCodeAndMessage(code, String.format("Error code 0x%04X: %s", code, detail));
    }

    public static BluetoothError createError(int code) {
        return fromCode(code);
    }

    /** An error with the platform's own code (extra) as its opCode field. */
    public static BluetoothError createError(int code, int extra, String message) {
        return buildWithExtra(code, extra, message);
    }

    public static BluetoothError build(int code) {
        return fromCode(code);
    }

    public static BluetoothError buildWithMessage(int code, String message) {
        return fromCodeAndMessage(code, message);
    }

    /** An error whose detail is a value the device returned, as its opCode field. */
    public static BluetoothError buildWithExtra(int code, int extra, String message) {
        BluetoothError error = fromCodeAndMessage(code, message);
        error.opCode = extra;
        return error;
    }
}
