package formatting;

import auth.TokenProvider;

/*
 * Stand-in for Firebase Storage's token helper: the sign-in token (nameOf) and the App Check
 * token (labelOf) that a storage request carries. No sign-in or App Check service is rebuilt, so
 * a request carries none.
 */
public final class CommandTable {
    private CommandTable() {
    }

    public static String nameOf(TokenProvider authProvider) {
        return null;
    }

    public static String labelOf(TokenProvider appCheckProvider) {
        return null;
    }
}
