package messaging;

import channel.ReplyResult;

import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the UI engine's method channel (the engine is not rebuilt). A call arrives as the
 * BinaryCodec list [method, arguments]; its result goes back as [value], and a method the handler
 * does not implement as no answer (null bytes).
 */
public class ChannelRegistration {
    private final BinaryMessenger messenger;
    private final String name;

    public ChannelRegistration(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            List<?> call = (List<?>) BinaryCodec.INSTANCE.decodeMessage(message);
            handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new ReplyResult(reply));
        }, null);
    }

    /* The bytes of a call, as the engine side sends it. */
    public static java.nio.ByteBuffer encodeCall(String method, Object arguments) {
        return BinaryCodec.INSTANCE.encodeMessage(Arrays.asList(method, arguments));
    }
}
