package app.bluetooth.model;

import java.util.UUID;

import app.bluetooth.uuid.BleUuids;

/**
 * Connection options of the RCSP library: preferred link (0 BLE, 1 SPP), timeouts, the BLE MTU it
 * asks for and the SPP / GATT UUIDs the headset serves.
 */
public class ConnectConfig {
    /** 0 = BLE, 1 = SPP; used for dual-mode and unknown device types. */
    public int defaultProtocol = 0;
    public int connectionType = 0;
    public int timeout = 3000;
    public int commandTimeout = 3000;
    public int retryCount = 0;
    public int mtu = 512;
    public UUID sppUuid = BleUuids.SERVICE_1101;
    public UUID bleServiceUuid = BleUuids.SERVICE_AE00;
    public UUID bleWriteUuid = BleUuids.CHAR_AE01;
    public UUID bleNotifyUuid = BleUuids.CHAR_AE02;

    public static ConnectConfig getDefault() {
        return new ConnectConfig();
    }

    public static ConnectConfig create() {
        return new ConnectConfig();
    }

    public UUID getBleServiceUuid() {
        return bleServiceUuid;
    }

    public UUID getBleWriteUuid() {
        return bleWriteUuid;
    }

    public UUID getBleNotifyUuid() {
        return bleNotifyUuid;
    }

    public UUID serviceUuid() {
        return bleServiceUuid;
    }

    public UUID writeUuid() {
        return bleWriteUuid;
    }

    @Override
    public String toString() {
        return "ConnectConfig{defaultProtocol=" + defaultProtocol + ", connectionType=" + connectionType
                + ", timeout=" + timeout + ", commandTimeout=" + commandTimeout + ", mtu=" + mtu
                + ", sppUuid=" + sppUuid + '}';
    }
}
