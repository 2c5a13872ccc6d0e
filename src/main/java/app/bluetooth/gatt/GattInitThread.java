/*
 * Finds the transmit and receive characteristics of the GattClient's configured service on a
 * worker thread and requests notifications on the receive one. Matches are stored in the client's
 * writeChar and notifyChar fields, then doSetNotification is called if the receive characteristic
 * supports notify. If either characteristic is missing or notify is unsupported, it reports error
 * 3010 through the client's errorReporter, closes the GATT, and posts a DispatchRunnable of kind 0
 * so the client's handler runs the next task.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.lorvevel.mmi.ListenerManager;

public final class GattInitThread extends Thread {
    public final GattClient owner;
    /**
     * Only entries whose UUID equals linkParams.serviceUuid are examined; every other service in
     * this list is skipped.
     */
    public final List services;

    public GattInitThread(GattClient client, List services) {
        super();
        this.owner = client;
        this.services = services;
    }

    @Override
    public final void run() {
        GattClient client = this.owner;
        ListenerManager listenerManager = client.errorReporter;
        ((LorvevelLogger) client.a).d(client.tag, "state = GattInitThread is running");
        boolean txFound = false;
        boolean rxFound = false;
        boolean txRxFound = false;
        Iterator iterator = this.services.iterator();
        // Every service is scanned; if the configured service appears more than once, later
        // matches overwrite the earlier writeChar and notifyChar.
        while (iterator.hasNext()) {
            BluetoothGattService bluetoothGattService = (BluetoothGattService) iterator.next();
            if (bluetoothGattService.getUuid().equals(this.owner.linkParams.serviceUuid)) {
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    UUID uuid = bluetoothGattCharacteristic.getUuid();
                    // Tx is tested first, so if txUuid and rxUuid were equal a characteristic
                    // would be stored only as writeChar and rxFound would stay false.
                    if (uuid.equals(this.owner.linkParams.txUuid)) {
                        Object logger = this.owner.a;
                        String str = this.owner.tag;
                        StringBuilder sb = new StringBuilder();
                        sb.append("state = Tx Characteristic found");
                        ((LorvevelLogger) logger).d(str, sb.toString());
                        client = this.owner;
                        client.writeChar = bluetoothGattCharacteristic;
                        txFound = true;
                    } else if (uuid.equals(this.owner.linkParams.rxUuid)) {
                        Object logger2 = this.owner.a;
                        String str2 = this.owner.tag;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("state = Rx Characteristic found");
                        ((LorvevelLogger) logger2).d(str2, sb2.toString());
                        client = this.owner;
                        client.notifyChar = bluetoothGattCharacteristic;
                        rxFound = true;
                    }
                }
            }
        }
        // Both characteristics are needed; finding just one leads to the 3010 failure below.
        if (txFound && rxFound) {
            txRxFound = true;
        }
        // Starts from txRxFound, so the missing-characteristic branch leaves it false and reaches
        // the post at the end.
        boolean initialized = txRxFound;
        if (txRxFound) {
            boolean notificationSet = false;
            GattClient client2 = this.owner;
            // 16 = PROPERTY_NOTIFY
            if ((client2.notifyChar.getProperties() & 16) == 0) {
                ((LorvevelLogger) client2.a).e(client2.tag, "error = Cannot find PROPERTY_NOTIFY");
            } else {
                BluetoothGattCharacteristic bluetoothGattCharacteristic2 = this.owner.notifyChar;
                NotificationParam notificationParam = new NotificationParam(6);
                notificationParam.characteristic = bluetoothGattCharacteristic2;
                this.owner.doSetNotification(notificationParam);
                // This flag records only that the request was issued. The outcome of
                // doSetNotification is not checked here.
                notificationSet = true;
            }
            if (!notificationSet) {
                ((LorvevelLogger) this.owner.a).e(this.owner.tag, "error = failed in setNotification");
                listenerManager.onGattFailed(this.owner.gatt, 3010);
                this.owner.closeGatt();
            }
            initialized = notificationSet;
        } else {
            ((LorvevelLogger) this.owner.a).e(this.owner.tag, "error = failed in isTxRxCharcFound");
            listenerManager.onGattFailed(this.owner.gatt, 3010);
            this.owner.closeGatt();
        }
        // Only the failure paths get here with initialized false; after a notification request is
        // issued, nothing is posted by this thread.
        if (!initialized) {
            // Posting makes runNextTask run on the handler's thread rather than on this worker
            // thread.
            this.owner.handler.post(new DispatchRunnable(this, 0));
        }
    }
}
