/*
 * Serialises GATT characteristic writes across devices: addSendTask queues a write and starts it
 * only when none is in flight, onWriteFinished empties the in-flight slot and starts the next, and
 * clear drops one device's writes, or all of them for a null device. writeNext skips any write
 * that cannot start and reports it as failed, so one missing service or refused write does not
 * stall the rest. All state is guarded by the instance lock.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayDeque;
import java.util.UUID;

import app.ble.WriteResultCallback;
import app.bluetooth.connect.BleGattManager;

/**
 * BLE writes in order: one characteristic write is in flight at a time, and the next one starts
 * when the stack reports the previous one written.
 */
public final class GattWriteQueue {
    private static final class WriteTask {
        final BluetoothDevice device;
        final UUID serviceUuid;
        final UUID characteristicUuid;
        final byte[] data;

        WriteTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
            this.device = device;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.data = data;
        }
    }

    public final BleGattManager gattManager;
    private final ArrayDeque<WriteTask> tasks = new ArrayDeque<>();
    private WriteTask inFlight;

    public GattWriteQueue(BleGattManager gattManager) {
        this.gattManager = gattManager;
    }

    public synchronized boolean addSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data,
                                            WriteResultCallback callback) {
        if (device == null || data == null) return false;
        tasks.add(new WriteTask(device, serviceUuid, characteristicUuid, data));
        // When a write is already in flight the new task only waits; onWriteFinished starts it
        // later.
        if (inFlight == null) writeNext();
        return true;
    }

    /** The stack finished the write in flight. */
    public synchronized void onWriteFinished(BluetoothDevice device, boolean success) {
        WriteTask done = inFlight;
        inFlight = null;
        // Only failures are reported; done can be null, for example after clear has dropped the
        // in-flight write.
        if (done != null && !success) {
            WriteResultCallback.onWriteResult(done.device, done.serviceUuid, done.characteristicUuid, false, done.data);
        }
        writeNext();
    }

    public synchronized void clear(BluetoothDevice device) {
        // Devices are matched by address, not by object identity, so another BluetoothDevice
        // instance for the same address also matches.
        tasks.removeIf(task -> device == null || task.device.getAddress().equals(device.getAddress()));
        if (inFlight != null && (device == null || inFlight.device.getAddress().equals(device.getAddress()))) {
            inFlight = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void writeNext() {
        // Loops until one write starts or the queue is empty; each task without a GATT, service or
        // characteristic, or whose writeCharacteristic returns false, is reported failed and
        // dropped.
        while (!tasks.isEmpty()) {
            WriteTask task = tasks.poll();
            BluetoothGatt gatt = gattManager.getGatt(task.device);
            BluetoothGattService service = gatt == null ? null : gatt.getService(task.serviceUuid);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(task.characteristicUuid);
            boolean started = false;
            if (characteristic != null) {
                // The default write type is a write with response, so the stack reports the
                // completion of each write.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                characteristic.setValue(task.data);
                started = gatt.writeCharacteristic(characteristic);
            }
            if (started) {
                inFlight = task;
                return;
            }
            WriteResultCallback.onWriteResult(task.device, task.serviceUuid, task.characteristicUuid, false, task.data);
        }
    }
}
