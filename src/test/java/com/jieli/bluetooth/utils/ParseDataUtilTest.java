/*
 * Checks how ParseDataUtil walks a length, type, value byte array into TlvEntry objects, with the
 * length counting the type byte, and where that walk stops.
 */
package com.jieli.bluetooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import voice.TlvEntry;

public class ParseDataUtilTest {

    @Test
    public void tlvWalkReadsEntriesAndStopsAtATruncatedOne() {
        // [len 3][type 4][2 bytes] [len 1][type 7][no value] [len 5][type 9][only 1 byte left]
        byte[] data = {3, 4, 0x0A, 0x0B, 1, 7, 5, 9, 0x01};
        List<TlvEntry> list = ParseDataUtil.coverParamDataToAttrBeans(data);
        assertEquals(2, list.size());
        assertEquals(4, list.get(0).tag);
        assertArrayEquals(new byte[]{0x0A, 0x0B}, list.get(0).value);
        assertEquals(7, list.get(1).tag);
        assertEquals(0, list.get(1).value.length);
    }

    @Test
    public void zeroLengthEndsTheWalk() {
        // The first entry is length 2, type 1, value 0x55. The next length byte is 0, so the walk
        // ends there and the bytes after it yield nothing.
        byte[] data = {2, 1, 0x55, 0, 6, 3, 2, 1};
        assertEquals(1, ParseDataUtil.coverParamDataToAttrBeans(data).size());
    }
}
