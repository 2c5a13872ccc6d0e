package messaging;

import ga.f_2;
import ga.n_2;
import ga.w;

/*
 * Stand-in for the UI engine's event channel (the engine is not rebuilt): a named stream of events
 * to the engine side. The engine side's "listen" and "cancel" calls reach the stream handler; what
 * the handler hands its sink goes to the engine side as success or error envelopes.
 */
public final class EventChannel {
    /** Starts and stops the stream when the engine side listens or cancels. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where a stream handler puts its events. */
    public interface EventSink {
        void success(Object event);

        void error(String code, String message, Object details);

        void endOfStream();
    }

    public final f_2 messenger;
    public final String name;

    public EventChannel(f_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.b(name, null);
            return;
        }
        EventSink sink = new EventSink() {
            @Override
            public void success(Object event) {
                messenger.o(name, w.a.encodeSuccess(event));
            }

            @Override
            public void error(String code, String message, Object details) {
                messenger.o(name, w.a.encodeError(code, message, details));
            }

            @Override
            public void endOfStream() {
                messenger.o(name, null);
            }
        };
        messenger.b(name, (message, reply) -> {
            n_2 call = w.a.decodeCall(message);
            if ("listen".equals(call.a)) {
                handler.onListen(call.b, sink);
                reply.reply(w.a.encodeSuccess(null));
            } else if ("cancel".equals(call.a)) {
                handler.onCancel(call.b);
                reply.reply(w.a.encodeSuccess(null));
            } else {
                reply.reply(null);
            }
        });
    }
}
