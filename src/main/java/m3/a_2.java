package m3;

import p3.b_2;

/**
 * The registry of open host links by address.
 */
public interface a_2 {
    b_2 c(String address);
}
