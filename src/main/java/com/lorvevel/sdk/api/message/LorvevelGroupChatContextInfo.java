/*
 * Holds a group chat's stored ids and keys as a read-only value: the constructor takes all nine
 * fields, and only getters follow. Byte arrays are kept by reference, so a caller that later
 * changes an array it passed in changes this object too.
 */
package com.lorvevel.sdk.api.message;

/**
 * The keys and ids of a group chat, as stored on the device.
 */
public class LorvevelGroupChatContextInfo {
    private int groupId;
    private short groupIdaType;
    private byte[] groupIda;
    private byte[] giv;
    private byte[] gskd;
    private byte[] groupIrk;
    private byte[] groupKey;
    /**
     * Held as an int, unlike the other key material, which is kept as byte arrays.
     */
    private int aaPrime;
    private byte[] groupName;

    public LorvevelGroupChatContextInfo(int groupId, short groupIdaType, byte[] groupIda, byte[] giv, byte[] gskd, byte[] groupIrk, byte[] groupKey, int aaPrime, byte[] groupName) {
        this.groupId = groupId;
        this.groupIdaType = groupIdaType;
        this.groupIda = groupIda;
        this.giv = giv;
        this.gskd = gskd;
        this.groupIrk = groupIrk;
        this.groupKey = groupKey;
        this.aaPrime = aaPrime;
        this.groupName = groupName;
    }

    public short getGroupIdaType() {
        return groupIdaType;
    }

    public byte[] getGroupIda() {
        return groupIda;
    }

    public byte[] getGiv() {
        return giv;
    }

    public byte[] getGskd() {
        return gskd;
    }

    public byte[] getGroupIrk() {
        return groupIrk;
    }

    public byte[] getGroupKey() {
        return groupKey;
    }

    public int getAaPrime() {
        return aaPrime;
    }

    public byte[] getGroupName() {
        return groupName;
    }
}
