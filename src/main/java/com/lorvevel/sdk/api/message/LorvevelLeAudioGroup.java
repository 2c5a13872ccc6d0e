package com.lorvevel.sdk.api.message;

/**
 * An LE Audio broadcast group: its sync status and subgroups.
 */
public class LorvevelLeAudioGroup {
    public byte syncStatus;
    public LorvevelLeAudioSubGroup[] subGroups;
}
