package messaging;

import channel.ReplyResult;
import ga.e_2;
import ga.f_2;
import ga.q_2;
import ga.w;

/*
 * Stand-in for the UI engine's method channel (the engine is not rebuilt), with the engine's
 * method codec: setCallHandler registers the plugin's handler for the calls on the channel, each
 * answered through a ReplyResult; null removes it.
 */
public class ChannelRegistration extends q_2 {

    public ChannelRegistration(f_2 messenger, String name) {
        super(messenger, name, w.a);
    }

    public void setCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.b(name, null);
            return;
        }
        messenger.b(name, (message, reply) -> {
            ga.n_2 call = codec.decodeCall(message);
            handler.onMethodCall(new MethodCall(call.a, call.b), result(reply));
        });
    }

    @Override
    protected ReplyResult result(e_2 reply) {
        return new ReplyResult(codec, reply);
    }
}
