package com.lorvevel.sdk.api.message;

/**
 * A raw command to send to the device and the packet type its answer comes as.
 */
public class LorvevelCmdSettings {
    private byte[] command;
    private byte respType;

    public LorvevelCmdSettings(byte[] command, byte respType) {
        this.command = command;
        this.respType = respType;
    }

    public byte[] getCommand() {
        return command;
    }

    public byte getRespType() {
        return respType;
    }
}
