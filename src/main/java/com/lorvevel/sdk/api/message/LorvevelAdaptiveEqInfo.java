package com.lorvevel.sdk.api.message;

/**
 * Adaptive EQ index of the left and the right side.
 */
public class LorvevelAdaptiveEqInfo {
    public int leftIndex;
    public int rightIndex;

    public LorvevelAdaptiveEqInfo(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }
}
