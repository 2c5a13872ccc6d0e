/*
 * Holds what the SDK knows about one side as a mutable bean with no validation. Every field starts
 * at Java's default (null, 0 or false) until its setter runs, and each getter returns the last
 * value stored. The fields are independent of one another: setting deviceMAC does not touch
 * targetAddr or relatedDeviceMAC, and no setter checks an address format or a value range.
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

/**
 * One side of a headset as the SDK knows it: the address the link goes to, the preferred
 * protocol, and what the device reported (name, firmware, ids, battery, role and channel).
 */
public class LorvevelDevice {
    /**
     * Kept apart from deviceMAC, so the two can differ, and neither setter updates the other.
     */
    private String targetAddr;
    private String relatedDeviceMAC;
    /**
     * Null until set, because no default protocol is chosen here.
     */
    private ConnectionProtocol preferredProtocol;
    private String deviceMAC;
    private String deviceName;
    private String firmwareVer;
    private String deviceVid;
    private String devicePid;
    private String deviceMid;
    /**
     * Stored as given with no range check. Before any setter runs it reads 0, which looks the same
     * as a reported empty battery.
     */
    private int batteryInfo;
    /**
     * False until setConnectable is called.
     */
    private boolean connectable;
    private DeviceRole role;
    private AudioChannel channel;

    public String getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        this.targetAddr = targetAddr;
    }

    public String getRelatedDeviceMAC() {
        return relatedDeviceMAC;
    }

    public void setRelatedDeviceMAC(String relatedDeviceMAC) {
        this.relatedDeviceMAC = relatedDeviceMAC;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return preferredProtocol;
    }

    public void setPreferredProtocol(ConnectionProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceMid() {
        return deviceMid;
    }

    public void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    public int getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(int batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public void setChannel(AudioChannel channel) {
        this.channel = channel;
    }
}
