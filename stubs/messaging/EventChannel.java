package messaging;

import ga.f_2;
import ga.n_2;
import ga.w;

/*
 * Stand-in for the UI engine's event channel (the engine is not rebuilt), with the engine's method
 * codec: the engine side's "listen" call hands the stream handler a sink whose events go back on
 * the channel (a value as [value], an error as [code, message, details]); "cancel" ends it.
 */
public class EventChannel {
    /* Starts and stops the events of one listener. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /* Where a stream handler puts its events. */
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
        messenger.b(name, (message, reply) -> {
            n_2 call = w.a.decodeCall(message);
            if ("listen".equals(call.a)) {
                handler.onListen(call.b, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.o(name, w.a.encodeSuccess(event));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        messenger.o(name, w.a.encodeError(code, errorMessage, details));
                    }

                    @Override
                    public void endOfStream() {
                        messenger.o(name, null);
                    }
                });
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
