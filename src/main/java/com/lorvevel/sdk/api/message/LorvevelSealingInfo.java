package com.lorvevel.sdk.api.message;

/**
 * Sealing (fit) test result of each side.
 */
public class LorvevelSealingInfo {
    private byte leftSealing;
    private byte rightSealing;

    public void setLeftSealing(byte leftSealing) {
        this.leftSealing = leftSealing;
    }

    public void setRightSealing(byte rightSealing) {
        this.rightSealing = rightSealing;
    }
}
