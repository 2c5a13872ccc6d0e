package webview;

/*
 * Stand-in for a named instance that the engine side created through a webview plugin API.
 */
public final class NamedInstance {
    public final String name;
    public final NamedInstanceApi api;

    public NamedInstance(String name, NamedInstanceApi api) {
        this.name = name;
        this.api = api;
    }
}
