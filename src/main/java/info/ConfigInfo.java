package info;

import voice.VoiceResponse;

/**
 * The ADV information a device pushes with opcode 0xC2 (OTA library form).
 */
public class ConfigInfo extends VoiceResponse {
    public int firstId;
    public int secondId;
    public int thirdId;
    public int versionHigh;
    public int versionLow;
    public String address;
    public int state;
    public boolean firstEnabled;
    public int firstLevel;
    public boolean secondEnabled;
    public int secondLevel;
    public boolean thirdEnabled;
    public int thirdLevel;
    public int lastValue;

    public ConfigInfo(int kind) {
        super(kind);
    }
}
