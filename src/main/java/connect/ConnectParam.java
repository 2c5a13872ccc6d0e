package connect;

import android.content.Context;

import ble.BleConnector;
import device.DiscoveryThread;

/**
 * Where window-layout listeners register, per activity, and leave again.
 */
public interface ConnectParam {
    void connect(Context context, BleConnector connector, DiscoveryThread callback);

    void disconnect(DiscoveryThread callback);
}
