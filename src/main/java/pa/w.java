package pa;

import java.nio.ByteBuffer;

import io.flutter.plugin.platform.h_2;

/**
 * A factory of platform views of one type, with the codec (a) of their creation arguments.
 */
public abstract class w {
    public final Codec a;

    public w(Codec a) {
        this.a = a;
    }

    public abstract h_2 a(Object args);

    /**
     * Decodes the creation arguments.
     */
    public interface Codec {
        Object b(ByteBuffer params);
    }
}
