package ga;

/*
 * Stand-in for the UI engine's method channel (the engine is not rebuilt): b(handler) registers the
 * handler for the calls on the channel, each answered through an fa.q_2 result; null removes it.
 */
public class q_2 {
    public final f_2 messenger;
    public final String name;
    public final w codec;

    public q_2(f_2 messenger, String name, w codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void b(o_2 handler) {
        if (handler == null) {
            messenger.b(name, null);
            return;
        }
        messenger.b(name, (message, reply) -> handler.onMethodCall(codec.decodeCall(message), result(reply)));
    }

    protected fa.q_2 result(e_2 reply) {
        return new fa.q_2(codec, reply);
    }
}
