/*
 * Holds one environment detection reading in public fields set by the constructor. The fields are
 * not final, so callers can change them after construction.
 */
package com.lorvevel.sdk.api.message;

/**
 * Environment detection reading: status, the two gains and each side's level.
 */
public class LorvevelEnvironmentDetectionInfo {
    public int status;
    public double firstGain;
    public double secondGain;
    public int leftLevel;
    public int rightLevel;

    public LorvevelEnvironmentDetectionInfo(int status, double firstGain, double secondGain, int leftLevel, int rightLevel) {
        this.status = status;
        this.firstGain = firstGain;
        this.secondGain = secondGain;
        this.leftLevel = leftLevel;
        this.rightLevel = rightLevel;
    }
}
