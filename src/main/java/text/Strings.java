/*
 * Holds one static string-joining helper; the private constructor blocks instances.
 */
package text;

/**
 * String helpers.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * A null argument joins as the text "null", as Java's + does.
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
