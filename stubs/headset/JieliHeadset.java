package headset;

import com.jieli.bluetooth.impl.NativeAuth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/*
 * Stand-in for a JieLi RCSP headset (the device is not rebuilt). It sits behind the phone's link:
 * the example feeds it what the app writes (an RFCOMM socket's output, or GATT writes on ae01) and
 * sends its answers back through a Link (the socket's input, or ae02 notifications). It plays the
 * device side of the auth exchange (with the NativeAuth stand-in) and answers RCSP frames
 * FE DC BA | flag | opCode | len(2) | body | EF (flag bit7 command, bit6 reply wanted; command
 * body = SN + params, reply body = status + SN + data), computed from each request:
 * 0x03 target info (the TLVs its mask asks for), 0x07 / 0x08 EQ get / set, 0x0B link switch,
 * 0xFF custom command echo (a headset frame in it is answered, type 0x5B with the same id and
 * status 0, in a custom command of the headset's own), and the OTA opcodes 0xE1-0xE4 before it requests the firmware
 * blocks (0xE5) itself and reports the result (0xE6) and reboot (0xE7).
 */
public final class JieliHeadset {
    /** Where the headset's bytes go: the app's side of the link. */
    public interface Link {
        void send(byte[] data);
    }

    private static final int HEAD_LEN = 7;
    /** Attribute type of the EQ in the public (0xFF) function's system info. */
    public static final int ATTR_EQ = 4;
    public static final int OTA_BLOCK_LEN = 256;

    private final byte[] edrAddress;
    private final Link link;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private byte[] appChallenge;
    private byte[] ownChallenge;
    private boolean authPassed;
    private int sequence;

