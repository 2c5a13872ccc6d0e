package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import voice.BluetoothError;

/**
 * Listener of the bond manager; kind selects the owner. Kind 2 is the connection manager's: a
 * finished pairing lets the SPP or classic connect that waited for it go on, a failed one ends
 * it, and adapter changes and connect failures reach the manager.
 */
public final class BondListener {
    public final Object owner;
    public final int kind;

    public BondListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onNotificationState(BluetoothDevice device, int bondState) {
        if (kind != 2 || device == null) return;
        RcspConnectionManager manager = (RcspConnectionManager) owner;
        JL_Log.i("Bluetooth_Rcsp", "-onBondStatus- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", bond : " + bondState);
        SppConnectManager spp = manager.sppConnector;
        BluetoothDeviceState edr = manager.edrConnector;
        if (bondState == BluetoothDevice.BOND_BONDED) {
            if (BluetoothUtil.deviceEquals(device, spp.connectingDevice)) {
                if (BluetoothUtil.deviceHasProfile(device, spp.config.sppUuid) || !device.fetchUuidsWithSdp()) {
                    spp.startConnect(device);
                }
            } else if (BluetoothUtil.deviceEquals(device, edr.connectingDevice) && !edr.connectByProfiles(device)) {
                edr.setState(device, 0);
            }
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            if (BluetoothUtil.deviceEquals(device, spp.connectingDevice)) {
                spp.setState(device, 2);
            } else if (BluetoothUtil.deviceEquals(device, edr.connectingDevice)) {
                edr.setState(device, 0);
            }
        }
    }

    public void onScanResultsFlag(boolean enabled, boolean hasBle) {
        if (kind != 2) return;
        ((RcspConnectionManager) owner).profileListener.onAdapterStatus(hasBle, enabled);
    }

    public void callbackConnectFailed(BluetoothDevice device, BluetoothError error) {
        if (kind != 2) return;
        ((RcspConnectionManager) owner).callbackConnectFailed(device, error);
    }
}
