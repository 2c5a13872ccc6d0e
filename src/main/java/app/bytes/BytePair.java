/*
 * Mutable holder pairing a public low byte with a public high byte.
 */
package app.bytes;

public final class BytePair {
    public byte low;
    public byte high;
}
