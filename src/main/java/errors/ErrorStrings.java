package errors;

import model.ErrorCode;

/**
 * Text of the update error codes for the logs and the listeners.
 */
public final class ErrorStrings {
    private ErrorStrings() {
    }

    /** "ERROR_NAME (code)". */
    public static String toText(ErrorCode code) {
        return code.name() + " (" + code.ordinal() + ")";
    }
}
