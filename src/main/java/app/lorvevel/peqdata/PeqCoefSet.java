package app.lorvevel.peqdata;

import com.lorvevel.liblogger.LorvevelLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The UI data of a PEQ preset: its bands and gain, and whether the device rescales the
 * coefficients. The NV record is [gain in hundredths, 2 bytes LE][rescale mode][4 reserved bytes]
 * [band count] and then per band [type][enabled][frequency][Q][gain], the last three as
 * little-endian floats.
 */
public class PeqCoefSet {
    private static final int BAND_SIZE = 14;

    public List bands = new ArrayList();
    public double leftGain;
    public boolean autoRescale;
    public int rescaleMode;
    public byte[] reserved = new byte[4];
    public LorvevelLogger logger;

    public PeqCoefSet() {
    }

    public PeqCoefSet(byte[] record) {
        ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        leftGain = buffer.getShort() / 100.0d;
        rescaleMode = buffer.get();
        autoRescale = rescaleMode != 0;
        buffer.get(reserved);
        int count = buffer.get() & 0xFF;
        for (int i = 0; i < count && buffer.remaining() >= BAND_SIZE; i++) {
            byte type = buffer.get();
            byte enable = buffer.get();
            float frequency = buffer.getFloat();
            float q = buffer.getFloat();
            float gain = buffer.getFloat();
            bands.add(new PeqBand(type, frequency, q, gain, enable));
        }
    }

    /**
     * The NV record the second constructor reads.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(8 + BAND_SIZE * bands.size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) Math.round(leftGain * 100));
        buffer.put((byte) rescaleMode);
        buffer.put(reserved, 0, 4);
        buffer.put((byte) bands.size());
        for (Object item : bands) {
            PeqBand band = (PeqBand) item;
            // A band holds its bandwidth (frequency / Q, as the control computes it); the record keeps Q.
            float q = band.qValue > 0 ? band.frequency / band.qValue : 0f;
            buffer.put(band.bandType).put(band.enable).putFloat(band.frequency).putFloat(q).putFloat(band.gain);
        }
        return buffer.array();
    }

    public String describe() {
        StringBuilder text = new StringBuilder("PeqCoefSet: gain = ").append(leftGain)
                .append(", rescale = ").append(rescaleMode).append(", bands = ").append(bands.size());
        for (Object item : bands) {
            PeqBand band = (PeqBand) item;
            text.append("; [").append(band.bandType).append(' ').append(band.frequency).append(' ')
                    .append(band.qValue).append(' ').append(band.gain).append(band.isEnabled() ? " on]" : " off]");
        }
        return text.toString();
    }
}
