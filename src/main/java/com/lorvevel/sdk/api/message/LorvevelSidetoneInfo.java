/*
 * Holds a sidetone on/off flag and level, set once in the constructor and read through two
 * getters.
 */
package com.lorvevel.sdk.api.message;

/**
 * Sidetone switch and level.
 */
public class LorvevelSidetoneInfo {
    private boolean on;
    private short level;

    public LorvevelSidetoneInfo(boolean on, short level) {
        this.on = on;
        this.level = level;
    }

    public boolean isOn() {
        return on;
    }

    public short getLevel() {
        return level;
    }
}
