package com.lorvevel.sdk.api.message;

/**
 * LE Audio codec configuration of a subgroup.
 */
public class LorvevelCodecConfig {
    public byte samplingRate;
    public int frameSize;
    public byte frameDuration;
}
