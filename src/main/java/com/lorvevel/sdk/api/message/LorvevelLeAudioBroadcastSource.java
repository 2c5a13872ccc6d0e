/*
 * Describes a scanned LE Audio broadcast source as public fields. addr and addrStr are separate
 * fields, so nothing keeps the text form in step with the bytes.
 */
package com.lorvevel.sdk.api.message;

/**
 * An LE Audio broadcast source found by a scan.
 */
public class LorvevelLeAudioBroadcastSource {
    public byte scanStatus;
    public byte addrType;
    public byte[] addr;
    public String addrStr;
    public byte advertisingSid;
    public byte rssi;
    public LorvevelPBPInfo pbpInfo;

    public byte[] getAddr() {
        return addr;
    }

    public byte getAddrType() {
        return addrType;
    }

    public byte getAdvertisingSid() {
        return advertisingSid;
    }
}
