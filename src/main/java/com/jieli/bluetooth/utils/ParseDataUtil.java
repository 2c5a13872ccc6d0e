package com.jieli.bluetooth.utils;

import attr.AttrItem;

import java.util.ArrayList;
import java.util.List;

import voice.TlvEntry;

/**
 * Splits the attribute data of the system-information commands: TLV entries
 * {@code [length][type][value]} (the length counts the type byte), and the storage attribute's
 * list of storages, one type byte each.
 */
public final class ParseDataUtil {
    private ParseDataUtil() {
    }

    /** The entries in order; a zero length or an entry running past the end ends the list. */
    public static List<TlvEntry> coverParamDataToAttrBeans(byte[] data) {
        List<TlvEntry> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        int i = 0;
        while (i + 2 <= data.length) {
            int len = data[i] & 0xFF;
            if (len < 1 || i + 1 + len > data.length) {
                break;
            }
            byte[] value = new byte[len - 1];
            System.arraycopy(data, i + 2, value, 0, value.length);
            list.add(new TlvEntry(data[i + 1], value));
            i += 1 + len;
        }
        return list;
    }

    public static List<AttrItem> coverAttrBeanDataToSdCardBean(byte[] data) {
        List<AttrItem> items = new ArrayList<>();
        if (data != null) {
            for (byte type : data) {
                items.add(new AttrItem(type & 0xFF));
            }
        }
        return items;
    }
}
