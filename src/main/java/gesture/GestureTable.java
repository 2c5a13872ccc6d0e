package gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture table of the key map NV keys (0xF2D6 for the agent's actions, 0xF2EF for the
 * peer's): one two-byte entry per gesture, [gesture id][action id]. The static flags carry the
 * calling request's mode in; every mode reads and writes the same entries. A device with no key
 * map setting has no entries.
 */
public final class GestureTable {
    public static boolean relay;
    public static boolean extendedMode;
    public static boolean altMode;
    public static boolean dynamicMode;
    public static boolean leftFlag;
    public static boolean rightFlag;
    public static boolean legacyFormat;
    public static boolean rawFormat;

    private GestureTable() {
    }

    public static ArrayList defaultGestures() {
        return new ArrayList();
    }

    public static ArrayList parseGestures(byte[] data) {
        ArrayList entries = new ArrayList();
        for (int i = 0; i + 1 < data.length; i += 2) {
            entries.add(new GestureEntry(data[i] & 0xFF, data[i + 1] & 0xFF));
        }
        return entries;
    }

    public static byte[] encodeActions(List entries) {
        byte[] data = new byte[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            GestureEntry entry = (GestureEntry) entries.get(i);
            data[i * 2] = (byte) entry.gestureId;
            data[i * 2 + 1] = (byte) entry.actionId;
        }
        return data;
    }

    public static byte[] encodePeerActions(List entries) {
        return encodeActions(entries);
    }

    /** The peer table (0xF2EF) as DeviceControlImpl names it. */
    public static byte[] encode(List entries) {
        return encodePeerActions(entries);
    }

    /** The action table (0xF2D6) as DeviceControlImpl names it. */
    public static byte[] toBytes(List entries) {
        return encodeActions(entries);
    }
}
