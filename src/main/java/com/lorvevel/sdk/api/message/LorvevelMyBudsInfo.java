/*
 * A mutable holder of two int codes. Both start at 0 until their setters run, and neither has a
 * range check.
 */
package com.lorvevel.sdk.api.message;

/**
 * Find-my-buds: the side that rings and how.
 */
public class LorvevelMyBudsInfo {
    private int targetDeviceChannel;
    private int behavior;

    public void setTargetDeviceChannel(int targetDeviceChannel) {
        this.targetDeviceChannel = targetDeviceChannel;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }
}
