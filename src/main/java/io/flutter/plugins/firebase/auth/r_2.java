package io.flutter.plugins.firebase.auth;

import java.nio.ByteBuffer;

import ga.m_2;
import messaging.BinaryCodec;

/**
 * The codec of the auth plugin's channels (f): the engine's standard message codec.
 */
public final class r_2 implements m_2<Object> {
    public static final r_2 f = new r_2();

    private r_2() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return BinaryCodec.INSTANCE.encodeMessage(message);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return BinaryCodec.INSTANCE.decodeMessage(message);
    }
}
