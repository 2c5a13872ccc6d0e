/*
 * Turns the Android GATT callbacks into progress of the client's one-at-a-time task queue. Every
 * completion callback ends by calling client.runNextTask, whatever its status, so the next request
 * starts only after the previous one has answered and a failed request never stalls the queue. The
 * exceptions are a failed connection, which closes the GATT instead, and incoming notifications.
 * client.isConnected is the only client state written here.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * GATT callbacks of the client: each completed request moves the task queue on, and connection,
 * discovery, MTU, notification set-up and incoming notifications go to the client's listeners.
 */
public final class BleConnector extends BluetoothGattCallback {
    public final GattClient client;

    public BleConnector(GattClient client) {
        this.client = client;
    }

    private LorvevelLogger logger() {
        return (LorvevelLogger) client.a;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        logger().d(client.tag, "state = onConnectionStateChange: status " + status + ", state " + newState);
        // Both conditions must hold, so a STATE_CONNECTED report with a non-success status falls
        // through and is handled as a failure.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            client.isConnected = true;
            client.errorReporter.onGattConnected(gatt);
            client.runNextTask();
            return;
        }
        // The old flag is read before it is cleared. True means a live link was lost and goes to
        // onGattDisconnected; false means the attempt never connected, and onGattFailed gets the
        // raw status.
        boolean wasConnected = client.isConnected;
        client.isConnected = false;
        if (wasConnected) {
            client.errorReporter.onGattDisconnected(gatt);
        } else {
            client.errorReporter.onGattFailed(gatt, status);
        }
        client.closeGatt();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        client.errorReporter.onGattServicesDiscovered();
        client.runNextTask();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            client.errorReporter.onGattMtuChanged(gatt, mtu);
        }
        // Runs even when the MTU request failed; only the listener is skipped.
        client.runNextTask();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The notification descriptor is the last step of INITIALIZE_TXRX.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            client.errorReporter.onGattTxRxInitialized();
        } else {
            // A failed descriptor write is reported with code 3010, not with the stack's status.
            client.errorReporter.onGattFailed(gatt, 3010);
        }
        client.runNextTask();
    }

    /**
     * Write, read and RSSI results only move the queue on; their status and values reach no
     * listener.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        client.runNextTask();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        client.runNextTask();
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        client.runNextTask();
    }

    /**
     * Notifications are not queued requests, so runNextTask is not called.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        client.errorReporter.onGattCharacteristicChanged(characteristic);
    }
}
