package fa;

import ga.e_2;
import ga.p;
import ga.w;

/*
 * Stand-in for the UI engine's method-call result (the engine is not rebuilt): sends the one answer
 * to a call back through the binary reply, encoded by the method codec.
 */
public class q_2 implements p {
    private final w codec;
    private final e_2 reply;
    private boolean done;

    public q_2(w codec, e_2 reply) {
        this.codec = codec;
        this.reply = reply;
    }

    @Override
    public void a(Object details, String code, String message) {
        answer(codec.encodeError(code, message, details));
    }

    @Override
    public void b() {
        answer(null);
    }

    @Override
    public void c(Object result) {
        answer(codec.encodeSuccess(result));
    }

    private void answer(java.nio.ByteBuffer bytes) {
        if (done) {
            throw new IllegalStateException("Reply already submitted");
        }
        done = true;
        reply.reply(bytes);
    }
}
