package p3;

/**
 * A host with the state listeners (j) that its bus events are reported to.
 */
public interface d_2 extends b_2 {
    e_2 getJ();
}
