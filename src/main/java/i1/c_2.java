package i1;

/**
 * Thrown when a value matches none of the expected cases.
 */
public class c_2 extends RuntimeException {
}
