package r8;

/**
 * The connection manager as an MD5 read reports to it: its log tag (a) and the cache of device
 * info (c).
 */
public interface f_2 {
    String getA();

    f5.i getC();
}
