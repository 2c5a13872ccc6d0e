package app.bluetooth.model;

import command.AdvInfoPayload;
import model.DeviceStatus;
import response.ChipInfo;
import response.MtuInfo;
import response.StatusInfo;

/**
 * What the RCSP layer knows of one connected device: its target info and ADV info, the link and
 * auth flags, the connection state, the MTU values and the last voice status, flash info and
 * MTU settings reply. ChannelHandler keeps one per address.
 */
public class DeviceState {
    public ChipInfo targetInfo;
    public d8.c_2 advInfo;
    public boolean mandatoryUpgrade;
    public boolean twsConnected;
    public boolean authDone;
    public boolean sppRequired;
    public boolean initialized;
    public boolean edrConnected;
    public int connectionState;
    public int maxMtu = 530;
    public int sendMtu;
    public DeviceStatus voiceStatus;
    public StatusInfo extFlashInfo;
    public MtuInfo pendingTask;
    public boolean isLowPowerMode;
    public int bleState;
    public int sppState;
    public btinfo.BtInfoList btInfoList;
}
