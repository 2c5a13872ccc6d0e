package anc;

/**
 * Result of an ANC user trigger: status, filter, and each side's threshold offset and trigger
 * coefficients.
 */
public class AncUserTriggerData {
    public byte status;
    public int filter;
    public Integer leftOffset;
    public Integer rightOffset;
    public byte[] leftData;
    public byte[] rightData;
}
