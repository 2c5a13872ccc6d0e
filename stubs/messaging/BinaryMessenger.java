package messaging;

import ga.d_2;
import ga.e_2;
import ga.f_2;
import ga.l_2;
import sb.b_2;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the UI engine's binary messenger (the engine is not rebuilt). It carries messages
 * for real: deliver() hands a message from the engine side to the handler registered for its
 * channel name (a channel without one answers null); what the plugin sends goes to the engine
 * side given to the constructor. Each message is handled on the thread that delivers it.
 */
public class BinaryMessenger implements f_2, i9.d_2 {

    /* The engine's end, which receives what the plugin sends. */
    public interface EngineSide {
        void onMessage(String channel, ByteBuffer message, e_2 reply);
    }

    private final Map<String, d_2> handlers = new HashMap<>();
    private final EngineSide engineSide;

    public BinaryMessenger(EngineSide engineSide) {
        this.engineSide = engineSide;
    }

    public b_2 makeTaskQueue(MessageCodec options) {
        return m(options);
    }

    @Override
    public b_2 m(l_2 options) {
        return new b_2();
    }

    @Override
    public synchronized void b(String channel, d_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void c(String channel, d_2 handler, b_2 taskQueue) {
        b(channel, handler);
    }

    @Override
    public void g(String channel, ByteBuffer message, e_2 reply) {
        engineSide.onMessage(channel, message, reply == null ? r -> { } : reply);
    }

    @Override
    public void o(String channel, ByteBuffer message) {
        g(channel, message, null);
    }

    public synchronized boolean hasMessageHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /* The name of the channel with a handler whose name ends with suffix, or null. */
    public synchronized String findChannel(String suffix) {
        for (String channel : handlers.keySet()) {
            if (channel.endsWith(suffix)) {
                return channel;
            }
        }
        return null;
    }

    /* Engine to plugin. */
    public void deliver(String channel, ByteBuffer message, e_2 reply) {
        d_2 handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        e_2 answer = reply == null ? r -> { } : reply;
        if (handler == null) {
            answer.reply(null);
        } else {
            handler.onMessage(message, answer);
        }
    }
}
