package webview;

/*
 * Stand-in for the webview plugin's request that the engine side drop its strong reference to an
 * instance, by identifier.
 */
public final class StrongReferenceRemoval {
    public final int kind;
    public final long identifier;

    public StrongReferenceRemoval(int kind, long identifier) {
        this.kind = kind;
        this.identifier = identifier;
    }
}
