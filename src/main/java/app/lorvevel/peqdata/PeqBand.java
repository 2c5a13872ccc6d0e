package app.lorvevel.peqdata;

/**
 * One biquad band of a PEQ preset: filter type, centre frequency, Q, gain and whether it is on.
 */
public class PeqBand {
    public final byte bandType;
    public final float frequency;
    public final float qValue;
    public final float gain;
    public final byte enable;

    public PeqBand(byte bandType, float frequency, float qValue, float gain, byte enable) {
        this.bandType = bandType;
        this.frequency = frequency;
        this.qValue = qValue;
        this.gain = gain;
        this.enable = enable;
    }

    public boolean isEnabled() {
        return enable != 0;
    }
}
