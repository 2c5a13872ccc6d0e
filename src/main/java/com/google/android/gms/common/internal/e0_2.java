/*
 * Null checks raise NullPointerException while string checks raise IllegalArgumentException, and
 * only e lets the caller choose the message.
 */
package com.google.android.gms.common.internal;

import android.text.TextUtils;

/**
 * Argument checks: each returns its argument, or throws when it is null or empty.
 */
public final class e0_2 {
    private e0_2() {
    }

    public static Object f(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String d(String value) {
        // Null and zero-length strings both fail here; a whitespace-only string such as " "
        // passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static String e(String value, Object message) {
        if (TextUtils.isEmpty(value)) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
