package webview;

/*
 * Stand-in for the webview plugin's registrar of its APIs: the instance manager they share.
 */
public final class ProxyApiRegistrar {
    public final InstanceManager instanceManager;

    public ProxyApiRegistrar(InstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }
}
