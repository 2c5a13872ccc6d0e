package channel;

import messaging.BinaryCodec;
import messaging.BinaryMessenger;
import messaging.MethodResult;

import java.util.Collections;

/*
 * Stand-in for the UI engine's method-call result (the engine is not rebuilt): sends the answer
 * back to the caller once, as the BinaryCodec list [value], or null bytes for not implemented.
 */
public class ReplyResult implements MethodResult {
    private final BinaryMessenger.BinaryReply reply;
    private boolean done;

    public ReplyResult(BinaryMessenger.BinaryReply reply) {
        this.reply = reply;
    }

    public void reply(Object value) {
        answer(BinaryCodec.INSTANCE.encodeMessage(Collections.singletonList(value)));
    }

    public void replyNotImplemented() {
        answer(null);
    }

    private void answer(java.nio.ByteBuffer bytes) {
        if (done) {
            throw new IllegalStateException("Reply already submitted");
        }
        done = true;
        reply.reply(bytes);
    }
}
