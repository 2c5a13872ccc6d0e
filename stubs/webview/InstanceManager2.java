package webview;

import ga.m_2;
import kotlin.Lazy;
import kotlin.LazyKt;
import messaging.BinaryCodec;
import messaging.BinaryMessenger;

/*
 * Stand-in for the webview plugin's instance-manager API: the messenger its messages to the engine
 * side travel on, and their codec.
 */
public final class InstanceManager2 {
    public static final Lazy<m_2<Object>> codec = LazyKt.lazy(() -> BinaryCodec.INSTANCE);

    public final BinaryMessenger binaryMessenger;

    public InstanceManager2(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }
}
