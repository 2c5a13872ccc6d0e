package webview;

/*
 * Stand-in for an instance that the engine side created through a webview plugin API.
 */
public final class ProxyInstance {
    public final ProxyApi api;

    public ProxyInstance(ProxyApi api) {
        this.api = api;
    }
}
