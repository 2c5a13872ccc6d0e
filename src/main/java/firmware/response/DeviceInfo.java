/*
 * A plain holder for the target information a device reports: every field is public and is filled
 * in by whatever code reads the answer, not by this class, so each one keeps the Java default of
 * 0, false or null until then.
 */
package firmware.response;

import voice.VoiceResponse;

/**
 * Target information of a device as the OTA library reads it (opcode 3): versions, addresses,
 * sdk type, upgrade flags and features.
 */
public class DeviceInfo extends VoiceResponse {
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
    public int sdkType;
    public String secondVersionName;
    public int secondVersionCode;
    public boolean directUpgrade;
    public boolean newProtocolUpgrade;
    public int flagValue;
    public int mandatoryUpgrade;
    public int upgradeRequested;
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
    public boolean needsQuery;
    public boolean secondBit;
    public String customName;

    /**
     * The constructor only passes kind to VoiceResponse and sets none of the fields.
     */
    public DeviceInfo(int kind) {
        super(kind);
    }
}
