package v8;

/**
 * Cached info of a device: its firmware MD5 (d).
 */
public final class c_2 {
    public String d;
}
