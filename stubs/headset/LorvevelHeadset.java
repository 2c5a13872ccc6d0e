package headset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for a Lorvevel headset, a device that is not rebuilt. It sits behind Robolectric's
 * Bluetooth shadows: serve() reads what the app writes to the RFCOMM socket and writes the answers
 * back. Frames are [head][type][length LE of the rest][id LE][payload]; each 0x5A command is
 * answered by a 0x5B frame with the same id, computed from the request: NV keys hold what was
 * written to them (the name, EQ and key-map settings live there), 0x0D00 lists the partner, and a
 * 0x0D01 relay is answered by the partner earbud as a 0x5D frame.
 */
public final class LorvevelHeadset {
    public static final int ID_NV_READ = 0x0A00;
    public static final int ID_NV_WRITE = 0x0A01;
    public static final int ID_NV_RECLAIM = 0x0A03;
    public static final int ID_DESTINATIONS = 0x0D00;
    public static final int ID_RELAY = 0x0D01;

    public final String chipName;
    public final Map<Integer, byte[]> nvKeys = new ConcurrentHashMap<>();
    /** The other earbud, reached through relayed frames; null for a single device. */
    public final LorvevelHeadset partner;
    public final byte partnerId;
    private int nextNvKey = 0xE001;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public LorvevelHeadset(String chipName, boolean withPartner) {
        this.chipName = chipName;
        this.partner = withPartner ? new LorvevelHeadset(chipName, false) : null;
        this.partnerId = 1;
    }

    /**
     * Takes bytes as the app wrote them, in any split, and returns the answers to every frame they
     * complete.
     */
    public synchronized List<byte[]> receive(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] data = pending.toByteArray();
        List<byte[]> answers = new ArrayList<>();
        int offset = 0;
        while (data.length - offset >= 6) {
            int size = 4 + ((data[offset + 2] & 0xFF) | (data[offset + 3] & 0xFF) << 8);
            if (data.length - offset < size) {
                break;
            }
            byte[] answer = answer(Arrays.copyOfRange(data, offset, offset + size));
            if (answer != null) {
                answers.add(answer);
            }
            offset += size;
        }
        pending.reset();
        pending.write(data, offset, data.length - offset);
        return answers;
    }

    /**
     * Answers one whole frame, or returns null for frames a headset does not answer.
     */
    public byte[] answer(byte[] frame) {
        if (frame[1] != 0x5A) {
            return null;
        }
        int id = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(frame, 6, frame.length);
        switch (id) {
            case ID_RELAY: {
                if (partner == null || payload.length < 8 || payload[1] != partnerId) {
                    return null;
                }
                byte[] inner = partner.answer(Arrays.copyOfRange(payload, 2, payload.length));
                if (inner == null) {
                    return null;
                }
                byte[] body = new byte[inner.length + 2];
                body[0] = payload[0];
                body[1] = payload[1];
                System.arraycopy(inner, 0, body, 2, inner.length);
                return frame(frame[0], (byte) 0x5D, id, body);
            }
            case ID_DESTINATIONS:
                // No status byte: the payload is the list of (type, id) pairs, type 5 the partner.
                return frame(frame[0], (byte) 0x5B, id,
                        partner == null ? new byte[0] : new byte[]{0x05, partnerId});
            case ID_NV_READ: {
                // Length LE then the value, with no status byte in front.
                byte[] value = nvKeys.get(readU16(payload, 0));
                if (value == null) {
                    value = new byte[0];
                }
                byte[] body = new byte[value.length + 2];
                body[0] = (byte) value.length;
                body[1] = (byte) (value.length >> 8);
                System.arraycopy(value, 0, body, 2, value.length);
                return frame(frame[0], (byte) 0x5B, id, body);
            }
            case ID_NV_WRITE:
                nvKeys.put(readU16(payload, 0), Arrays.copyOfRange(payload, 2, payload.length));
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0});
            case ID_NV_RECLAIM: {
                // Hands out a free NV key; the app reads a non-zero first byte as success.
                int key;
                synchronized (this) {
                    key = nextNvKey++;
                }
                nvKeys.put(key, new byte[0]);
                return frame(frame[0], (byte) 0x5B, id, new byte[]{(byte) key, (byte) (key >> 8)});
            }
            default: {
                // Status 0, then the value the command carried, as a setting is confirmed.
                byte[] body = new byte[payload.length + 1];
                System.arraycopy(payload, 0, body, 1, payload.length);
                return frame(frame[0], (byte) 0x5B, id, body);
            }
        }
    }

    /**
     * Puts an NV value as text, the way names are stored.
     */
    public void putText(int key, String text) {
        nvKeys.put(key, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Answers what arrives on in through out until in ends, on its own thread.
     */
    public Thread serve(final InputStream in, final OutputStream out) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int count;
                while ((count = in.read(buffer)) > 0) {
                    for (byte[] answer : receive(Arrays.copyOf(buffer, count))) {
                        out.write(answer);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // The app closed the link.
            }
        }, "LorvevelHeadset");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    static int readU16(byte[] data, int offset) {
        return data.length < offset + 2 ? 0 : (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    static byte[] frame(byte head, byte type, int id, byte[] body) {
        byte[] frame = new byte[6 + body.length];
        frame[0] = head;
        frame[1] = type;
        frame[2] = (byte) (body.length + 2);
        frame[3] = (byte) ((body.length + 2) >> 8);
        frame[4] = (byte) id;
        frame[5] = (byte) (id >> 8);
        System.arraycopy(body, 0, frame, 6, body.length);
        return frame;
    }
}
