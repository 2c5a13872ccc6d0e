package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/**
 * One subgroup of an LE Audio broadcast group.
 */
public class LorvevelLeAudioSubGroup {
    public byte index;
    public byte[] codecId;
    public LorvevelCodecConfig codecConfig;
    public HashMap<Integer, byte[]> metadata;
    public LorvevelLeAudioSubGroupBisInfo[] bisInfos;
}
