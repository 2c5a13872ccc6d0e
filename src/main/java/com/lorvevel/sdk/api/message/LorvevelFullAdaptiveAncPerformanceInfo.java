/*
 * Holds full adaptive ANC performance curves as public double arrays, three per side, with a valid
 * flag. The constructor keeps the array references without copying them.
 */
package com.lorvevel.sdk.api.message;

/**
 * Full adaptive ANC performance data of each side.
 */
public class LorvevelFullAdaptiveAncPerformanceInfo {
    /**
     * Stored as given, and the arrays are kept whatever its value, so consumers must check it
     * themselves.
     */
    public boolean valid;
    public double[] leftFeedForward;
    public double[] leftFeedBack;
    public double[] leftResult;
    public double[] rightFeedForward;
    public double[] rightFeedBack;
    public double[] rightResult;

    public LorvevelFullAdaptiveAncPerformanceInfo(boolean valid, double[] leftFeedForward, double[] leftFeedBack, double[] leftResult, double[] rightFeedForward, double[] rightFeedBack, double[] rightResult) {
        this.valid = valid;
        this.leftFeedForward = leftFeedForward;
        this.leftFeedBack = leftFeedBack;
        this.leftResult = leftResult;
        this.rightFeedForward = rightFeedForward;
        this.rightFeedBack = rightFeedBack;
        this.rightResult = rightResult;
    }
}
