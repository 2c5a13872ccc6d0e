package com.google.firebase.storage;

/**
 * A storage failure with the HTTP code it came with (0 when there was no answer).
 */
public final class l_2 extends Exception {
    public final int httpCode;

    public l_2(int httpCode, Throwable cause) {
        super(cause == null ? "An unknown error occurred" : cause.getMessage(), cause);
        this.httpCode = httpCode;
    }

    public static l_2 b(int httpCode, Throwable cause) {
        return cause instanceof l_2 ? (l_2) cause : new l_2(httpCode, cause);
    }
}
