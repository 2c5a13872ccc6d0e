package headset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for a Lorvevel headset, a device that is not rebuilt. It sits behind Robolectric's
 * Bluetooth shadows: serve() reads what the app writes to the RFCOMM socket and writes the answers
 * back. Frames are [head][type][length LE of the rest][id LE][payload]; each 0x5A command is
 * answered by a 0x5B frame with the same id, computed from the request: NV keys hold what was
 * written to them (the name, EQ and key-map settings live there), 0x0D00 lists the partner, and a
 * 0x0D01 relay is answered by the partner earbud as a 0x5D frame. The firmware update commands
 * work on a flash image held in 4 KB blocks (blank bytes read 0xFF): erase clears blocks, the
 * hash is the SHA-256 of the bytes held, the erase status a bitmap of blank blocks. What the app
 * writes arrives at a Bluetooth link's pace, about 50 KB/s.
 */
public final class LorvevelHeadset {
    public static final int ID_NV_READ = 0x0A00;
    public static final int ID_NV_WRITE = 0x0A01;
    public static final int ID_NV_RECLAIM = 0x0A03;
    public static final int ID_DESTINATIONS = 0x0D00;
    public static final int ID_RELAY = 0x0D01;
    public static final int ID_CHIP_NAME = 0x0301;
    public static final int ID_NVDM_VERSION = 0x0302;
    public static final int ID_DEVICE_ROLE = 0x0303;
    public static final int ID_DEVICE_TYPE = 0x0304;
    public static final int ID_BATTERY = 0x0CD6;
    public static final int ID_FW_VERSION = 0x1C07;
    public static final int ID_PARTITIONS = 0x1C00;
    public static final int ID_STATE_QUERY = 0x1C04;
    public static final int ID_STATE_WRITE = 0x1C06;
    public static final int ID_CANCEL = 0x1C03;
    public static final int ID_INTEGRITY = 0x1C01;
    public static final int ID_IMAGE_NAME = 0x1C1C;
    public static final int ID_PROGRAM = 0x0402;
    public static final int ID_SET_MODULE = 0x0900;
    public static final int ID_FEATURE_CAPABILITY = 0x0E30;
    public static final int ID_GET_MODULE = 0x0901;
    public static final int NV_AUDIO_PATHS = 0xE300;
    public static final int NV_PEQ_SUBSETS = 0xE310;
    public static final int ID_ERASE = 0x0404;
    public static final int ID_HASH = 0x0431;
    public static final int ID_ERASE_STATUS = 0x0433;
    public static final int NV_DEFAULT_NAME = 0xF202;
    public static final int NV_USER_NAME = 0xF203;
    public static final int NV_DEVICE_INFO = 0x1003;
    /** The same record under the key the AB155x controls read. */
    public static final int NV_DEVICE_INFO_155X = 0xF500;
    /** Answers that come as indications (0x5D) rather than responses. */
    private static final Set<Integer> INDICATED = new HashSet<>(Arrays.asList(
            0x0404, 0x0430, 0x0431, 0x0433, 0x0402, 0x0A0B, 0x0CD6, 0x0CD7, 0x0E13, 0x1C01, 0x1C07, 0x1C08, 0x1C0A, 0x1C12, 0x1C13));
    /** NV key of the earbud's side; its read answers [status][..][..][channel]. */
    public static final int NV_CHANNEL = 0xF2B5;
    public static final int ID_BOTH_STATES = 0x1C12;
    private static final int BLOCK = 4096;
    /** What a Bluetooth link carries: about 50 KB/s. */
    private static final int LINK_BYTES_PER_MS = 50;

