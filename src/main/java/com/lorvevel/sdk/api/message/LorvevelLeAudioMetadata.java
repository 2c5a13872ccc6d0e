package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/**
 * Metadata of one LE Audio subgroup, keyed by type.
 */
public class LorvevelLeAudioMetadata {
    public byte subGroupId;
    public HashMap<Integer, byte[]> metadata;

    public LorvevelLeAudioMetadata(byte subGroupId, HashMap<Integer, byte[]> metadata) {
        this.subGroupId = subGroupId;
        this.metadata = metadata;
    }
}
