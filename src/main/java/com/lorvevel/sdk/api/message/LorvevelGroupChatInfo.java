/*
 * Holds one entry of the group chat list as public, mutable fields set by the constructor. The
 * four leading byte parameters (role, groupIndex, packed, state) can be swapped without a compile
 * error, and the arrays are stored by reference.
 */
package com.lorvevel.sdk.api.message;

/**
 * One group chat entry of the device's list.
 */
public class LorvevelGroupChatInfo {
    public byte role;
    public byte groupIndex;
    public byte packed;
    public byte state;
    public int localGcid;
    public int gchGcid;
    public byte maxSpeaker;
    public byte addressType;
    public byte[] address;
    public byte[] reserved;
    public byte[] groupName;

    public LorvevelGroupChatInfo(byte role, byte groupIndex, byte packed, byte state, int localGcid, int gchGcid, byte maxSpeaker, byte addressType, byte[] address, byte[] reserved, byte[] groupName) {
        this.role = role;
        this.groupIndex = groupIndex;
        this.packed = packed;
        this.state = state;
        this.localGcid = localGcid;
        this.gchGcid = gchGcid;
        this.maxSpeaker = maxSpeaker;
        this.addressType = addressType;
        this.address = address;
        this.reserved = reserved;
        this.groupName = groupName;
    }
}
