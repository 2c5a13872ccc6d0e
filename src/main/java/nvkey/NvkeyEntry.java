package nvkey;

/**
 * One line of an NV key list: the key and its value, both as hex text.
 */
public final class NvkeyEntry {
    public String key;
    public String value;
}
