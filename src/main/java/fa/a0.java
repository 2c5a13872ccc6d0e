/*
 * Maps the input-type names a client sends to these constants. Each constant keeps its wire name
 * in a, and a(name) looks one up.
 */
package fa;

/**
 * The kinds of text input a client asks for, each under the name the engine sends.
 */
public enum a0 {
    TEXT("TextInputType.text"),
    DATETIME("TextInputType.datetime"),
    NAME("TextInputType.name"),
    POSTAL_ADDRESS("TextInputType.address"),
    NUMBER("TextInputType.number"),
    PHONE("TextInputType.phone"),
    MULTILINE("TextInputType.multiline"),
    EMAIL("TextInputType.emailAddress"),
    URL("TextInputType.url"),
    VISIBLE_PASSWORD("TextInputType.visiblePassword"),
    NONE("TextInputType.none");

    public final String a;

    a0(String a) {
        this.a = a;
    }

    /**
     * Matches the wire name exactly, not the constant name: "TextInputType.address" returns
     * POSTAL_ADDRESS. An unknown name throws NoSuchFieldException rather than returning null.
     */
    public static a0 a(String name) throws NoSuchFieldException {
        for (a0 kind : values()) {
            if (kind.a.equals(name)) {
                return kind;
            }
        }
        throw new NoSuchFieldException("No such TextInputType: " + name);
    }
}
