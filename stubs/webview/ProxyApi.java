package webview;

/*
 * Stand-in for a webview plugin API whose instances the engine side creates.
 */
public final class ProxyApi {
    public final ProxyApiRegistrar registrar;

    public ProxyApi(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
