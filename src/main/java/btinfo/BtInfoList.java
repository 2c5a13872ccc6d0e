package btinfo;

import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import voice.TlvEntry;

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
        for (TlvEntry entry : ParseDataUtil.coverParamDataToAttrBeans(Arrays.copyOfRange(data, 1, data.length))) {
            items.add(new BtInfoItem(entry.tag, entry.value));
        }
    }

    @Override
    public String toString() {
        return "BtInfoList{version=" + version + ", items=" + items + '}';
    }
}
