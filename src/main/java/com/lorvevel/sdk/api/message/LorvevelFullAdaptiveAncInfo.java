/*
 * Holds full adaptive ANC settings as a read-only value: all six fields are set only through the
 * constructor and have getters but no setters, so a change means building a new instance.
 */
package com.lorvevel.sdk.api.message;

/**
 * Full adaptive ANC: mode, power saving, active and passive rates, freeze mode and coefficient update time.
 */
public class LorvevelFullAdaptiveAncInfo {
    private int mode;
    private int powerSavingMode;
    private int activeRate;
    private int passiveRate;
    private int freezeEngineeringMode;
    private int coefficientUpdateTime;

    /**
     * All six parameters are ints, so swapping two of them, for example activeRate and
     * passiveRate, still compiles and is not caught here.
     */
    public LorvevelFullAdaptiveAncInfo(int mode, int powerSavingMode, int activeRate, int passiveRate, int freezeEngineeringMode, int coefficientUpdateTime) {
        this.mode = mode;
        this.powerSavingMode = powerSavingMode;
        this.activeRate = activeRate;
        this.passiveRate = passiveRate;
        this.freezeEngineeringMode = freezeEngineeringMode;
        this.coefficientUpdateTime = coefficientUpdateTime;
    }

    public int getMode() {
        return mode;
    }

    public int getPowerSavingMode() {
        return powerSavingMode;
    }

    public int getActiveRate() {
        return activeRate;
    }

    public int getPassiveRate() {
        return passiveRate;
    }

    public int getFreezeEngineeringMode() {
        return freezeEngineeringMode;
    }

    public int getCoefficientUpdateTime() {
        return coefficientUpdateTime;
    }
}
