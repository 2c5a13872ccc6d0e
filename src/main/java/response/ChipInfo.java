package response;

import com.google.android.gms.common.api.internal.v_2;

import voice.RawPayload;

/**
 * Target information of a device, filled entry by entry from the TLV walk of opcode 3: protocol
 * and firmware versions, addresses, functions, upgrade flags, ids and supported features.
 */
public class ChipInfo extends RawPayload {
    public String protocolVer;
    public int powerupSys0;
    public byte powerupSys1;
    public byte powerupSys2;
    public boolean volumeSync;
    public String edrAddress;
    public byte edrProfile;
    public byte edrStatus;
    public byte platform;
    public String license;
    public int functionMask;
    public byte curFunction;
    public boolean showOffline;
    public boolean supportUsb;
    public boolean supportSd0;
    public boolean supportSd1;
    public boolean hideRadio;
    public int firmwareVersion;
    public String softVerName;
    public int sdkType;
    public String ubootName;
    public int ubootVersion;
    public boolean supportDoubleBackup;
    public boolean needBootLoader;
    public int singleBackupOtaWay;
    public int mandatoryUpgradeFlag;
    public int requestOtaFlag;
    public int mandatoryUpgradeWay;
    public int vid;
    public int pid;
    public int uid;
    public String authKey;
    public String projectCode;
    public int allowConnectFlag;
    public String bleName;
    public boolean bleOnly;
    public String bleAddress;
    public int emitterStatus;
    public boolean emitterSupport;
    public boolean supportMd5;
    public boolean gameMode;
    public boolean supportSearchDevice;
    public boolean supportSoundCard;
    public boolean banEq;
    public boolean supportExtFlash;
    public boolean supportAnc;
    public boolean supportHearingAssist;
    public boolean supportAdaptiveAnc;
    public boolean supportSmartNoPick;
    public boolean supportSceneDenoising;
    public boolean supportWindNoise;
    public boolean supportVocalBooster;
    public boolean supportDoubleConnection;
    public String customVersionMsg;
    // read by the connection manager when it acts on the target info
    public boolean needDisconnect;
    public int chipType;
    public boolean needPairing;
    public int flags;
    public int connectType;
    // the device's EQ (mode, gains, band frequencies), read and set by the EQ jobs
    public v_2 eqInfo = new v_2();

    public ChipInfo() {
        super(0);
    }

    @Override
    public String toString() {
        return "ChipInfo{protocolVer=" + protocolVer + ", edrAddress=" + edrAddress + ", bleAddress="
                + bleAddress + ", sdkType=" + sdkType + ", firmwareVersion=" + softVerName
                + ", vid=" + vid + ", pid=" + pid + ", uid=" + uid + ", functionMask=" + functionMask
                + ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag + '}';
    }
}
