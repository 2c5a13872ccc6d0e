package fota;

import app.host.AbstractHost;

import config.ProgressConfig;

import fota.stage.SkipType;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import role.DeviceRole2;

/**
 * What the AB1568 update stages need from the manager that runs them: the link and its transmit
 * scheduler, the images and where they go, the transfer settings and modes, and the reports the
 * stages make on the way.
 */
public interface DeviceSession {
    AbstractHost getTransport();

    AbstractHost getScheduler();

    InputStream getAgentInputStream();

    InputStream getPartnerInputStream();

    int getAgentStartAddress();

    int getPartnerStartAddress();

    void setStartAddresses(int agentAddress, int partnerAddress);

    ProgressConfig getAgentStage();

    ProgressConfig getPartnerStage();

    ReentrantLock getPingLock();

    SkipType getFotaState();

    void setFotaState(SkipType state);

    boolean isAgentIsRightFlag();

    void setAgentIsRight(boolean agentIsRight);

    boolean isFlashAllowed();

    void setFlashAllowed(boolean flashAllowed);

    boolean isBackgroundSupported();

    boolean isLongPacketMode();

    void setLongPacketMode(boolean on);

    void startLongPacketTimer();

    void cancelLongPacketTimer();

    boolean startRespTimer2();

    byte getFotaFlags();

    void setFotaFlags(byte flags);

    int getBatteryLevel();

    void setBatteryLevel(int level);

    int getBatteryThreshold();

    int getMtu();

    void setMtu(int mtu);

    int getPacketSize();

    int getRetryLimit();

    void setRetryLimit(int limit);

    int getTransferCount();

    void setTransferCount(int count);

    void setDeviceRole(DeviceRole2 role);

    void handleQueriedStates2(byte[] states);

    void handleTwsQueriedStates2(byte[] agentStates, byte[] partnerStates);

    void notifyProgress(DeviceRole2 role, fota.stage.PacketSource stage, int done, int total);

    void notifyAgentData(byte[] data);

    void notifyPartnerData(byte[] data);

    void notifyBatteryStatus2(byte status, int level);

    void notifyErrorCode(FotaError error);

    void notifyFotaError(String message);

    void notifyTransmitInterval2(byte type, short interval);

    /** The running stage had nothing to send: the next stage starts. */
    void nextStage();
}
