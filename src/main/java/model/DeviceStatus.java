package model;

import app.compat.ConfigInfo;

/**
 * Voice status of a device: encoding, mode, channels, sample rate and the last voice data.
 */
public class DeviceStatus extends ConfigInfo {
    public int encoding;
    public int mode;
    public int channels;
    public int sampleRate;
    public byte[] data;
}
