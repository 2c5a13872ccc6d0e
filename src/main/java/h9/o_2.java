package h9;

/**
 * The device info a headset manager read and hands on.
 */
public interface o_2 {
}
