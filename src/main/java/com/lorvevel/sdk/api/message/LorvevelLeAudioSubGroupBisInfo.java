package com.lorvevel.sdk.api.message;

/**
 * One BIS of an LE Audio subgroup.
 */
public class LorvevelLeAudioSubGroupBisInfo {
    public byte index;
    public byte[] channelCodecData;
}
