/*
 * Carries one EQ preset as a mutable bean: the scalar fields describe the preset and each side's
 * gain, and iirParams holds the bands as EQIDParam objects. bandCount is a separate int that is
 * not derived from iirParams, so a caller that edits the list must keep the count in step itself.
 * The three public realtime flags choose which outputs a change applies to at once; A2DP starts
 * true and the other two start false.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/**
 * The content of an EQ preset: index, sample rate (and every rate it is computed for), gains of
 * each side, the biquad bands, and where a change is applied at once.
 */
public class LorvevelEQPayload {
    /** One biquad band: type, centre frequency, gain and Q. */
    public static class EQIDParam {
        private int bandType;
        private float frequency;
        private float gainValue;
        private float qValue;

        public int getBandType() {
            return bandType;
        }

        public void setBandType(int bandType) {
            this.bandType = bandType;
        }

        public float getFrequency() {
            return frequency;
        }

        public void setFrequency(float frequency) {
            this.frequency = frequency;
        }

        public float getGainValue() {
            return gainValue;
        }

        public void setGainValue(float gainValue) {
            this.gainValue = gainValue;
        }

        public float getQValue() {
            return qValue;
        }

        public void setQValue(float qValue) {
            this.qValue = qValue;
        }
    }

    public boolean isRealtimeUpdateOnA2DP = true;
    public boolean isRealtimeUpdateOnLineinUSB0;
    public boolean isRealtimeUpdateOnUSB1;

    /**
     * Nothing here ties this index to the index argument of PEQControl.setEQSetting, so the two
     * are not forced to agree.
     */
    private int index;
    private int sampleRate;
    /**
     * Null until set, and stored by reference, not copied.
     */
    private int[] allSampleRates;
    private int bandCount;
    private float leftGain;
    private float rightGain;
    private float calibration;
    private boolean autoRescale;
    /**
     * Null until setIirParams runs. The list is kept by reference, so later edits by the caller
     * change this payload too.
     */
    private List<EQIDParam> iirParams;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int[] getAllSampleRates() {
        return allSampleRates;
    }

    public void setAllSampleRates(int[] allSampleRates) {
        this.allSampleRates = allSampleRates;
    }

    public int getBandCount() {
        return bandCount;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public float getLeftGain() {
        return leftGain;
    }

    public void setLeftGain(float leftGain) {
        this.leftGain = leftGain;
    }

    public float getRightGain() {
        return rightGain;
    }

    public void setRightGain(float rightGain) {
        this.rightGain = rightGain;
    }

    public void setCalibration(float calibration) {
        this.calibration = calibration;
    }

    public boolean getAutoRescale() {
        return autoRescale;
    }

    public List<EQIDParam> getIirParams() {
        return iirParams;
    }

    public void setIirParams(List<EQIDParam> iirParams) {
        this.iirParams = iirParams;
    }
}
