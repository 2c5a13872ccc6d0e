package protocol;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import buffer.ByteListBuffer;

/**
 * Framing between the host and the bus. Outgoing chunks wait in txBuffer; incoming chunks are fed
 * in and whole frames collect in rxBuffer. Type 0 passes chunks through, type 1 (H4) joins bytes
 * into frames by the little-endian length at offset 2, type 2 splits text lines.
 */
public final class Transport {
    public static String tag = "Transport";
    public final int type;
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public final ByteListBuffer txBuffer = new ByteListBuffer(5000);
    public final ByteListBuffer rxBuffer = new ByteListBuffer(5000);
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public Transport(int type) {
        this.type = type;
    }

    public void addTxPacket(byte[] chunk) {
        synchronized (txBuffer) {
            txBuffer.add(chunk);
        }
    }

    /**
     * Takes one incoming chunk; returns true when rxBuffer holds at least one whole frame.
     */
    public boolean feed(byte[] chunk) {
        if (chunk == null) {
            return false;
        }
        synchronized (rxBuffer) {
            switch (type) {
                case 0:
                    rxBuffer.add(chunk);
                    break;
                case 1:
                    pending.write(chunk, 0, chunk.length);
                    byte[] data = pending.toByteArray();
                    int offset = 0;
                    while (data.length - offset >= 4) {
                        int size = 4 + ((data[offset + 2] & 0xFF) | (data[offset + 3] & 0xFF) << 8);
                        if (data.length - offset < size) {
                            break;
                        }
                        rxBuffer.add(Arrays.copyOfRange(data, offset, offset + size));
                        offset += size;
                    }
                    pending.reset();
                    pending.write(data, offset, data.length - offset);
                    break;
                default:
                    for (byte b : chunk) {
                        pending.write(b);
                        if (b == '\n') {
                            rxBuffer.add(pending.toByteArray());
                            pending.reset();
                        }
                    }
                    break;
            }
            return rxBuffer.size() > 0;
        }
    }

    /**
     * Drops the frame at the head of rxBuffer, the one just delivered.
     */
    public void flush() {
        synchronized (rxBuffer) {
            if (rxBuffer.size() > 0) {
                rxBuffer.remove(0);
            }
        }
    }
}
