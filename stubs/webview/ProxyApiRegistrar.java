package webview;

import ga.m_2;

/*
 * Stand-in for the webview plugin's registrar of its APIs: the instance manager they share (b is
 * the same manager, under the name the client callbacks read), the messenger they send on (a) and
 * their codec (b()).
 */
public final class ProxyApiRegistrar {
    public final InstanceManager instanceManager;
    public final Object a;
    public final Object b;

    public ProxyApiRegistrar(InstanceManager instanceManager) {
        this(null, instanceManager);
    }

    public ProxyApiRegistrar(Object messenger, InstanceManager instanceManager) {
        this.instanceManager = instanceManager;
        this.a = messenger;
        this.b = instanceManager;
    }

    public m_2<Object> b() {
        return InstanceManager2.codec.getValue();
    }
}
