package messaging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the UI engine's binary messenger (the engine is not rebuilt). It carries messages
 * for real: deliver() hands a message from the engine side to the handler registered for its
 * channel name; send() hands a message from the plugin side to the engine side. Each message is
 * handled on the thread that delivers it; a task queue only names the handler's queue.
 */
public class BinaryMessenger {

    /* A receiver of the bytes sent on one channel. */
    public interface BinaryHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /* Takes the answer to one message; null bytes mean no answer. */
    public interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    /* The engine's end, which receives what the plugin sends. */
    public interface EngineSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    /* A handler queue made by makeTaskQueue. */
    public static final class TaskQueue {
    }

    private final Map<String, BinaryHandler> handlers = new HashMap<>();
    private final EngineSide engineSide;

    public BinaryMessenger(EngineSide engineSide) {
        this.engineSide = engineSide;
    }

    public TaskQueue makeTaskQueue(MessageCodec options) {
        return new TaskQueue();
    }

    public synchronized void setMessageHandler(String channel, BinaryHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public synchronized boolean hasMessageHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /* Plugin to engine. */
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        engineSide.onMessage(channel, message, reply == null ? r -> { } : reply);
    }

    /* Engine to plugin: a message on a channel with no handler is answered with null. */
    public void deliver(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        BinaryReply answer = reply == null ? r -> { } : reply;
        if (handler == null) {
            answer.reply(null);
        } else {
            handler.onMessage(message, answer);
        }
    }
}
