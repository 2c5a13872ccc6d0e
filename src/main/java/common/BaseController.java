package common;

/**
 * Byte-array helper of the compare stages: joins the blocks of a chunk before it is hashed.
 */
public final class BaseController {

    private BaseController() {
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
