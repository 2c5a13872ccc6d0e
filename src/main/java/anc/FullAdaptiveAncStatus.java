package anc;

/**
 * One full adaptive ANC status report: state, filter index, analog and digital gains, how far the
 * right ear's initialisation is, and whether the filter has converged.
 */
public class FullAdaptiveAncStatus {
    public byte state;
    public int ancIndex;
    public int anaGain;
    public int digGain;
    public int initializationProgressRightEar;
    public int convergenceStatus;
}
