package com.lorvevel.sdk.api.message;

/**
 * Battery levels of the agent (master), the partner (slave) and the charging box.
 */
public class LorvevelBatteryInfo {
    private int masterLevel;
    private int slaveLevel;
    private int boxLevel;

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }

    public void setBoxLevel(int boxLevel) {
        this.boxLevel = boxLevel;
    }
}
