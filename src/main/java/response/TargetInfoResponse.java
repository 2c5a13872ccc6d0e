package response;

import voice.VoiceResponse;

/**
 * OTA library response.
 */
public class TargetInfoResponse extends VoiceResponse {
    public int addressMode;
    public int addressFlag;
    public int fifthSetting;
    public String protocolVersion;
    public int firstSetting;
    public byte secondSetting;
    public byte thirdSetting;
    public String address;
    public int combinedId;
    public byte combinedFlag;
    public int versionCode;
    public String versionName;
    public int mode;
    public String secondVersionName;
    public int secondVersionCode;
    public boolean firstFlag;
    public boolean secondFlag;
    public int flagValue;
    public int firstStatus;
    public int secondStatus;
    public int thirdStatus;
    public int firstSize;
    public int secondSize;
    public int thirdSize;
    public String firstName;
    public String secondName;
    public int firstLength;
    public int secondLength;
    public int extraValue;
    public String name;
    public boolean pairedFlag;
    public String pairedAddress;
    public boolean firstBit;
    public boolean secondBit;
    public String customName;

    public TargetInfoResponse(int kind) {
        super(kind);
    }
}
