package channel;

import android.support.v4.media.session.n_2;

import ga.f_2;
import ga.m_2;
import sb.b_2;

/*
 * Stand-in for the UI engine's basic message channel (the engine is not rebuilt): a named channel
 * on the binary messenger whose messages the codec turns into values. setHandler registers the
 * plugin's handler for messages from the engine side (null removes it); send hands a message to
 * the engine side.
 */
public class MessageChannelSender {
    public final f_2 messenger;
    public final String name;
    public final m_2<Object> codec;
    public final b_2 taskQueue;

    @SuppressWarnings("unchecked")
    public MessageChannelSender(f_2 messenger, String name, m_2<?> codec, b_2 taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = (m_2<Object>) codec;
        this.taskQueue = taskQueue;
    }

    public void setHandler(MessageHandler handler) {
        if (handler == null) {
            messenger.c(name, null, taskQueue);
            return;
        }
        messenger.c(name, (message, reply) -> handler.onMessage(codec.decodeMessage(message),
            new n_2(0, (Reply) answer -> reply.reply(codec.encodeMessage(answer)), null)), taskQueue);
    }

    public void send(Object message, Reply reply) {
        messenger.g(name, codec.encodeMessage(message), reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }
}
