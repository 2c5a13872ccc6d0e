/*
 * Bundles what the removal of a saved device works with: the stored HistoryBluetoothDevice record
 * plus two platform BluetoothDevice handles, one for the history device and one for the mapped
 * device. The four-argument constructor routes each value through its setter, and the getters hand
 * the same references back to whoever carries out the removal.
 */
package com.jieli.bluetooth.bean.history;

import android.bluetooth.BluetoothDevice;

import connect.ConnectParam;

/**
 * 传入删除的任务
 */
public class RemoveHistoryDeviceTask {
    private HistoryBluetoothDevice mHistoryBluetoothDevice;
    private BluetoothDevice mHistoryDevice;
    private BluetoothDevice mMappedDevice;
    private ConnectParam mCallback;

    public RemoveHistoryDeviceTask() {
    }

    /**
     * Any argument may be null; nothing is checked here.
     */
    public RemoveHistoryDeviceTask(HistoryBluetoothDevice historyBluetoothDevice,
                                   BluetoothDevice historyDevice,
                                   BluetoothDevice mappedDevice,
                                   ConnectParam callback) {
        setHistoryBluetoothDevice(historyBluetoothDevice);
        setHistoryDevice(historyDevice);
        setMappedDevice(mappedDevice);
        setCallback(callback);
    }

    public HistoryBluetoothDevice getHistoryBluetoothDevice() {
        return mHistoryBluetoothDevice;
    }

    public BluetoothDevice getHistoryDevice() {
        return mHistoryDevice;
    }

    public BluetoothDevice getMappedDevice() {
        return mMappedDevice;
    }

    public ConnectParam getCallback() {
        return null;
    }

    public void setHistoryBluetoothDevice(HistoryBluetoothDevice historyBluetoothDevice) {
        this.mHistoryBluetoothDevice = historyBluetoothDevice;
    }

    public void setHistoryDevice(BluetoothDevice historyDevice) {
        this.mHistoryDevice = historyDevice;
    }

    public void setMappedDevice(BluetoothDevice mappedDevice) {
        this.mMappedDevice = mappedDevice;
    }

    public void setCallback(ConnectParam callback) {
    }

    @Override
    public String toString() {
        // Builds the text from each field's own toString, so the HistoryBluetoothDevice part
        // appears as its Gson JSON.
        return "RemoveHistoryDeviceTask{" +
                "mHistoryBluetoothDevice=" + mHistoryBluetoothDevice +
                ", mHistoryDevice=" + mHistoryDevice +
                ", mMappedDevice=" + mMappedDevice +
                ", mCallback=" + null +
                '}';
    }
}
