package webview;

/*
 * Stand-in for an instance that the engine side created through a webview plugin API: a
 * WebViewClient (WebViewClientInstance) of that API.
 */
public final class ProxyInstance extends WebViewClientInstance {
    public ProxyInstance(ProxyApi api) {
        super(api);
    }
}
