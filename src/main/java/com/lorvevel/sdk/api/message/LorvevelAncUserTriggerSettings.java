/*
 * Holds per-side ANC user-trigger data as a plain mutable bean. Each side has its own offset and
 * data slot, so left and right are filled and read independently of each other.
 */
package com.lorvevel.sdk.api.message;

/**
 * ANC user trigger: the input and output coefficient files, each side's offset and data, the filter and the status.
 */
public class LorvevelAncUserTriggerSettings {
    private String inputPath;
    private String outputPath;
    /**
     * Boxed Integer, so an offset that was never set reads as null rather than 0, and unboxing it
     * without a null check throws.
     */
    private Integer leftAncOffset;
    private Integer rightAncOffset;
    /**
     * The array reference is stored and returned as is, so later changes a caller makes to the
     * array show through the getter.
     */
    private byte[] leftAncData;
    private byte[] rightAncData;
    private int filter;
    private int status;

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Integer getLeftAncOffset() {
        return leftAncOffset;
    }

    public Integer getRightAncOffset() {
        return rightAncOffset;
    }

    public byte[] getLeftAncData() {
        return leftAncData;
    }

    public byte[] getRightAncData() {
        return rightAncData;
    }

    public void setLeftAncOffset(Integer leftAncOffset) {
        this.leftAncOffset = leftAncOffset;
    }

    public void setRightAncOffset(Integer rightAncOffset) {
        this.rightAncOffset = rightAncOffset;
    }

    public void setLeftAncData(byte[] leftAncData) {
        this.leftAncData = leftAncData;
    }

    public void setRightAncData(byte[] rightAncData) {
        this.rightAncData = rightAncData;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
