package webview;

/*
 * Stand-in for a webview plugin API whose instances the engine side creates.
 */
public final class NamedInstanceApi {
    public final ProxyApiRegistrar registrar;

    public NamedInstanceApi(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
