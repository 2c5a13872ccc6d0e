package webview;

import ga.m_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the webview plugin's registrar of its APIs: the instance manager they share (b is
 * the same manager, under the name the client callbacks read), the messenger they send on (a) and
 * their codec (b()), which sends each instance as its identifier in the manager.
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
        m_2<Object> codec = InstanceManager2.codec.getValue();
        return new m_2<Object>() {
            @Override
            public ByteBuffer encodeMessage(Object message) {
                return codec.encodeMessage(identify(message));
            }

            @Override
            public Object decodeMessage(ByteBuffer message) {
                return codec.decodeMessage(message);
            }
        };
    }

    private Object identify(Object value) {
        if (value instanceof List) {
            List<Object> values = new ArrayList<>();
            for (Object item : (List<?>) value) {
                values.add(identify(item));
            }
            return values;
        }
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof CharSequence
                || value instanceof byte[] || value instanceof Map) {
            return value;
        }
        return instanceManager.identifierOf(value);
    }
}
