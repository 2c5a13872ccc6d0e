/*
 * Records a linked device's status change. The constructor fills all four fields, and address and
 * name are read back as raw byte arrays. Afterwards the two status bytes can be overwritten
 * through setters, while address and name cannot.
 */
package com.lorvevel.sdk.api.message;

/**
 * A change of a linked device's status: old and new status, address and name.
 */
public class LorvevelLinkDeviceStatus {
    private byte oldStatus;
    private byte newStatus;
    private byte[] address;
    private byte[] name;

    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.address = address;
        this.name = name;
    }

    public byte[] getAddress() {
        return address;
    }

    public byte[] getName() {
        return name;
    }

    public void setOldStatus(byte oldStatus) {
        this.oldStatus = oldStatus;
    }

    public void setNewStatus(byte newStatus) {
        this.newStatus = newStatus;
    }
}
