package btinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Bluetooth information as exchanged with opcode 0x31: a version byte followed by
 * its items, each {@code [length][type][value]}.
 */
public class BtInfoList {
    public int version;
    public List items = new ArrayList<BtInfoItem>();

    /** Reads the version and the items; a short or broken item ends the list. */
    public void parse(byte[] data) {
        items = new ArrayList<BtInfoItem>();
        if (data == null || data.length == 0) {
            return;
        }
        version = data[0] & 0xFF;
        int i = 1;
        while (i + 2 <= data.length) {
            int len = data[i] & 0xFF;
            if (len < 1 || i + 1 + len > data.length) {
                break;
            }
            byte[] value = new byte[len - 1];
            System.arraycopy(data, i + 2, value, 0, value.length);
            items.add(new BtInfoItem(data[i + 1], value));
            i += 1 + len;
        }
    }

    @Override
    public String toString() {
        return "BtInfoList{version=" + version + ", items=" + items + '}';
    }
}
