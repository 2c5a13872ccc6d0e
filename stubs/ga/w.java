package ga;

import messaging.BinaryCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the UI engine's method codec (the engine is not rebuilt), on BinaryCodec: a call is
 * the list [method, arguments]; a success answer is [value], an error [code, message, details],
 * and "not implemented" no answer (null bytes).
 */
public class w {
    public static final w a = new w();

    public ByteBuffer encodeCall(n_2 call) {
        return BinaryCodec.INSTANCE.encodeMessage(Arrays.asList(call.a, call.b));
    }

    public n_2 decodeCall(ByteBuffer message) {
        List<?> call = (List<?>) BinaryCodec.INSTANCE.decodeMessage(message);
        return new n_2((String) call.get(0), call.get(1));
    }

    public ByteBuffer encodeSuccess(Object result) {
        return BinaryCodec.INSTANCE.encodeMessage(Collections.singletonList(result));
    }

    public ByteBuffer encodeError(String code, String message, Object details) {
        return BinaryCodec.INSTANCE.encodeMessage(Arrays.asList(code, message, details));
    }
}
