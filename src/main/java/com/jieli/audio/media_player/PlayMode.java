/*
 * Play modes, each carrying an integer code for converting to and from int. getPlayMode does a
 * linear search, so getPlayMode(3) gives ALL_RANDOM and an unknown code such as 9 gives NONE.
 */
package com.jieli.audio.media_player;

public enum PlayMode {
    /**
     * null
     */
    NONE(0),

    /**
     * 单曲循环
     */
    ONE_LOOP(1),
    /**
     * 列表循环
     */
    ALL_LOOP(2),

    /**
     * 随机循环
     */
    ALL_RANDOM(3),
    /**
     * 顺序播放
     */
    SEQUENCE(4),
    /**
     * 文件夹循环
     */
    FOLDER_LOOP(5),
    /**
     * 设备循环
     */
    DEVICE_LOOP(6),
    ;

    PlayMode(int i) {
        this.value = i;
    }

    public static PlayMode getPlayMode(int i) {
        for (PlayMode playMode : values()) if (playMode.getValue() == i) return playMode;
        return NONE;
    }


    public int getValue() {
        return this.value;
    }

    int value;
}
