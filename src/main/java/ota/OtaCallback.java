package ota;

import voice.BluetoothError;

/**
 * Listener of a JieLi firmware update: its start, the reconnect it asks for, the progress of each
 * stage, the reboot that ends it, a cancel and an error.
 */
public interface OtaCallback {
    void onStart();

    void onNeedReconnect(String address, boolean ready);

    void onProgress(int stage, float progress);

    void onReboot();

    void onCancel();

    void onError(BluetoothError error);
}
