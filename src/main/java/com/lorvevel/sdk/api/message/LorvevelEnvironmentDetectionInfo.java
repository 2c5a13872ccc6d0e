package com.lorvevel.sdk.api.message;

/**
 * Environment detection reading: status, the two gains and each side's level.
 */
public class LorvevelEnvironmentDetectionInfo {
    public int status;
    public int firstGain;
    public int secondGain;
    public int leftLevel;
    public int rightLevel;

    public LorvevelEnvironmentDetectionInfo(int status, int firstGain, int secondGain, int leftLevel, int rightLevel) {
        this.status = status;
        this.firstGain = firstGain;
        this.secondGain = secondGain;
        this.leftLevel = leftLevel;
        this.rightLevel = rightLevel;
    }
}
