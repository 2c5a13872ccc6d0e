package app.lorvevel.samplerate;

/**
 * The sample rates a PEQ preset is computed for. The ordinal is the rate's bit in the sample-rate
 * bitmap a preset stores, so the order stays.
 */
public enum SampleRate {
    R8(8000),
    R16(16000),
    R24(24000),
    R32(32000),
    R441(44100),
    R48(48000),
    R50(50000),
    R882(88200),
    R96(96000),
    R192(192000);

    private final int sampleRateValue;

    SampleRate(int sampleRateValue) {
        this.sampleRateValue = sampleRateValue;
    }

    public int getSampleRateValue() {
        return sampleRateValue;
    }

    /**
     * The rate whose bit (ordinal) is given.
     */
    public static SampleRate valueOf(int ordinal) {
        return values()[ordinal];
    }
}
