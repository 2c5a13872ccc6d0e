package source;

/**
 * Supplies bytes.
 */
public interface ByteSource {
    byte[] read();
}
