package channel;

import fa.q_2;
import ga.e_2;
import ga.w;
import messaging.MethodResult;

/*
 * Stand-in for the UI engine's method-call result (the engine is not rebuilt): the answer the
 * plugin gives, sent back once through the method codec.
 */
public class ReplyResult extends q_2 implements MethodResult {

    public ReplyResult(w codec, e_2 reply) {
        super(codec, reply);
    }

    public void reply(Object value) {
        c(value);
    }

    public void replyNotImplemented() {
        b();
    }
}
