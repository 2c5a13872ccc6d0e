package com.lorvevel.sdk.api.message;

import java.util.ArrayList;

/**
 * The device's group chat list: how many groups it holds at most and now, and the entries.
 */
public class LorvevelGroupChatListInfo {
    public byte maxGroupNum;
    public byte currentGroupNum;
    public ArrayList<LorvevelGroupChatInfo> groups;

    public LorvevelGroupChatListInfo() {
    }

    public LorvevelGroupChatListInfo(byte maxGroupNum, byte currentGroupNum, ArrayList<LorvevelGroupChatInfo> groups) {
        this.maxGroupNum = maxGroupNum;
        this.currentGroupNum = currentGroupNum;
        this.groups = groups;
    }
}
