package com.jieli.bluetooth.utils;

import java.util.ArrayList;
import java.util.List;

import attr.AttrItem;
import voice.TlvEntry;

/**
 * Decoders of RCSP attribute data: the TLV list of a system-info reply and the storage list it
 * carries.
 */
public final class ParseDataUtil {
    private ParseDataUtil() {
    }

    /**
     * Walks [len][type][len - 1 value bytes] entries. A zero length or an entry running past the
     * end stops the walk; the entries read before it are kept.
     */
    public static List<TlvEntry> coverParamDataToAttrBeans(byte[] data) {
        List<TlvEntry> list = new ArrayList<>();
        if (data == null) return list;
        int index = 0;
        while (index + 2 <= data.length) {
            int len = data[index] & 0xFF;
            if (len == 0 || index + 1 + len > data.length) break;
            byte[] value = new byte[len - 1];
            System.arraycopy(data, index + 2, value, 0, value.length);
            list.add(new TlvEntry(data[index + 1], value));
            index += 1 + len;
        }
        return list;
    }

    /** One storage per byte: its attribute type. */
    public static List<AttrItem> coverAttrBeanDataToSdCardBean(byte[] data) {
        List<AttrItem> list = new ArrayList<>();
        if (data == null) return list;
        for (byte b : data) {
            list.add(new AttrItem(b & 0xFF));
        }
        return list;
    }
}
