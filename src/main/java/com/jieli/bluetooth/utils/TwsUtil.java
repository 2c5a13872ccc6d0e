package com.jieli.bluetooth.utils;

import bond.BondProfileInfo;
import command.AdvInfoPayload;
import d8.c_2;
import response.CommandInfoAdv;

/**
 * Conversions of the ADV/TWS broadcast (opcode 0xC2) into the per-device ADV info the store keeps:
 * leftId and rightId carry the level of an online earbud (0 when offline), so both positive means
 * the TWS pair is connected. A negative number or null means not reported.
 */
public final class TwsUtil {
    private TwsUtil() {
    }

    public static BondProfileInfo convertBroadcastFromAdvInfo(AdvInfoPayload info) {
        return new BondProfileInfo();
    }

    public static c_2 convertADVInfoFromBroadcast(AdvInfoPayload info) {
        c_2 adv = new c_2();
        if (info == null) {
            return adv;
        }
        adv.d = info.vendorId;
        adv.e = info.productId;
        adv.p = info.uid;
        adv.s = info.majorVer;
        adv.t = info.minorVer;
        adv.r = info.address;
        adv.leftId = info.leftOnline ? info.leftBattery : 0;
        adv.rightId = info.rightOnline ? info.rightBattery : 0;
        adv.f = info.caseOnline ? info.caseBattery : 0;
        adv.m = info.leftOnline;
        adv.o = info.rightOnline;
        adv.q = info.caseOnline;
        return adv;
    }

    /** The ADV info a device answers to opcode 0xC1: sides A, B and C are left, right and case. */
    public static c_2 convertADVInfoFromResponse(CommandInfoAdv info) {
        c_2 adv = new c_2();
        if (info == null) {
            return adv;
        }
        adv.d = info.bleVid;
        adv.e = info.blePid;
        adv.p = info.bleUid;
        adv.r = info.deviceName;
        adv.leftId = info.onlineA ? info.levelA : 0;
        adv.rightId = info.onlineB ? info.levelB : 0;
        adv.f = info.onlineC ? info.levelC : 0;
        adv.m = info.onlineA;
        adv.o = info.onlineB;
        adv.q = info.onlineC;
        return adv;
    }

    public static boolean equalsADVInfo(c_2 a, c_2 b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.d == b.d && a.e == b.e && a.f == b.f && a.p == b.p && a.s == b.s && a.t == b.t
                && a.leftId == b.leftId && a.rightId == b.rightId && a.m == b.m && a.o == b.o
                && a.q == b.q && (a.r == null ? b.r == null : a.r.equals(b.r));
    }

    /** A copy of old with every value that update reports. */
    public static c_2 mergeADVInfo(c_2 old, c_2 update) {
        c_2 merged = new c_2();
        if (old != null) {
            copy(old, merged, false);
        }
        if (update != null) {
            copy(update, merged, true);
        }
        return merged;
    }

    private static void copy(c_2 from, c_2 to, boolean reportedOnly) {
        if (!reportedOnly || from.d >= 0) to.d = from.d;
        if (!reportedOnly || from.e >= 0) to.e = from.e;
        if (!reportedOnly || from.f >= 0) to.f = from.f;
        if (!reportedOnly || from.p >= 0) to.p = from.p;
        if (!reportedOnly || from.s >= 0) to.s = from.s;
        if (!reportedOnly || from.t >= 0) to.t = from.t;
        if (!reportedOnly || from.leftId >= 0) to.leftId = from.leftId;
        if (!reportedOnly || from.rightId >= 0) to.rightId = from.rightId;
        if (!reportedOnly || from.r != null) to.r = from.r;
        if (!reportedOnly || from.u != null) to.u = from.u;
        if (!reportedOnly || from.v != null) to.v = from.v;
        to.m = from.m;
        to.o = from.o;
        to.q = from.q;
    }
}
