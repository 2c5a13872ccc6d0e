/*
 * Declares the event callbacks a listener implements to hear from the RCSP layer; an implementer
 * must give a body to all sixteen methods, as none has a default. Most of them take the
 * BluetoothDevice concerned, while the two voice-state methods and onError take none.
 */
package callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;

import model.DeviceStatus;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Listener of the RCSP layer's events: device status and values, commands, connect options,
 * voice state, raw data, readiness and errors.
 */
public interface BtCallback {
    void onDeviceStatus(BluetoothDevice dev, DeviceStatus status);

    /**
     * The int is named status yet this method carries a volume level; the interface sets no range
     * for it.
     */
    void onVolumeLevel(BluetoothDevice dev, int status);

    void onStateValue(BluetoothDevice dev, int state);

    void onCommandReceived(BluetoothDevice dev, BaseCommand baseCommand);

    void onConnectOptions(BluetoothDevice dev, ConnectOptions options);

    void onStatusCode(BluetoothDevice dev, int status);

    void onReasonCode(BluetoothDevice dev, int reason);

    /**
     * No device is passed, so these two flags are not tied to any one link by this call.
     */
    void onVoiceState(boolean voice, boolean max);

    void onRawDataReceived(BluetoothDevice dev, byte[] data);

    void onError(BluetoothError error);

    void onControlValue(BluetoothDevice dev, int controlType);

    void onConnectOptionsChanged(BluetoothDevice dev, ConnectOptions options);

    void onVoiceStateChanged(boolean voice, boolean max);

    void onRawDataSent(BluetoothDevice dev, byte[] data);

    void onDeviceReady(BluetoothDevice dev);

    void onDeviceReset(BluetoothDevice dev);
}
