/*
 * Pairs one gesture id with one action id as a read-only value: the constructor sets both, and no
 * setters follow.
 */
package com.lorvevel.sdk.api.message;

/**
 * One gesture and the action it triggers.
 */
public class LorvevelGestureSettings {
    private int gestureId;
    private int actionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public int getGestureId() {
        return gestureId;
    }

    public int getActionId() {
        return actionId;
    }
}