    public final int vid = 0x05D6;
    public final int pid = 0x0001;
    public final int firmwareVersion = 0x0102;
    public int eqMode;
    public byte[] eqGains = new byte[10];
    /** The parameters (tag and body) of the custom commands (0xFF) the app sent. */
    public final java.util.List<byte[]> customCommands = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The statuses of the app's replies to the answers (0xFF) the headset sent. */
    public final java.util.List<Integer> customAnswerStatuses = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int customAnswerSn = -1;
    /** Firmware bytes received through 0xE5 replies. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int otaOffset = -1;
    private int otaSn = -1;

    public JieliHeadset(String edrAddress, Link link) {
        this.edrAddress = addressBytes(edrAddress);
        this.link = link;
    }

    /** Serves an SPP link: reads the app's bytes until the stream ends, on a daemon thread. */
    public static JieliHeadset serve(String edrAddress, InputStream fromApp, final OutputStream toApp) {
        final JieliHeadset headset = new JieliHeadset(edrAddress, data -> {
            try {
                toApp.write(data);
                toApp.flush();
            } catch (IOException ignored) {
                // the app closed the link
            }
        });
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            int n = 0;
            while (n >= 0) {
                try {
                    n = fromApp.read(buf);
                    if (n > 0) {
                        headset.onReceive(Arrays.copyOf(buf, n));
                    }
                } catch (IOException e) {
                    // A pipe fails its reader once the app thread that last wrote to it has ended
                    // (an update's command thread); a link does not: it lasts until the app closes it.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }, "JieliHeadset");
        reader.setDaemon(true);
        reader.start();
        return headset;
    }

    public synchronized boolean isAuthPassed() {
        return authPassed;
    }

    /** Bytes the app wrote on the link. */
    public synchronized void onReceive(byte[] data) {
        if (!authPassed) {
            onAuthData(data);
            return;
        }
        rx.write(data, 0, data.length);
        byte[] buf = rx.toByteArray();
        int start = 0;
        while (true) {
            int head = indexOfHead(buf, start);
            if (head < 0 || buf.length - head < HEAD_LEN + 1) {
                start = head < 0 ? Math.max(start, buf.length - 2) : head;
                break;
            }
            int len = ((buf[head + 5] & 0xFF) << 8) | (buf[head + 6] & 0xFF);
            int end = head + HEAD_LEN + len;
            if (end >= buf.length) {
                start = head;
                break;
            }
            if ((buf[end] & 0xFF) == 0xEF) {
                onFrame(buf[head + 3] & 0xFF, buf[head + 4] & 0xFF, Arrays.copyOfRange(buf, head + HEAD_LEN, end));
                start = end + 1;
            } else {
                start = head + 1;
            }
        }
        rx.reset();
        rx.write(buf, start, buf.length - start);
    }

    private void onAuthData(byte[] data) {
        if (data.length == 17 && data[0] == NativeAuth.TYPE_RANDOM) {
            appChallenge = data;
            link.send(NativeAuth.getEncryptedAuthData(data));
            ownChallenge = NativeAuth.getRandomAuthData();
            link.send(ownChallenge);
        } else if (data.length == 17 && data[0] == NativeAuth.TYPE_ENCRYPTED && ownChallenge != null
                && Arrays.equals(data, NativeAuth.getEncryptedAuthData(ownChallenge))) {
            authPassed = appChallenge != null;
            if (authPassed) {
                link.send(NativeAuth.AUTH_PASS.clone());
            }
        }
    }

    private void onFrame(int flag, int opCode, byte[] body) {
        boolean isCommand = (flag & 0x80) != 0;
        if (!isCommand) {
            onResponse(opCode, body);
            return;
        }
        boolean wantsReply = (flag & 0x40) != 0;
        int sn = body.length > 0 ? body[0] & 0xFF : 0;
        byte[] param = body.length > 1 ? Arrays.copyOfRange(body, 1, body.length) : new byte[0];
        int status = 0;
        byte[] data;
        switch (opCode) {
            case 0x03:
                data = targetInfo(param.length >= 4 ? toInt(param, 0, 4) : -1);
                break;
            case 0x07:
                data = systemInfo(param);
                break;
            case 0x08:
                data = new byte[0];
                status = setSystemInfo(param) ? 0 : 1;
                break;
            case 0x0B:
            case 0xE3:
            case 0xE4:
                data = new byte[]{0};
                break;
            case 0xFF:
                customCommands.add(param);
                data = param;
                break;
            case 0xE1:
                data = new byte[6];
                break;
            case 0xE2:
                data = new byte[]{0};
                break;
            default:
                status = 2;
                data = new byte[0];
                break;
        }
        if (wantsReply) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(status);
            reply.write(sn);
            reply.write(data, 0, data.length);
            link.send(frame(0x00, opCode, reply.toByteArray()));
        }
        if (opCode == 0xE3 && status == 0) {
            firmware.reset();
            otaOffset = 0;
            requestBlock();
        }
        // param: the tag, then the frame 05 5A len(2) id(2) ...
        if (opCode == 0xFF && param.length >= 7 && param[1] == 0x05 && param[2] == 0x5A) {
            byte[] answer = {0, 0x05, 0x5B, 0x03, 0x00, param[5], param[6], 0};
            customAnswerSn = sendCommand(0xFF, answer, true);
        }
    }

    /** A reply from the app: only firmware blocks (0xE5) and answers (0xFF) are awaited. */
    private void onResponse(int opCode, byte[] body) {
        if (opCode == 0xFF && body.length >= 2 && (body[1] & 0xFF) == customAnswerSn) {
            customAnswerStatuses.add(body[0] & 0xFF);
            return;
        }
        if (opCode != 0xE5 || otaOffset < 0 || body.length < 2 || (body[1] & 0xFF) != otaSn) return;
        int status = body[0] & 0xFF;
        byte[] block = Arrays.copyOfRange(body, 2, body.length);
        if (status == 0) {
            firmware.write(block, 0, block.length);
            otaOffset += block.length;
        }
        if (status == 0 && block.length == OTA_BLOCK_LEN) {
            requestBlock();
            return;
        }
        otaOffset = -1;
        sendCommand(0xE6, new byte[]{(byte) (status == 0 ? 0 : 1)}, false);
        sendCommand(0xE7, new byte[]{0}, false);
    }

    private void requestBlock() {
        byte[] param = new byte[6];
        putInt(param, 0, otaOffset, 4);
        putInt(param, 4, OTA_BLOCK_LEN, 2);
        otaSn = sendCommand(0xE5, param, true);
    }

    private int sendCommand(int opCode, byte[] param, boolean wantsReply) {
        int sn = sequence;
        sequence = (sequence + 1) & 0xFF;
        byte[] body = new byte[param.length + 1];
        body[0] = (byte) sn;
        System.arraycopy(param, 0, body, 1, param.length);
        link.send(frame(0x80 | (wantsReply ? 0x40 : 0), opCode, body));
        return sn;
    }

    /** TLVs [len][type][value] for each type whose bit the mask sets (-1: all). */
    private byte[] targetInfo(int mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ((mask & 1) != 0) tlv(out, 0, new byte[]{0x21});
        if ((mask & (1 << 2)) != 0) {
            byte[] edr = Arrays.copyOf(edrAddress, 8);
            edr[6] = 0;
            edr[7] = 0;
            tlv(out, 2, edr);
        }
        if ((mask & (1 << 5)) != 0) tlv(out, 5, new byte[]{(byte) (firmwareVersion >> 8), (byte) firmwareVersion});
        if ((mask & (1 << 6)) != 0) tlv(out, 6, new byte[]{0});
        if ((mask & (1 << 10)) != 0) {
            byte[] ids = new byte[6];
            putInt(ids, 0, vid, 2);
            putInt(ids, 2, pid, 2);
            putInt(ids, 4, 0, 2);
            tlv(out, 10, ids);
        }
        if ((mask & (1 << 13)) != 0) {
            byte[] mtu = new byte[4];
            putInt(mtu, 0, 512, 2);
            putInt(mtu, 2, 512, 2);
            tlv(out, 13, mtu);
        }
        return out.toByteArray();
    }

    /** Get sys info: function byte + 4-byte attribute mask; answers function + the EQ TLV. */
    private byte[] systemInfo(byte[] param) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int function = param.length > 0 ? param[0] & 0xFF : 0xFF;
        out.write(function);
        int mask = param.length >= 5 ? toInt(param, 1, 4) : -1;
        if (function == 0xFF && (mask & (1 << ATTR_EQ)) != 0) {
            byte[] value = new byte[eqGains.length + 1];
            value[0] = (byte) eqMode;
            System.arraycopy(eqGains, 0, value, 1, eqGains.length);
            tlv(out, ATTR_EQ, value);
        }
        return out.toByteArray();
    }