    public final String chipName;
    public final Map<Integer, byte[]> nvKeys = new ConcurrentHashMap<>();
    /** The other earbud, reached through relayed frames; null for a single device. */
    public final LorvevelHeadset partner;
    public final byte partnerId;
    public String version = "1.0.0";
    public byte nvdmVersion = 1;
    /** The agent's side: 2 right. */
    public byte agentChannel = 2;
    /** Role byte of the earbud the app is linked to: 0x40 the agent. */
    public byte role = 0x40;
    public int batteryLevel;
    public String imageName = "image.bin";
    /** The update state last written (0x1C06), 0xFFFF before any. */
    public int fotaState = 0xFFFF;
    /** The firmware partition: type, slot, address and length. */
    public byte partitionType = 0;
    public byte partitionSlot = 0;
    public long partitionAddress = 0x00020000L;
    public long partitionLength = 0x00040000L;
    /** The PEQ set in use (module 0 of 0x0900/0x0901). */
    public byte runningPeq;
    /** Flash image by 4 KB block number; a missing block is blank. */
    public final Map<Long, byte[]> flash = new ConcurrentHashMap<>();
    private int nextNvKey = 0xE001;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public LorvevelHeadset(String chipName, String name, boolean withPartner) {
        this.chipName = chipName;
        this.partner = withPartner ? new LorvevelHeadset(chipName, name, false) : null;
        this.partnerId = 1;
        this.batteryLevel = withPartner ? 80 : 75;
        putText(NV_DEFAULT_NAME, name);
        putText(NV_USER_NAME, name);
        // Two 20-byte fields: vendor and product.
        byte[] info = new byte[40];
        byte[] vendor = "Lorvevel".getBytes(StandardCharsets.UTF_8);
        byte[] product = chipName.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(vendor, 0, info, 0, Math.min(20, vendor.length));
        System.arraycopy(product, 0, info, 20, Math.min(20, product.length));
        nvKeys.put(NV_DEVICE_INFO, info);
        nvKeys.put(NV_DEVICE_INFO_155X, info);
        // One audio path whose PEQ subsets live in 0xE310, which lists two built-in sets.
        nvKeys.put(NV_AUDIO_PATHS, new byte[]{1, 0, 0, 0, 0x10, (byte) 0xE3});
        nvKeys.put(NV_PEQ_SUBSETS, new byte[]{2, 0, 1, 0, 1, 0, 1, (byte) 0xE4, 1, 0, 1, 0, 2, (byte) 0xE4});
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
                // Whatever the destination pair says, the partner answers.
                if (partner == null || payload.length < 8) {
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
                if (readU16(payload, 0) == NV_CHANNEL) {
                    return frame(frame[0], (byte) 0x5B, id, new byte[]{0, 0, 0, agentChannel});
                }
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
            case ID_CHIP_NAME:
                return frame(frame[0], (byte) 0x5B, id, withStatus(chipName.getBytes(StandardCharsets.US_ASCII)));
            case ID_NVDM_VERSION:
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0, nvdmVersion});
            case ID_DEVICE_ROLE:
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0, role});
            case ID_DEVICE_TYPE:
                // [status][flag][type]: type 2 earbuds with a partner, 1 a headset.
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0, 1, (byte) (partner != null ? 2 : 1)});
            case ID_FEATURE_CAPABILITY:
                // [status][the request's two leading bytes][status][feature bits: ANC sync mode]
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0, payload.length > 0 ? payload[0] : 0,
                        payload.length > 1 ? payload[1] : 0, 0, 0x01, 0, 0, 0});
            case ID_SET_MODULE:
                // Module 0 is the PEQ: [00 00][set index].
                if (readU16(payload, 0) == 0 && payload.length >= 3) {
                    runningPeq = payload[2];
                }
                return frame(frame[0], (byte) 0x5B, id, withStatus(payload));
            case ID_GET_MODULE:
                // Module 0 answers [00 00][status][set in use]; other modules echo.
                if (readU16(payload, 0) == 0 && payload.length >= 2) {
                    return frame(frame[0], (byte) 0x5B, id, new byte[]{0, 0, 0, runningPeq});
                }
                return frame(frame[0], (byte) 0x5B, id, withStatus(payload));
            case ID_BATTERY:
                // [status][role][level]
                return frame(frame[0], typeOf(id), id,
                        new byte[]{0, payload.length > 0 ? payload[0] : 0, (byte) batteryLevel});
            case ID_FW_VERSION: {
                // [status][role][length][version text], indicated by every chip, the AB155x ones too
                byte[] text = version.getBytes(StandardCharsets.UTF_8);
                byte[] body = new byte[text.length + 3];
                body[1] = payload.length > 0 ? payload[0] : 0;
                body[2] = (byte) text.length;
                System.arraycopy(text, 0, body, 3, text.length);
                return frame(frame[0], (byte) 0x5D, id, body);
            }
            case ID_PARTITIONS:
                // [status][count] then per partition [type][flag 0 = firmware][slot][address 4][length 4]
                return frame(frame[0], (byte) 0x5D, id, new byte[]{0, 1, partitionType, 0, partitionSlot,
                        (byte) partitionAddress, (byte) (partitionAddress >> 8), (byte) (partitionAddress >> 16),
                        (byte) (partitionAddress >> 24), (byte) partitionLength, (byte) (partitionLength >> 8),
                        (byte) (partitionLength >> 16), (byte) (partitionLength >> 24)});
            case ID_STATE_QUERY:
                if (isAb155x() && payload.length == 1 && payload[0] == 0) {
                    // AB155x partition query: [status][id][storage][address 4][length 4], then a
                    // second partition [id][address 4][length 4].
                    ByteArrayOutputStream table = new ByteArrayOutputStream();
                    table.write(0);
                    table.write(partitionSlot);
                    table.write(partitionType);
                    table.write(u32(partitionAddress), 0, 4);
                    table.write(u32(partitionLength), 0, 4);
                    table.write(partitionSlot + 1);
                    table.write(u32(partitionAddress + partitionLength), 0, 4);
                    table.write(u32(partitionLength), 0, 4);
                    return frame(frame[0], (byte) 0x5B, id, table.toByteArray());
                }
                return frame(frame[0], (byte) 0x5B, id, new byte[]{0, (byte) fotaState, (byte) (fotaState >> 8)});
            case ID_BOTH_STATES: {
                int partnerState = partner == null ? 0xFFFF : partner.fotaState;
                return frame(frame[0], typeOf(id), id, new byte[]{0, (byte) fotaState, (byte) (fotaState >> 8),
                        (byte) partnerState, (byte) (partnerState >> 8)});
            }
            case 0x1C13:
                // Both buds' states at once: [agent state LE2][partner state LE2].
                fotaState = readU16(payload, 0);
                if (partner != null) {
                    partner.fotaState = readU16(payload, 2);
                }
                return frame(frame[0], typeOf(id), id, new byte[]{0});

            case ID_INTEGRITY:
                // A checked image is complete: the state reads 0x0311 until a state is written.
                fotaState = 0x0311;
                return frame(frame[0], typeOf(id), id, withStatus(payload));
            case ID_ROLE_SWITCH: {
                // Answered, then the partner takes the agent's role and the link drops (serve);
                // a headset with no partner refuses it (status 1).
                handingOver = partner != null;
                byte[] body = withStatus(payload);
                body[0] = (byte) (handingOver ? 0 : 1);
                return frame(frame[0], typeOf(id), id, body);
            }
            case ID_CANCEL:
                // The AB1562 indicates its answer to a cancel; the later chips respond.
                return frame(frame[0], chipName.startsWith("AB1562") ? (byte) 0x5D : (byte) 0x5B, id, withStatus(payload));
            case ID_STATE_WRITE:
                fotaState = readU16(payload, 0);
                return frame(frame[0], typeOf(id), id, new byte[]{0});
            case ID_IMAGE_NAME: {
                byte[] text = imageName.getBytes(StandardCharsets.US_ASCII);
                return frame(frame[0], (byte) 0x5B, id, withStatus(Arrays.copyOf(text, text.length + 1)));
            }
            case ID_PROGRAM:
                // [count 1][type][slot][address 4][data]: written, then the header echoed.
                if (payload.length >= 7) {
                    bud(payload[2]).program(readU32(payload, 3), Arrays.copyOfRange(payload, 7, payload.length));
                }
                return frame(frame[0], typeOf(id), id, withStatus(Arrays.copyOf(payload, Math.min(7, payload.length))));
            case ID_ERASE:
                // [count] then per partition [type][slot][address 4][size 4]
                for (int i = 1; i + 10 <= payload.length; i += 10) {
                    bud(payload[i + 1]).erase(readU32(payload, i + 2), readU32(payload, i + 6));
                }
                return frame(frame[0], typeOf(id), id, withStatus(payload));
            case ID_HASH:
            case ID_ERASE_STATUS: {
                // [storage type][role][address 4][length 4]
                long address = readU32(payload, 2);
                long length = readU32(payload, 6);
                byte[] result = id == ID_HASH ? bud(payload[1]).sha256(address, length) : bud(payload[1]).eraseBitmap(address, length);
                byte[] echo = withStatus(Arrays.copyOf(payload, 10));
                byte[] body = Arrays.copyOf(echo, echo.length + result.length);
                System.arraycopy(result, 0, body, echo.length, result.length);
                return frame(frame[0], typeOf(id), id, body);
            }
            default:
                // Status 0, then the value the command carried, as a setting is confirmed.
                return frame(frame[0], typeOf(id), id, withStatus(payload));
        }
    }

    private static byte[] withStatus(byte[] payload) {
        byte[] body = new byte[payload.length + 1];
        System.arraycopy(payload, 0, body, 1, payload.length);
        return body;
    }

    /** Writes bytes into the flash image, as a firmware block does. */
    public void program(long address, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            long at = address + i;
            flash.computeIfAbsent(at / BLOCK, k -> {
                byte[] block = new byte[BLOCK];
                Arrays.fill(block, (byte) 0xFF);
                return block;
            })[(int) (at % BLOCK)] = data[i];
        }
    }

    private void erase(long address, long length) {
        for (long block = address / BLOCK; block * BLOCK < address + length; block++) {
            flash.remove(block);
        }
    }

    private byte readFlash(long at) {
        byte[] block = flash.get(at / BLOCK);
        return block == null ? (byte) 0xFF : block[(int) (at % BLOCK)];
    }

    private byte[] sha256(long address, long length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (long at = address; at < address + length; at++) {
                digest.update(readFlash(at));
            }
            return digest.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** [count LE 2][one bit per 4 KB block, 1 = blank, from the low bit of byte 0]. */
    private byte[] eraseBitmap(long address, long length) {
        int blocks = (int) ((length + BLOCK - 1) / BLOCK);
        int count = (blocks + 7) / 8;
        byte[] result = new byte[2 + count];
        result[0] = (byte) count;
        result[1] = (byte) (count >> 8);
        for (int i = 0; i < blocks; i++) {
            if (!flash.containsKey(address / BLOCK + i)) {
                result[2 + i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return result;
    }

    static long readU32(byte[] data, int offset) {
        if (data.length < offset + 4) {
            return 0;
        }
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8
                | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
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
                    // The bytes take the time a Bluetooth link takes to carry them.
                    Thread.sleep(count / LINK_BYTES_PER_MS);
                    for (byte[] answer : receive(Arrays.copyOf(buffer, count))) {
                        out.write(answer);
                        out.flush();
                    }
                    if (handingOver) {
                        handOver(out);
                        return;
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

    /**
     * The AB155x chips answer every command as a response (0x5B); the later ones send the
     * update and status answers as indications (0x5D).
     */
    private byte typeOf(int id) {
        return INDICATED.contains(id) && !isAb155x() ? (byte) 0x5D : (byte) 0x5B;
    }

    /** The app takes a chip name it does not know, the empty one included, for an AB155x. */
    private boolean isAb155x() {
        return chipName.isEmpty() || chipName.startsWith("AB155");
    }

    private static byte[] u32(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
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

    /** Role handover: the partner earbud becomes the agent the phone is linked to. */
    public static final int ID_ROLE_SWITCH = 0x0CD7;
    private volatile boolean handingOver;
    /** Run once the link dropped after a role handover, to let the phone link again. */
    public volatile Runnable onLinkDropped;

    /** The two earbuds swap what each holds (side, battery, update state, flash), then the link drops. */
    private void handOver(OutputStream out) throws java.io.IOException {
        handingOver = false;
        byte channel = agentChannel;
        agentChannel = (byte) (3 - channel);
        partner.agentChannel = channel;
        int level = batteryLevel;
        batteryLevel = partner.batteryLevel;
        partner.batteryLevel = level;
        int state = fotaState;
        fotaState = partner.fotaState;
        partner.fotaState = state;
        Map<Long, byte[]> image = new java.util.HashMap<>(flash);
        flash.clear();
        flash.putAll(partner.flash);
        partner.flash.clear();
        partner.flash.putAll(image);
        out.close();
        if (onLinkDropped != null) {
            onLinkDropped.run();
        }
    }

    /** The bud a flash command names by its role byte: 1 the partner, which the agent relays it to. */
    private LorvevelHeadset bud(byte role) {
        return role == 1 && partner != null ? partner : this;
    }
}
