package fa;

/**
 * The kinds of text input a client asks for.
 */
public enum a0 {
    TEXT,
    DATETIME,
    NAME,
    POSTAL_ADDRESS,
    NUMBER,
    PHONE,
    MULTILINE,
    EMAIL,
    URL,
    VISIBLE_PASSWORD,
    NONE
}