    /** Set sys info: function byte + TLVs; an EQ TLV carries the mode and one gain per band. */
    private boolean setSystemInfo(byte[] param) {
        if (param.length < 1 || (param[0] & 0xFF) != 0xFF) return false;
        int i = 1;
        boolean set = false;
        while (i + 2 <= param.length) {
            int len = param[i] & 0xFF;
            if (len == 0 || i + 1 + len > param.length) return false;
            if ((param[i + 1] & 0xFF) == ATTR_EQ && len >= 2) {
                eqMode = param[i + 2];
                eqGains = Arrays.copyOfRange(param, i + 3, i + 1 + len);
                set = true;
            }
            i += 1 + len;
        }
        return set;
    }

    public static byte[] frame(int flag, int opCode, byte[] body) {
        byte[] out = new byte[HEAD_LEN + body.length + 1];
        out[0] = (byte) 0xFE;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xBA;
        out[3] = (byte) flag;
        out[4] = (byte) opCode;
        putInt(out, 5, body.length, 2);
        System.arraycopy(body, 0, out, HEAD_LEN, body.length);
        out[out.length - 1] = (byte) 0xEF;
        return out;
    }

    private static void tlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(value.length + 1);
        out.write(type);
        out.write(value, 0, value.length);
    }

    private static int indexOfHead(byte[] buf, int from) {
        for (int i = from; i + 2 < buf.length; i++) {
            if ((buf[i] & 0xFF) == 0xFE && (buf[i + 1] & 0xFF) == 0xDC && (buf[i + 2] & 0xFF) == 0xBA) return i;
        }
        return -1;
    }

    private static int toInt(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = offset; i < offset + len; i++) value = (value << 8) | (data[i] & 0xFF);
        return value;
    }

    private static void putInt(byte[] data, int offset, int value, int len) {
        for (int i = 0; i < len; i++) data[offset + i] = (byte) (value >> (8 * (len - 1 - i)));
    }

    private static byte[] addressBytes(String address) {
        byte[] out = new byte[6];
        String[] parts = address.split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }
}
